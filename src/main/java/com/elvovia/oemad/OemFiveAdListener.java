package com.elvovia.oemad;

/**
 * Receives the events of one ad. Every call arrives on the main thread.
 */
public interface OemFiveAdListener {
    void onOemFiveAdLoad(OemFiveAdInterface ad);
    void onOemFiveAdError(OemFiveAdInterface ad, ErrorCode errorCode);
    void onOemFiveAdStart(OemFiveAdInterface ad);
    void onOemFiveAdPause(OemFiveAdInterface ad);
    void onOemFiveAdResume(OemFiveAdInterface ad);
    void onOemFiveAdViewThrough(OemFiveAdInterface ad);
    void onOemFiveAdReplay(OemFiveAdInterface ad);
    void onOemFiveAdClose(OemFiveAdInterface ad);
    void onOemFiveAdClick(OemFiveAdInterface ad);

    /**
     * エラーコード. toInt is the number sent as "c" in the error report.
     */
    enum ErrorCode {
        NETWORK_ERROR(1),
        NO_CACHED_AD(2),
        NO_FILL(3),
        BAD_APP_ID(4),
        STORAGE_ERROR(5),
        INTERNAL_ERROR(6),
        UNSUPPORTED_OS_VERSION(7),
        INVALID_STATE(8),
        BAD_SLOT_ID(9),
        SUPPRESSED(10);

        private final int value;

        ErrorCode(final int value) {
            this.value = value;
        }

        public int toInt() {
            return value;
        }
    }
}
