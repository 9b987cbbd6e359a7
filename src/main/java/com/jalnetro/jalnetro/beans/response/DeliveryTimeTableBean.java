package com.jalnetro.jalnetro.beans.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Delivery hours of one weekday; the server sends seven, Monday first, times as "HH:mm[:ss]".
 */
public class DeliveryTimeTableBean implements Serializable {
    /**
     * Parsed but not exposed by a getter, so callers find the weekday only by position in the
     * list.
     */
    @Expose
    @SerializedName("dayOfWeek")
    private int mDayOfWeek;
    @Expose
    @SerializedName("deliveryHourFrom")
    private String mDeliveryHourFrom;
    @Expose
    @SerializedName("deliveryHourTo")
    private String mDeliveryHourTo;

    /**
     * A string that must be parsed as HH:mm or HH:mm:ss before it can be compared.
     */
    public String getDeliveryHourFrom() {
        return mDeliveryHourFrom;
    }

    public String getDeliveryHourTo() {
        return mDeliveryHourTo;
    }
}
