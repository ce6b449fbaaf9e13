/*
 * Gson fills one order item, and the getters only return the parsed values; missing int keys such
 * as quantity fall back to 0.
 */
package com.fendezo.supervisorapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One item of an order; item_id and identifier are the keys of the icon maps.
 */
public class OrderItems {

    @SerializedName("item_id")
    @Expose
    private int itemId;
    @SerializedName("identifier")
    @Expose
    private int identifier;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("quantity")
    @Expose
    private int quantity;
    /**
     * packageStatus and isSpecialPacking are boxed, so they stay null when the reply omits them or
     * sends null; a caller must check for null before unboxing them.
     */
    @SerializedName("package_status")
    @Expose
    private Integer packageStatus;
    @SerializedName("is_special_packing")
    @Expose
    private Boolean isSpecialPacking;

    public int getItemId() {
        return itemId;
    }

    public int getIdentifier() {
        return identifier;
    }

    public String getDescription() {
        return description;
    }

    public int getQuantity() {
        return quantity;
    }

    public Integer getPackageStatus() {
        return packageStatus;
    }

    public Boolean getIsSpecialPacking() {
        return isSpecialPacking;
    }
}
