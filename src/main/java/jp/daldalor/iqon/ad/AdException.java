package jp.daldalor.iqon.ad;

/**
 * Thrown when an ad request can't be started, such as without a listener.
 */
public class AdException extends Exception {
    public AdException() {
        super();
    }
}
