/*
 * Orders restaurants by distance to the user or by name, as chosen at construction, and logs each
 * pair it compares.
 */
package com.jalnetro.jalnetro.other

import com.jalnetro.jalnetro.beans.RestaurantBean
import java.io.Serializable
import java.util.Comparator

internal class RestaurantComparator(private val mComparatorType: ComparatorType) : Comparator<RestaurantBean>,
        Serializable {
    override fun compare(first: RestaurantBean, second: RestaurantBean): Int {
        IWLogs.d(RestaurantBean::class.java.toString(), "R1 = " + first.name + " R2 = " + second.name
                + " Distance: " + first.distanceToUser + " " + second.distanceToUser)
        // Names use their own compareTo order. Any other comparator type returns 0, which leaves
        // such pairs in place under a stable sort.
        return if (mComparatorType == ComparatorType.Distance) {
            first.distanceToUser.compareTo(second.distanceToUser)
        } else if (mComparatorType == ComparatorType.Name) {
            first.name.compareTo(second.name)
        } else {
            0
        }
    }
}
