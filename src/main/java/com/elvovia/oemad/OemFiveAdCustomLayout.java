package com.elvovia.oemad;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A custom-layout ad placed in the app's own layout. It takes the given width, the height the
 * ad's layout asks for, and plays the movie in the layout's movie area once loaded.
 */
public class OemFiveAdCustomLayout extends FrameLayout implements OemFiveAdInterface {
    private final int width;
    private final AdServices services;
    private final OemFiveAdController adSlot;

    public OemFiveAdCustomLayout(Context context, String slotId, int width) {
        super(context);
        this.width = width;
        this.services = OemFiveAd.getSingleton().services;
        this.adSlot = new OemFiveAdController(this, context, slotId, this, services.adCache,
                services.urlBuilder, services.eventListener, services.lastError, services.started);
    }

    /**
     * Takes a cached ad for this slot, sizes it and attaches its view. Without one the listener
     * gets the error, such as NO_CACHED_AD.
     */
    @Override
    public void loadAd() {
        if (!adSlot.load()) {
            return;
        }
        final Either<OemFiveAdListener.ErrorCode, Ad> found =
                services.adCache.findAd(OemFiveAdFormat.CUSTOM_LAYOUT, getSlotId());
        if (found.isLeft()) {
            adSlot.onError(found.left, null);
            return;
        }
        final Ad ad = found.right;
        final Ad.Config.CustomLayoutConfig layout = ad.config.customLayoutConfig;
        // Layout coordinates scale by width / layout.width; e.g. a 320 x 180 layout at 960 px is
        // 960 x 540.
        final int height = width * layout.height / layout.width;
        SizedAd.AreaPx movieArea = new SizedAd.AreaPx(0, 0, width, height);
        for (Ad.Config.CustomLayoutObjectConfig item : layout.objects) {
            if (item.object.objectType == Ad.Config.CustomLayoutObjectType.MOVIE) {
                movieArea = new SizedAd.AreaPx(item.x * width / layout.width, item.y * width / layout.width,
                        item.width * width / layout.width, item.height * width / layout.width);
            }
        }
        // The movie fits inside its area and keeps its aspect ratio.
        int movieWidth = movieArea.width;
        int movieHeight = movieWidth * ad.movieSize.height / ad.movieSize.width;
        if (movieHeight > movieArea.height) {
            movieHeight = movieArea.height;
            movieWidth = movieHeight * ad.movieSize.width / ad.movieSize.height;
        }
        adSlot.onAdLoaded(new SizedAd(ad, OemFiveAdFormat.CUSTOM_LAYOUT, new SizedAd.SizePx(width, height),
                movieArea, new SizedAd.SizePx(movieWidth, movieHeight),
                new SizedAd.AreaPx(0, 0, movieWidth, movieHeight)));
        adSlot.attachAdView(new OemAdView(getContext(), adSlot.getSizedAd(), null, this, adSlot));
    }

    @Override
    public OemFiveAdListener getListener() {
        return adSlot.getListener();
    }

    @Override
    public void setListener(OemFiveAdListener listener) {
        adSlot.setListener(listener);
    }

    @Override
    public String getSlotId() {
        return adSlot.adId;
    }

    @Override
    public boolean isSoundEnabled() {
        return adSlot.soundEnabled.get();
    }

    @Override
    public void enableSound(boolean enable) {
        adSlot.setSoundEnabled(enable);
    }

    @Override
    public OemFiveAdState getState() {
        return adSlot.getState();
    }

    @Override
    public String getAdParameter() {
        return adSlot.getQuestionId();
    }
}
