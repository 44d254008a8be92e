// Stand-in for Cafe Bazaar's purchase record (Purchase): SKU and developer payload.
package io.vada.tamashakadeh.cafebazaar.util;

public class Purchase {
    private final String sku;
    private final String developerPayload;

    /**
     * Takes the SKU and payload as given, unlike the library's Purchase, which parses them from
     * purchase JSON.
     */
    public Purchase(String sku, String developerPayload) {
        this.sku = sku;
        this.developerPayload = developerPayload;
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }
}
