package com.jalnetro.jalnetro.beans.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer to both UpdateUserInfo calls; only the result flag is read.
 */
public class UpdateUserInfoResponse {
    @Expose
    @SerializedName("result")
    private boolean mResultIsOK;

    /**
     * False both when the server refuses and when the result key is missing.
     */
    public boolean isResultIsOK() {
        return mResultIsOK;
    }
}
