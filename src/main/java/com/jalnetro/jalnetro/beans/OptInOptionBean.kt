/*
 * Consent flags for sms, marketing push and email that Gson maps by name. Each flag defaults to
 * false, and all three take part in equals and copy.
 */
package com.jalnetro.jalnetro.beans

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class OptInOptionBean (

        @SerializedName("sms")
        @Expose
        val sms: Boolean =false,
        @SerializedName("marketingPush")
        @Expose
        val marketingPush: Boolean = false,
        @SerializedName("email")
        @Expose
        val email: Boolean = false
)
