/*
 * Mutable holder for one localized product, filled only through setters; it has no getters, so its
 * private values leave it only through reflection-based serialization.
 */
package com.sf.sdk.data;

/**
 * A localized Google Play product. The game receives these fields as JSON (Gson).
 */
public class SFProductDetails {
    private String productId;
    private String productType;
    private String name;
    private String title;
    private String description;
    private String currency;
    /**
     * In currency units, e.g. 1.99.
     */
    private float price;

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    /**
     * Takes the price in currency units, not in cents as SFOrder.price does, so 1.99 here matches
     * 199 there.
     */
    public void setPrice(float price) {
        this.price = price;
    }
}
