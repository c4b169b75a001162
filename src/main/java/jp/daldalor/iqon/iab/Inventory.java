/*
 * Stores purchases keyed by their SKU for lookup by SKU.
 */
package jp.daldalor.iqon.iab;

import java.util.HashMap;
import java.util.Map;

/**
 * The items the user owns, by SKU.
 */
public class Inventory {

    private final Map<String, Purchase> purchases = new HashMap<>();

    void addPurchase(final Purchase purchase) {
        // A second purchase with the same SKU replaces the first.
        this.purchases.put(purchase.getSku(), purchase);
    }

    public boolean hasPurchase(final String sku) {
        return this.purchases.containsKey(sku);
    }

    public Purchase getPurchase(final String sku) {
        // Null for an unknown SKU.
        return this.purchases.get(sku);
    }
}
