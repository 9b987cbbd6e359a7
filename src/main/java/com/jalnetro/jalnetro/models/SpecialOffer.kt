/*
 * Immutable record of a special offer with its type and minimum amount; implementing Serializable
 * lets Java serialization write it whole.
 */
package com.jalnetro.jalnetro.models

import java.io.Serializable

data class SpecialOffer(val specialOfferId: Long,
                        val discountPercent: Int,
                        val offerType: String,
                        val offerTypeId: Long,
                        val minimumAmount: Float) : Serializable
