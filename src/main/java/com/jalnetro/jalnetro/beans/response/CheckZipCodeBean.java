package com.jalnetro.jalnetro.beans.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Postcode check: isExistingInDB when the restaurant delivers to the postcode, isValid when the
 * postcode is a real one of the restaurant's country.
 */
public class CheckZipCodeBean {
    @Expose
    @SerializedName("isExistingInDB")
    private boolean mIsExistingInDB;
    @Expose
    @SerializedName("isValid")
    private boolean mIsValid;

    /**
     * The contact form reads only this flag. True goes on to payment, and false leads to the
     * unserved-postcode screen.
     */
    public boolean isExistingInDB() {
        return mIsExistingInDB;
    }

    public boolean isValid() {
        return mIsValid;
    }
}
