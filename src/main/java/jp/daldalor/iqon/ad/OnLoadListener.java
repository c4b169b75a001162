package jp.daldalor.iqon.ad;

/**
 * Receives the result of one placement request on the main thread.
 */
public interface OnLoadListener {
    void onSucess(Unit unit);

    void onEmpty(String message);

    void onFailed(String message);
}
