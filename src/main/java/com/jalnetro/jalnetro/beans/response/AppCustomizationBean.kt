/*
 * Holds app look-and-feel settings read by Gson from a JSON object, each field filled from the key
 * named in its annotation.
 */
package com.jalnetro.jalnetro.beans.response

import com.google.gson.annotations.SerializedName

/**
 * Every field is a nullable String, so a key missing from the JSON leaves that field null and
 * callers must check it before use; colors, images and the icon shape arrive as raw text and are
 * not parsed here.
 */
data class AppCustomizationBean(@SerializedName("backgroundGradient1")
                                var backgroundGradientFirst: String?,
                                @SerializedName("backgroundGradient2")
                                var backgroundGradientSecond: String?,
                                @SerializedName("backgroundFilter")
                                var backgroundFilter: String?,
                                @SerializedName("backgroundImage")
                                var backgroundImage: String?,
                                @SerializedName("homescreenLogo")
                                var homeScreenLogo: String?,
                                @SerializedName("fontColor")
                                var fontColor: String?,
                                @SerializedName("offerBannerColor")
                                var offerBannerColor: String?,
                                @SerializedName("iconShape")
                                var iconShape: String?)
