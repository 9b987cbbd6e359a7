/*
 * Handles the previous-orders list for DeliveryCollectionFirstFragment. It hides the progress bar
 * and collects the restaurants those orders came from into the shared restaurants list. If any
 * matched, it shows the reorder controls and sends existing-user analytics; otherwise it sends
 * new-user analytics. On error, both the reorder and see-menu rows are hidden.
 */
package com.jalnetro.jalnetro.fragment

import android.view.View
import android.widget.LinearLayout
import androidx.constraintlayout.widget.Group
import com.jalnetro.jalnetro.R
import com.jalnetro.jalnetro.beans.RestaurantBean
import com.jalnetro.jalnetro.beans.response.ReorederBean
import rx.Observer

class ReorderObserver(val fragment: DeliveryCollectionFirstFragment,
                      val restaurants: ArrayList<RestaurantBean>) : Observer<ArrayList<ReorederBean>> {

    override fun onCompleted() {
    }

    override fun onError(e: Throwable) {
        if (fragment.isAdded)
            fragment.mainActivity.hideProgressBar()
        fragment.requireView().findViewById<LinearLayout>(R.id.reorderLl).visibility = View.GONE
        fragment.requireView().findViewById<LinearLayout>(R.id.seeMenuLl).visibility = View.GONE
    }

    override fun onNext(orders: ArrayList<ReorederBean>) {
        if (fragment.isAdded)
            fragment.mainActivity.hideProgressBar()
        // Each order adds every restaurant with the same id, so repeats are kept. For example,
        // orders for restaurants 5, 5 and 7 add restaurant 5 twice and 7 once. The list is
        // appended to and never cleared here.
        orders.forEach { order ->
            fragment.familyUtils.allRestaurants.forEach { restaurant ->
                if (order.restaurantId == restaurant.id) {
                    restaurants.add(restaurant)
                }
            }
        }
        if (restaurants.isNotEmpty()) {
            fragment.sendExistingUserAnalyticsEvents()
            // The reorder row is shown only when some restaurant can take a collection now, but
            // its click listener is set whenever any restaurant matched.
            if (fragment.familyUtils.possibleToCollectionNow.isNotEmpty()) {
                fragment.requireView().findViewById<LinearLayout>(R.id.reorderLl).visibility = View.VISIBLE
                fragment.requireView().findViewById<Group>(R.id.seeMenuGroup).visibility = View.GONE
                fragment.requireView().findViewById<LinearLayout>(R.id.seeMenuLl).visibility = View.VISIBLE
            }
            fragment.requireView().findViewById<LinearLayout>(R.id.reorderLl).setOnClickListener(ReorderClickListener(this))
        } else {
            fragment.sendNewUserAnalyticsEvents()
        }
    }
}
