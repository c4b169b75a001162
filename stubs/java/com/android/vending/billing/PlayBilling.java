// Stand-in for Google Play's in-app billing service (com.android.vending.billing): a billing service that can't run here.
package com.android.vending.billing;

import android.os.Bundle;

import java.util.Collections;
import java.util.List;

/**
 * Connects the billing service. Nothing can be bought here, so the stand-in answers unpaid: billing
 * and subscriptions are supported, the user owns nothing, and a buy request answers
 * RESULT_ITEM_UNAVAILABLE, so every purchase flow ends unbought.
 */
public final class PlayBilling {

    private static InAppBillingService service = new Unpaid();

    private PlayBilling() {
    }

    public static InAppBillingService connect() {
        return service;
    }

    /**
     * Puts another service in the stand-in's place (for tests).
     */
    public static void setService(final InAppBillingService other) {
        service = other;
    }

    private static final class Unpaid implements InAppBillingService {

        @Override
        public int isBillingSupported(final String packageName, final String itemType) {
            return RESULT_OK;
        }

        @Override
        public List<String> getPurchases(final String packageName, final String itemType) {
            return Collections.emptyList();
        }

        @Override
        public Bundle getBuyIntent(final String packageName, final String sku, final String itemType, final String developerPayload) {
            final Bundle answer = new Bundle();
            answer.putInt(RESPONSE_CODE, RESULT_ITEM_UNAVAILABLE);
            return answer;
        }
    }
}
