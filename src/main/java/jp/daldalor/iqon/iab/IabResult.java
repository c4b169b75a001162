package jp.daldalor.iqon.iab;

/**
 * The result of a billing operation: a response code of the billing service (0 is success) or one
 * of IabHelper's own (IABHELPER_*).
 */
public class IabResult {

    private final int response;

    public IabResult(final int response) {
        this.response = response;
    }

    public int getResponse() {
        return this.response;
    }

    public boolean isFailure() {
        return this.response != IabHelper.BILLING_RESPONSE_RESULT_OK;
    }
}
