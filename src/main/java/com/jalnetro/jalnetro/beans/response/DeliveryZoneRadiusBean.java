package com.jalnetro.jalnetro.beans.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Delivery price of the distance zone an address falls in; when the address is out of range the
 * error is set and AddressResponse tells how far it is.
 */
public class DeliveryZoneRadiusBean {
    @Expose
    @SerializedName("price")
    private double mPrice;
    @Expose
    @SerializedName("result")
    private boolean mResult;
    @Expose
    @SerializedName("error")
    private String mError;
    @Expose
    @SerializedName("AddressResponse")
    private AddressResponse mAddressResponse;

    /**
     * The delivery fee when the address is inside a zone. Being a primitive, it is 0 when the key
     * is absent.
     */
    public double getPrice() {
        return mPrice;
    }

    public boolean getResult() {
        return mResult;
    }

    /**
     * The contact form treats an empty or missing error as inside a zone and does not read result.
     */
    public String getError() {
        return mError;
    }

    /**
     * Read only when error is set. It may be null, and then no distance is shown.
     */
    public AddressResponse getAddressResponse() {
        return mAddressResponse;
    }

    /**
     * Distances in kilometres: the farthest zone and the address's own distance, formatted for
     * display.
     */
    public static class AddressResponse {
        @Expose
        @SerializedName("maximumDistance")
        private double mMaximumDistance;
        @Expose
        @SerializedName("displayDistance")
        private String mDisplayDistance;

        public double getMaximumDistance() {
            return mMaximumDistance;
        }

        public String getDisplayDistance() {
            return mDisplayDistance;
        }
    }
}
