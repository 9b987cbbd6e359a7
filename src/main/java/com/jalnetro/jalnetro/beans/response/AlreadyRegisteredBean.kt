/*
 * Holds one flag read from the JSON key given in its annotation, not from the property name.
 */
package com.jalnetro.jalnetro.beans.response

import com.google.gson.annotations.SerializedName

data class AlreadyRegisteredBean(@SerializedName("alreadyRegistrered")
                                 var alreadyRegistered: Boolean)
