/*
 * Stand-in for the in-app billing helper's inventory: the purchases owned, by sku.
 */
package com.melvania.inappbill;

import java.util.HashMap;
import java.util.Map;

public class Inventory {

    private final Map<String, Purchase> mPurchases = new HashMap<String, Purchase>();

    Inventory() {
    }

    void addPurchase(Purchase p) {
        mPurchases.put(p.getSku(), p);
    }

    public Purchase getPurchase(String sku) {
        return mPurchases.get(sku);
    }
}
