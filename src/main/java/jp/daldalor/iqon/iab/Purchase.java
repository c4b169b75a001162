package jp.daldalor.iqon.iab;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase, read from the billing service's purchase data.
 */
public class Purchase {

    private final String sku;
    private final String token;

    /**
     * @param purchaseData the JSON of one purchase
     * @throws JSONException when there is none, or it has no productId or purchaseToken
     */
    public Purchase(final String purchaseData) throws JSONException {
        if (purchaseData == null) {
            throw new JSONException("no purchase data");
        }
        final JSONObject json = new JSONObject(purchaseData);
        this.sku = json.getString("productId");
        this.token = json.getString("purchaseToken");
    }

    public String getSku() {
        return this.sku;
    }

    public String getToken() {
        return this.token;
    }
}
