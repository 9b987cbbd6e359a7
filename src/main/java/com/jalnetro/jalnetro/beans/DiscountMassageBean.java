package com.jalnetro.jalnetro.beans;

import java.io.Serializable;

/**
 * One line of a restaurant's discount message, built on the client from RestaurantBean's
 * discountMessage array.
 */
public class DiscountMassageBean implements Serializable {
    /**
     * Has no serialized name and is filled only by the client, so it is null until
     * setDiscountMassage runs.
     */
    private String mDiscountMassage;

    public String getDiscountMassage() {
        return mDiscountMassage;
    }

    public void setDiscountMassage(String discountMassage) {
        this.mDiscountMassage = discountMassage;
    }
}
