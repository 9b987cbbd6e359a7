package com.jalnetro.jalnetro.fragment

import android.view.View

/**
 * Reorder on the start screen: the restaurants the user ordered from replace the restaurant list.
 * One restaurant opens its orders screen; several open the list, which leads to the orders screen
 * while the reorder flag is set.
 */
class ReorderClickListener(private val observer: ReorderObserver) : View.OnClickListener {

    override fun onClick(v: View) {
        val fragment = observer.fragment
        // A click after detaching is ignored, because application and mainActivity need the
        // activity.
        if (!fragment.isAdded) {
            return
        }
        // ReorderObserver can add a restaurant once per past order.
        val restaurants = ArrayList(observer.restaurants.distinct())
        // Set before navigating, so the screen opened next already sees the flag.
        fragment.application.isReorderBtnClicked = true
        fragment.application.restaurantList = restaurants
        // An empty list falls to the else branch and opens the list screen with no restaurants.
        if (restaurants.size == 1) {
            fragment.application.restaurantBean = restaurants[0]
            fragment.mainActivity.selectFragment(3)
        } else {
            fragment.mainActivity.selectFragment(0)
        }
    }
}
