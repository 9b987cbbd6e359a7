package com.jalnetro.jalnetro.models;

import com.google.gson.annotations.SerializedName;

/**
 * Answer to a promo code check; promoCode is null when the code is unknown, expired or belongs to
 * another restaurant, and error then says which.
 */
public class PromoCodeResponse {

    @SerializedName("promoCode")
    private PromoCode promoCode;
    @SerializedName("result")
    private boolean result;
    @SerializedName("error")
    private String error;

    /**
     * May be null (see the class comment); check it before reading the code, and show getError
     * instead.
     */
    public PromoCode getPromoCode() {
        return promoCode;
    }

    public boolean getResult() {
        return result;
    }

    public String getError() {
        return error;
    }
}
