package jp.daldalor.iqon.iab;

/**
 * Base64 codec of the billing helper.
 */
public final class Base64 {

    private Base64() {
    }

    /**
     * @return the bytes in Base64, with no line breaks
     */
    public static String encode(final byte[] source) {
        return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
    }
}
