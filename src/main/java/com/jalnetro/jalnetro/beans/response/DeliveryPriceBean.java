/*
 * Holds one delivery price entry. Gson reads it from JSON through the @Expose/@SerializedName
 * fields, it sorts by its orderBy value, and toString shows it as text. Only restaurantId and
 * price have setters; the other fields are set only when the JSON is read.
 */
package com.jalnetro.jalnetro.beans.response;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.jalnetro.jalnetro.other.IWaiterApplication;
import com.jalnetro.jalnetro.other.Util;

import java.io.Serializable;

public class DeliveryPriceBean implements Serializable, Comparable<DeliveryPriceBean> {
    @Expose
    @SerializedName("deliveryPriceId")
    private long mDeliveryPriceId;
    @Expose
    @SerializedName("restaurantId")
    private long mRestaurantId;
    @Expose
    @SerializedName("zipCode")
    private String mZipCode;
    @Expose
    @SerializedName("price")
    private float mPrice;
    @Expose
    @SerializedName("isActive")
    private boolean mIsActive;
    @Expose
    @SerializedName("orderBy")
    private int mOrderBy;

    private boolean mIsPrintPrice = false; // variavel usada internamente parea escolher se imprime ou não o preço

    public long getRestaurantId() {
        return mRestaurantId;
    }
    public void setRestaurantId(long restaurantId) {
        this.mRestaurantId = restaurantId;
    }
    /**
     * Widens the stored float to double, so callers get float precision inside a double.
     */
    public double getPrice() {
        return mPrice;
    }
    public void setPrice(float price) {
        this.mPrice = price;
    }
    public String getZipCode() {
        return mZipCode;
    }
    public boolean isActive() {
        return mIsActive;
    }

    /**
     * Sorts in ascending orderBy: orderBy 3 compared with 5 returns -2, so this entry comes first.
     * Comparing an object with itself returns 0 at once.
     */
    @Override
    public int compareTo(@NonNull DeliveryPriceBean deliveryPriceBeanToOrder) {
        if (deliveryPriceBeanToOrder == this) {
            return 0;
        } else {
            return this.mOrderBy - deliveryPriceBeanToOrder.mOrderBy;
        }
    }

    /**
     * Gives just the zip code unless mIsPrintPrice is true. In that case it adds a dash, the
     * formatted price and the currency of the application's restaurant.
     */
    @Override
    public String toString() {
        String result = mZipCode;
        if (mIsPrintPrice) {
            result += " - " + Util.priceInCentsToString(Util.doubleToCents(mPrice)) + " " + IWaiterApplication.getInstance().getRestaurantBean().getCurrency();
        }
        return result;
    }
}
