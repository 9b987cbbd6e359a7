package com.jalnetro.jalnetro.beans;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A restaurant's country; code is the two-letter ISO code (DK, GB, DE, IE, SE, FR, AT).
 */
public class CountryBean implements Serializable {
    /**
     * Set only by Gson from the JSON. There are no setters, so the values never change after
     * parsing.
     */
    @Expose
    @SerializedName("countryId")
    private int mCountryId;
    @Expose
    @SerializedName("code")
    private String mCode;

    public int getCountryId() {
        return mCountryId;
    }

    public String getCode() {
        return mCode;
    }
}
