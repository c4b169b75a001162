/*
 * Bundles an ad with its display format and four pixel size and area values given at construction.
 * Apart from startTimestampMs, which stays 0 until set, every field is final. getSpecForFormat
 * selects the control button settings matching adFormat from the ad's per-format config, and the
 * nested SizePx and AreaPx classes are immutable pixel values with readable toString output.
 */
package com.elvovia.oemad;

import android.support.annotation.Nullable;

/*
 * Sizes are in pixel unit
 */
class SizedAd {
    private static String logTag = SizedAd.class.getName();

    final Ad ad;
    final OemFiveAdFormat adFormat;
    final SizePx adUnitSize;
    final AreaPx movieUnitArea;
    final SizePx movieSize;
    final AreaPx cropAreaOfMovie;
    /**
     * Milliseconds since the epoch at which the impression began, set by
     * AdRequestManager.onAdReady; 0 means it has not been set.
     */
    long startTimestampMs = 0;

    SizedAd(Ad ad, OemFiveAdFormat adFormat,
            final SizePx adUnitSize,
            final AreaPx movieUnitArea,
            final SizePx movieSize,
            final AreaPx cropAreaOfMovie) {
        this.ad = ad;
        this.adFormat = adFormat;
        this.adUnitSize = adUnitSize;
        this.movieUnitArea = movieUnitArea;
        this.movieSize = movieSize;
        this.cropAreaOfMovie = cropAreaOfMovie;
    }

    @Override
    public String toString() {
        return "SizedAd{" +
                "ad=" + ad +
                ", adFormat=" + adFormat +
                ", adUnitSizePx=" + adUnitSize +
                ", movieUnitAreaPx=" + movieUnitArea +
                ", movieSizePx=" + movieSize +
                ", cropAreaOfMoviePx=" + cropAreaOfMovie +
                ", startTimestampMs=" + startTimestampMs +
                '}';
    }

    /**
     * Returns the control button config of the per-format config that matches adFormat. It returns
     * null when the ad has no config, when that format's config is absent, or for any format other
     * than the six listed; for example, an IN_FEED ad whose inFeedConfig is null yields null.
     */
    @Nullable
    public final Ad.Config.ControlButtonConfig getSpecForFormat() {
        @Nullable Ad.Config.ControlButtonConfig spec = null;
        if (ad.config != null) {
            switch (adFormat) {
                case INTERSTITIAL_PORTRAIT:
                    if (ad.config.interstitialPortraitConfig != null) {
                        spec = ad.config.interstitialPortraitConfig.controlButtonConfig;
                    }
                    break;
                case INTERSTITIAL_LANDSCAPE:
                    if (ad.config.interstitialLandscapeConfig != null) {
                        spec = ad.config.interstitialLandscapeConfig.controlButtonConfig;
                    }
                    break;
                case IN_FEED:
                    if (ad.config.inFeedConfig != null) {
                        spec = ad.config.inFeedConfig.controlButtonConfig;
                    }
                    break;
                case BOUNCE:
                    if (ad.config.bounceConfig != null) {
                        spec = ad.config.bounceConfig.controlButtonConfig;
                    }
                    break;
                case W320_H180:
                    if (ad.config.w320H180Config != null) {
                        spec = ad.config.w320H180Config.controlButtonConfig;
                    }
                    break;
                case W300_H250:
                    if (ad.config.w300H250Config != null) {
                        spec = ad.config.w300H250Config.controlButtonConfig;
                    }
                    break;
                default:
                    break;
            }
        }
        return spec;
    }

    // width and height are in pixel unit
    static final class SizePx {
        final int width;
        final int height;

        /**
         * Immutable pixel dimensions; both values are stored exactly as given.
         */
        SizePx(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        public final String toString() {
            return "SizePx{" +
                    "width=" + width +
                    ", height=" + height +
                    '}';
        }
    }

    // area in pixel unit
    static final class AreaPx {
        final int x;
        final int y;
        final int width;
        final int height;

        /**
         * Immutable pixel rectangle; all four values are stored exactly as given.
         */
        AreaPx(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }

        @Override
        public final String toString() {
            return "AreaPx{" +
                    "x=" + x +
                    ", y=" + y +
                    ", width=" + width +
                    ", height=" + height +
                    '}';

        }
    }
}
