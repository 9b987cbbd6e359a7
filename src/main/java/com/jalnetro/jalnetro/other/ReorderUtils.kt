/*
 * Maps items from a past order back to the restaurant's current menu, held by IWaiterApplication,
 * and reformats server timestamps for display. Lookups scan that menu linearly on every call and
 * return null when nothing matches.
 */
@file:JvmName("ReorderUtils")

package com.jalnetro.jalnetro.other

import com.jalnetro.jalnetro.beans.MenuAddonBean
import com.jalnetro.jalnetro.beans.MenuCategoryBean
import com.jalnetro.jalnetro.beans.MenuItemBean
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

fun getOriginCategory(restaurantMenuCategoryId: Long): MenuCategoryBean? {
    for (category in restaurantMenu) {
        if (category.id == restaurantMenuCategoryId) {
            return category
        }
    }
    return null
}

/**
 * Items match on restaurantMenuItemId only, across all categories, and the first hit wins.
 */
fun getOriginItem(orderItem: MenuItemBean): MenuItemBean? {
    for (category in restaurantMenu) {
        for (item in category.menuItems) {
            if (orderItem.restaurantMenuItemId == item.restaurantMenuItemId) {
                return item
            }
        }
    }
    return null
}

/**
 * Relies on the addon item's equals and returns true as soon as one element is equal.
 */
fun isAddonPriceLvl(item: MenuAddonBean.MenuAddonItem, addonsItems: ArrayList<MenuAddonBean.MenuAddonItem>): Boolean {
    for (addon in addonsItems) {
        if (addon == item) {
            return true
        }
    }
    return false
}

/**
 * Read fresh from the application singleton on each access and not cached here.
 */
val restaurantMenu: ArrayList<MenuCategoryBean>
    get() = IWaiterApplication.getInstance().restaurantMenu

/**
 * Returns an empty string for null or empty input or for text that fits neither pattern.
 */
fun getFormattedDate(dateString: String?): String {
    if (!dateString.isNullOrEmpty()) {
        val sdfOriginalWithMillis = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.ENGLISH)
        val sdfTarget = SimpleDateFormat("dd.MMM yyyy", Locale.ENGLISH)
        val sdfOriginalNoMillis = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH)
        var date: Date
        try {
            // The last character is dropped before parsing and is not interpreted. Both parsing
            // and formatting use the default time zone.
            date = sdfOriginalWithMillis.parse(
                dateString.substring(
                    0,
                    dateString.length - 1
                )
            )
        } catch (e: ParseException) {
            try {
                // Fallback for timestamps without a fractional-seconds part.
                date = sdfOriginalNoMillis.parse(
                    dateString.substring(
                        0,
                        dateString.length - 1
                    )
                )
            } catch (e1: ParseException) {
                IWLogs.e("OrdersAdapter", "Error while parsing Date = $dateString")
                return ""
            }
        }
        // The output is a two-digit day, a dot, the English short month name, a space and a
        // four-digit year.
        return sdfTarget.format(date)
    }
    return ""
}
