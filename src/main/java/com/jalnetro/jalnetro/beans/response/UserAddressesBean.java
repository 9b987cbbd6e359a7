package com.jalnetro.jalnetro.beans.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One address autocomplete suggestion. The geocode is not on the wire; the client fills it after
 * looking up the place id.
 */
public class UserAddressesBean implements Serializable {
    @Expose
    @SerializedName("description")
    private String mDescription;
    @Expose
    @SerializedName("placeId")
    private String mPlaceId;

    /**
     * Has no Expose or SerializedName, so it stays null until setGeocodeBean runs. The zone check
     * shows the address warning while it is null.
     */
    private GeocodeBean mGeocodeBean;

    public String getDescription() {
        return mDescription;
    }

    public String getPlaceId() {
        return mPlaceId;
    }

    public GeocodeBean getGeocodeBean() {
        return mGeocodeBean;
    }

    public void setGeocodeBean(GeocodeBean geocodeBean) {
        this.mGeocodeBean = geocodeBean;
    }
}
