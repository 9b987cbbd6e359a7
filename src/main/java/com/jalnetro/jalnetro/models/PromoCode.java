/*
 * Holds one promo code record that Gson fills from JSON, with each @SerializedName key mapping a
 * capitalised JSON field onto a private field; the getters expose the id, the code, the discount
 * and the restaurant.
 */
package com.jalnetro.jalnetro.models;

import com.google.gson.annotations.SerializedName;

public class PromoCode {

    @SerializedName("ActiveFrom")
    private String activeFrom;
    @SerializedName("ActiveTo")
    private String activeTo;
    @SerializedName("Code")
    private String code;
    /**
     * Whole-number percentage taken as sent by the server, with no range check applied here.
     */
    @SerializedName("DiscountPercent")
    private int discountPercent;
    @SerializedName("Id")
    private long id;
    @SerializedName("RestaurantId")
    private long restaurantId;

    public long getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public int getDiscountPercent() {
        return discountPercent;
    }

    public long getRestaurantId() {
        return restaurantId;
    }
}
