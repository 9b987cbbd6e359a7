package com.jalnetro.jalnetro.other

import com.jalnetro.jalnetro.beans.RestaurantBean
import java.io.Serializable
import java.util.Comparator

internal class RestaurantComparator(private val mComparatorType: ComparatorType) : Comparator<RestaurantBean>,
        Serializable {
    override fun compare(restaurantBean: RestaurantBean, restaurantBean2: RestaurantBean): Int {
        // Logs on every comparison, so a sort writes one line per comparison made.
        IWLogs.d(RestaurantBean::class.java.toString(), "R1 = " + restaurantBean.name + " R2 = " + restaurantBean2.name
                + " Distance: " + restaurantBean.distanceToUser + " " + restaurantBean2.distanceToUser)
        return if (mComparatorType == ComparatorType.Distance) {
            restaurantBean.distanceToUser.compareTo(restaurantBean2.distanceToUser)
        } else if (mComparatorType == ComparatorType.Name) {
            restaurantBean.name.compareTo(restaurantBean2.name)
        } else {
            // Any other comparator type treats all restaurants as equal, so a stable sort leaves
            // them in their input order.
            0
        }
    }
}
