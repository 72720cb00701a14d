/*
 * Stand-in for Play billing's SkuDetails: a product as the store describes it. The stand-in store
 * names each product after its sku.
 */
package com.android.billingclient.api;

public class SkuDetails {

    private final String sku;
    private final String type;

    SkuDetails(String sku, String type) {
        this.sku = sku;
        this.type = type;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return sku.replace('_', ' ');
    }

    public String getDescription() {
        return "In-app product " + sku;
    }

    public String getPrice() {
        return "1.00";
    }
}
