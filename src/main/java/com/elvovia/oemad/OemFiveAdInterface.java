package com.elvovia.oemad;

/**
 * One ad slot as the app sees it.
 */
public interface OemFiveAdInterface {
    void loadAd();
    OemFiveAdListener getListener();
    void setListener(OemFiveAdListener listener);
    String getSlotId();
    boolean isSoundEnabled();
    void enableSound(boolean enable);
    OemFiveAdState getState();
    String getAdParameter();
}
