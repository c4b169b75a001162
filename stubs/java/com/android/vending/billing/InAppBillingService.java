// Stand-in for Google Play's in-app billing service (com.android.vending.billing): a billing service that can't run here.
package com.android.vending.billing;

import android.os.Bundle;

import java.util.List;

/**
 * Google Play's billing service, as the app's IabHelper reaches it ({@link PlayBilling#connect()}).
 * Item types are "inapp" and "subs"; purchase data is the JSON of one purchase (productId,
 * purchaseToken, developerPayload).
 */
public interface InAppBillingService {

    int RESULT_OK = 0;
    int RESULT_ITEM_UNAVAILABLE = 4;

    /** Keys of getBuyIntent's bundle and of the buy screen's result data. */
    String RESPONSE_CODE = "RESPONSE_CODE";
    String BUY_INTENT = "BUY_INTENT";
    String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";

    /**
     * @return RESULT_OK when items of the type can be bought, else the reason
     */
    int isBillingSupported(String packageName, String itemType);

    /**
     * @return the purchase data of each item of the type the user owns
     */
    List<String> getPurchases(String packageName, String itemType);

    /**
     * @return RESPONSE_CODE, and with RESULT_OK the BUY_INTENT (an Intent) of the screen where the
     * user buys the item; that screen answers RESULT_OK with RESPONSE_CODE and
     * INAPP_PURCHASE_DATA, or RESULT_CANCELED
     */
    Bundle getBuyIntent(String packageName, String sku, String itemType, String developerPayload);
}
