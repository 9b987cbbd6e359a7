package com.jalnetro.jalnetro.beans.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.jalnetro.jalnetro.beans.RestaurantBean;

import java.util.ArrayList;

/**
 * A restaurant family (chain) with its restaurants; deliveryPriceModeId 1 means delivery prices by
 * distance zones, any other value by postcode.
 */
public class FamilyBean {
    @Expose
    @SerializedName("name")
    private String mName;
    @Expose
    @SerializedName("deliveryPriceModeId")
    private int mDeliveryPriceModeId;
    @Expose
    @SerializedName("restaurants")
    private ArrayList<RestaurantBean> mRestaurants;

    public String getName() {
        return mName;
    }

    /**
     * A primitive, so a missing key parses as 0, which selects postcode mode.
     */
    public int getDeliveryPriceModeId() {
        return mDeliveryPriceModeId;
    }

    /**
     * Null when the key is absent, because no default list is created here.
     */
    public ArrayList<RestaurantBean> getRestaurants() {
        return mRestaurants;
    }
}
