/*
 * Carries an update check reply: whether an update exists, whether it is forced, and an app link.
 */
package com.jalnetro.jalnetro.beans.response

import com.google.gson.annotations.SerializedName

/**
 * The JSON key "forceUpdate" maps to needForceUpdate, so renaming the property does not change
 * parsing.
 */
data class NeedUpdateBean(
    @SerializedName("needUpdate")
    var needUpdate: Boolean,

    @SerializedName("forceUpdate")
    var needForceUpdate: Boolean,

    @SerializedName("appLink")
    var appLink: String
)
