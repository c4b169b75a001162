package com.elvovia.oemad;

/**
 * 広告フォーマット. code is the number sent in the "af" parameter and read back from the media
 * config's deliverable slots.
 */
public enum OemFiveAdFormat {
    W320_H180(1),
    W300_H250(2),
    INTERSTITIAL_LANDSCAPE(3),
    INTERSTITIAL_PORTRAIT(4),
    IN_FEED(5),
    BOUNCE(6),
    CUSTOM_LAYOUT(7);

    private final int code;

    OemFiveAdFormat(final int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    static OemFiveAdFormat fromCode(final int code) throws Ad.UnknownEnumValueException {
        for (final OemFiveAdFormat v : OemFiveAdFormat.values()) {
            if (v.code == code) return v;
        }
        throw new Ad.UnknownEnumValueException(OemFiveAdFormat.class, code);
    }
}
