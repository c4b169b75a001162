package com.elvovia.oemad;

final class OemAdViewErrorCallback implements VideoPlayerView.ErrorCallback {
    final OemAdView adView;
    OemAdViewErrorCallback(OemAdView adView) {
        this.adView = adView;
    }

    @Override
    public final void onError(int what, int extra) {
        // This is called when there's an error in the media player.
        adView.adController.onError(
                OemFiveAdListener.ErrorCode.INTERNAL_ERROR, OemAdView.LOG_TAG + ": what = " + what + ", extra=" + extra);
    }
}
