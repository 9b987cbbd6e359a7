/*
 * Carries the fields of a password-reset confirmation, which Gson writes as a JSON object keyed by
 * the PascalCase names in each annotation rather than by the Kotlin property names.
 */
package com.jalnetro.jalnetro.beans.requests

import com.google.gson.annotations.SerializedName

/**
 * Calling code and reset mode default to 0 when a Kotlin caller omits them, while the five string
 * fields have no default and must always be passed.
 */
data class VerifyPasswordResetRequestBean(@SerializedName("Email")
                                          var email: String,
                                          @SerializedName("CallingCode")
                                          val callingCode: Int = 0,
                                          @SerializedName("ResetMode")
                                          val resetMode: Int = 0,
                                          @SerializedName("FamilyId")
                                          var familyId: String,
                                          @SerializedName("ConfirmationToken")
                                          var confirmationToken: String,
                                          @SerializedName("NewPassword")
                                          var newPassword: String,
                                          @SerializedName("VerifyPassword")
                                          var verifyPassword: String)
