// Stand-in for Cafe Bazaar's owned-purchases inventory (Inventory): the stand-in's inventory is empty.
package io.vada.tamashakadeh.cafebazaar.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    private final Map<String, Purchase> purchases = new HashMap<>();

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
