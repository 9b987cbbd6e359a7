package com.jalnetro.jalnetro.beans.response

import com.google.gson.annotations.SerializedName

/**
 * A restaurant the user has ordered from before.
 */
data class ReorederBean(
    @SerializedName("restaurantId")
    var restaurantId: Long
)
