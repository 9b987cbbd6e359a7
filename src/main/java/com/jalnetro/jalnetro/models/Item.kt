package com.jalnetro.jalnetro.models

import com.google.gson.annotations.SerializedName

/**
 * One order line: a menu item, how many, the unit price in currency units (addons and category
 * discount included) and the chosen addon item ids. The same shape comes back in the order
 * history, where title and the addon titles are filled by the server.
 */
data class Item(
    @SerializedName("restaurantMenuItemId")
    val restaurantMenuItemId: Long,
    @SerializedName("restaurantMenuCategoryId")
    val restaurantMenuCategoryId: Long,
    @SerializedName("quantity")
    val quantity: Int,
    @SerializedName("price")
    val price: Double,
    @SerializedName("addons")
    val addons: ArrayList<Int>
) {
    /**
     * These two properties sit outside the constructor, so equals(), copy() and toString() ignore
     * them. Lines built in the app leave both null.
     */
    @SerializedName("title")
    var title: String? = null

    @SerializedName("addonTitles")
    var addonTitles: ArrayList<String>? = null
}
