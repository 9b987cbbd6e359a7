/*
 * Groups one family's restaurants by what they can offer and answers the questions a screen asks
 * about that group: whether delivery or collection is possible now, typical and earliest times,
 * opening days, vacations and last-order times. restaurantSorting must run first, because it
 * stores the context and fills the four availability lists and the merged orderable list that
 * nearly every other method reads. The day and time helpers read the device clock on each call, so
 * results can differ from the time given to restaurantSorting. Per-restaurant rules live in
 * RestaurantUtils, and this class only combines their answers across the family.
 */
package com.jalnetro.jalnetro.other

import android.content.Context

import com.jalnetro.jalnetro.beans.RestaurantBean

import java.util.ArrayList
import java.util.Calendar

/**
 * Holds mutable state; the four lists are only appended to, so one instance is meant to be filled
 * by a single restaurantSorting call.
 */
class FamilyUtils {

    /**
     * Set only by restaurantSorting; any method that touches it before that call throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var contextF: Context
    var possibleToCollection: ArrayList<RestaurantBean> = arrayListOf()
    var possibleToCollectionNow: ArrayList<RestaurantBean> = arrayListOf()
    var possibleToDelivery: ArrayList<RestaurantBean> = arrayListOf()
    var possibleToDeliveryNow: ArrayList<RestaurantBean> = arrayListOf()

    var allRestaurants: ArrayList<RestaurantBean> = arrayListOf()

    /**
     * Restaurants that can take delivery or collection orders right now, each listed once.
     */
    private var allPossibleToOrder: ArrayList<RestaurantBean> = arrayListOf()

    fun restaurantSorting(
        restaurants: ArrayList<RestaurantBean>,
        context: Context?,
        currentTimeMills: Int
    ) {
        allRestaurants = restaurants
        // A null context fails here, before any list is touched.
        contextF = context!!
        restaurants.forEach {

            // A restaurant can land in several lists; the "Now" lists depend on the given time,
            // while the other two use only the restaurant's static flags.
            if (RestaurantUtils.isDeliveryAvailableNow(it, context, currentTimeMills))
                possibleToDeliveryNow.add(it)
            if (it.isCanDelivery) possibleToDelivery.add(it)
            if (it.isCanTakeaway) possibleToCollection.add(it)
            if (RestaurantUtils.isCollectionAvailableNow(it, context, currentTimeMills))
                possibleToCollectionNow.add(it)
        }
        allPossibleToOrder.addAll(possibleToDeliveryNow)
        allPossibleToOrder.addAll(possibleToCollectionNow)
        // distinct keeps the first occurrence and relies on RestaurantBean equality, so a
        // restaurant open for both modes is counted once.
        allPossibleToOrder = ArrayList(allPossibleToOrder.distinct())
    }

    /**
     * Integer mean of delivery times for restaurants delivering now, e.g. 30 and 45 give 75 / 2 =
     * 37; needs isHasDeliveryRestaurants() to be true, since an empty list divides by zero.
     */
    fun getApproxDeliveryTime(): Int {
        var value = 0
        possibleToDeliveryNow.forEach {
            value += it.deliveryTime
        }
        return (value / possibleToDeliveryNow.size)
    }

    /**
     * Integer mean of takeaway times, with the same non-empty precondition as the delivery
     * version.
     */
    fun getApproxCollectionTime(): Int {
        var value = 0
        possibleToCollectionNow.forEach {
            value += it.takeAwayTime
        }
        return (value / possibleToCollectionNow.size)
    }

    fun isHasDeliveryRestaurants(): Boolean {
        return possibleToDeliveryNow.isNotEmpty()
    }

    fun isHasTakeawayRestaurants(): Boolean {
        return possibleToCollectionNow.isNotEmpty()
    }

    /**
     * The first restaurant stands for the whole family here; an empty family yields an empty
     * string.
     */
    fun getFamilyCurrency(): String {
        return if (allRestaurants.isNotEmpty()) {
            allRestaurants[0].currency
        } else {
            ""
        }
    }

    fun isDanishFamily(): Boolean {
        return if (allRestaurants.isNotEmpty()) {
            RestaurantUtils.isDanishRestaurant(allRestaurants[0])
        } else {
            false
        }
    }

    /**
     * Unlike the other checks, this one accepts a delivery flag or delivery on any day, not only
     * now.
     */
    fun isDeliveryAvailable() : Boolean {
        allRestaurants.forEach {
            if (it.isCanDelivery || RestaurantUtils.isDeliveryPossibleInSomeDay(it)) {
                return true
            }
        }
        return false
    }

    /**
     * Uses the live clock rather than the time passed to restaurantSorting.
     */
    fun isTakeawayAvailable() : Boolean {
        allRestaurants.forEach {
            if (RestaurantUtils.isCollectionAvailableNow(it, contextF, getCurrentTimeMillsNow())) {
                return true
            }
        }

        return false
    }

    // Milliseconds elapsed since midnight, minute precision
    fun getCurrentTimeMillsNow(): Int {
        val calendar = Calendar.getInstance()
        return (calendar.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000 + calendar.get(
            Calendar.MINUTE) * 60 * 1000)
    }

    // Day index with Monday as 0 and Sunday as 6
    private fun indexCurrentDay() : Int {
        val calendar = Calendar.getInstance()

        var dayIndex = calendar.get(Calendar.DAY_OF_WEEK)-2

        if (dayIndex < 0)
            dayIndex += 7
        return dayIndex
    }

    /**
     * Wraps Sunday (6) back to Monday (0).
     */
    fun indexTomorrowDay() : Int {
        var tomorrowIndex = indexCurrentDay()+1
        if (tomorrowIndex > 6) tomorrowIndex = 0
        return tomorrowIndex
    }

    /**
     * Earliest opening time tomorrow across restaurants open tomorrow; with none open, 0 is
     * formatted.
     */
    fun getMinimalTimeString(): String {
        val list = ArrayList<RestaurantBean>()
        allRestaurants.forEach {
            if (RestaurantUtils.isOpenedOn(it, indexTomorrowDay())) {
                list.add(it)
            }
        }

        var minOpenTime = 0
        if (list.isNotEmpty()) {
            minOpenTime = list[0].openTime[indexTomorrowDay()].openHourFrom
            list.forEach {
                val tempTime = it.openTime[indexTomorrowDay()].openHourFrom
                if (tempTime < minOpenTime) {
                    minOpenTime = tempTime
                }
            }
        }
        return Util.millisTimeToStr(minOpenTime)
    }

    fun checkThatSomeRestaurantOpenToday(): Boolean {
        allRestaurants.forEach {
            if (it.openDayIndex() == indexCurrentDay()) {
                return true
            }
        }
        return false
    }

    /**
     * Scans today then the following six days and returns the first weekday index, Monday based,
     * on which any restaurant opens, or -1 if none does.
     */
    fun getNextOpenDayIndex(): Int {
        var nextOpenDay = -1
        for (i in 0..6) {
            val tempIndex = (indexCurrentDay() + i) % 7
            var someOpen = false
            allRestaurants.forEach {
                if (RestaurantUtils.isOpenedOn(it, tempIndex)) {
                    someOpen = true
                }
            }
            // The vacation check ignores the day, so when every restaurant is on vacation all
            // seven days fail and -1 is returned.
            if (someOpen && !isAllRestaurantOnVacation()) {
                nextOpenDay = tempIndex
                break
            }
        }
        return nextOpenDay
    }

    /**
     * Assumes getNextOpenDayIndex found a day; the index is used directly into the weekday names.
     */
    fun getNextOpenDayString(): String {
        val dayOfWeek = getNextOpenDayIndex()
        return Util.daysOfWeek(contextF)[dayOfWeek]
    }

    /**
     * Returns true for an empty family, since no restaurant disproves it.
     */
    fun isAllRestaurantOnVacation() : Boolean {
        allRestaurants.forEach {
            if (!RestaurantUtils.isRestaurantOnVacation(it))
                return false
        }
        return true
    }

    fun isSomeOfRestaurantOnVacation() : Boolean {
        allRestaurants.forEach {
            if (RestaurantUtils.isRestaurantOnVacation(it))
                return true
        }
        return false
    }

    fun getRestaurantOnVacationList(): ArrayList<String> {
        val restaurantOnVacation = ArrayList<String>()
        allRestaurants.forEach {
            if (RestaurantUtils.isRestaurantOnVacation(it)) {
                restaurantOnVacation.add(it.name)
            }
        }
        return restaurantOnVacation
    }

    /**
     * True when no restaurant is collectable now or every collectable one opens for takeaway
     * later; one restaurant already open makes it false.
     */
    fun isCollectionPreOrder(): Boolean {
        val currentTimeMillsNow = getCurrentTimeMillsNow()
        var isShouldPreOrder = true
        if (possibleToCollectionNow.size > 0) {
            possibleToCollectionNow.forEach {
                if (!RestaurantUtils.checkIsTakeAwayOpenLater(it, contextF, currentTimeMillsNow)) {
                    isShouldPreOrder = false
                }
            }
        }
        return isShouldPreOrder
    }

    /**
     * Formats the earliest takeaway opening today among collectable restaurants that open later,
     * seeded with the first list entry; empty list gives an empty string.
     */
    fun getMinimalCollectionTime(): String {
        val currentTimeMillsNow = getCurrentTimeMillsNow()
        var minimalCollectionTimeText = ""
        if (possibleToCollectionNow.size > 0) {
            var minimalCollectionTime = 0
            minimalCollectionTime = possibleToCollectionNow[0].todayOpenHoursFromInMills()
            possibleToCollectionNow.forEach {
                if (RestaurantUtils.checkIsTakeAwayOpenLater(it, contextF, currentTimeMillsNow)) {
                    if (it.todayOpenHoursFromInMills() < minimalCollectionTime) {
                        minimalCollectionTime = it.todayOpenHoursFromInMills()
                    }
                }
            }
            minimalCollectionTimeText = Util.millisTimeToStr(minimalCollectionTime)
        }
        return minimalCollectionTimeText
    }

    /**
     * Same search as the collection version, over delivery start times of restaurants delivering
     * now.
     */
    fun getMinimalDeliveryTime(): String {
        val currentTimeMillsNow = getCurrentTimeMillsNow()
        var minimalDeliveryTimeText = ""
        if (possibleToDeliveryNow.size > 0) {
            var minimalDeliveryTime = 0
            minimalDeliveryTime = possibleToDeliveryNow[0].deliveryTimeFromInt
            possibleToDeliveryNow.forEach {
                if (RestaurantUtils.checkIsDeliveryOpenLater(it, contextF, currentTimeMillsNow)) {
                    if (it.deliveryTimeFromInt < minimalDeliveryTime) {
                        minimalDeliveryTime = it.deliveryTimeFromInt
                    }
                }
            }
            minimalDeliveryTimeText = Util.millisTimeToStr(minimalDeliveryTime)
        }
        return minimalDeliveryTimeText
    }

    /**
     * An empty delivery list counts as pre-order, because no restaurant disproves it.
     */
    fun isDeliveryPreOrder(): Boolean {
        val currentTimeMillsNow = getCurrentTimeMillsNow()
        possibleToDeliveryNow.forEach {
            if (!RestaurantUtils.checkIsDeliveryOpenLater(it, contextF, currentTimeMillsNow)) {
                return false
            }
        }
        return true
    }

    /**
     * True only if the orderable list is non-empty, every entry closes delivery and collection
     * together, and all share the first entry's takeaway last-order minute.
     */
    fun isAllRestaurantsHasSameDeliveryTakeawayClosingTimeValue(): Boolean {
        if (allPossibleToOrder.isNotEmpty() && isAllRestaurantsHasDeliveryTakeawayClosingTime()) {
            for (i in 1 until allPossibleToOrder.size) {
                if (RestaurantUtils.getTakeawayLastOrderingMinutes(contextF, allPossibleToOrder[i]) != RestaurantUtils.getTakeawayLastOrderingMinutes(
                        contextF, allPossibleToOrder[0]
                )
                ) {
                    return false
                }
            }
            return true
        }
        return false
    }

    /**
     * Reads the first orderable restaurant, so the list must be non-empty; meant for after the
     * check above succeeds.
     */
    fun lastOrderTimeMins(): Int {
        return RestaurantUtils.getTakeawayLastOrderingMinutes(contextF, allPossibleToOrder[0])
    }

    private fun isAllRestaurantsHasDeliveryTakeawayClosingTime(): Boolean {
        if (allPossibleToOrder.isNotEmpty()) {
            allPossibleToOrder.forEach {
                if (!RestaurantUtils.checkDeliveryAndCollectionClosesSameTime(contextF, it))
                    return false
            }
            return true
        }

        return false
    }

    private fun isAllRestaurantsUnderTakeawayLastOrderTime(): Boolean {
        possibleToCollectionNow.forEach {
            if (!RestaurantUtils.isTakeawayLastOrders(contextF, it))
                return false
        }
        return true
    }

    private fun isAllRestaurantsUnderDeliveryLastOrderTime(): Boolean {
        possibleToDeliveryNow.forEach {
            if (!RestaurantUtils.isDeliveryLastOrders(contextF, it))
                return false
        }
        return true
    }

    /**
     * Latest takeaway last-order minute among collectable restaurants, but only when all of them
     * are in their last-orders period; otherwise -1.
     */
    fun calculateMaxLatestTakeawayOrderTime(): Int {
        if (isAllRestaurantsUnderTakeawayLastOrderTime() && possibleToCollectionNow.isNotEmpty()) {
            var resultLastOrderTime = RestaurantUtils.getTakeawayLastOrderingMinutes(contextF, possibleToCollectionNow[0])
            possibleToCollectionNow.forEach {
                if (resultLastOrderTime < RestaurantUtils.getTakeawayLastOrderingMinutes(contextF, it)) {
                    resultLastOrderTime = RestaurantUtils.getTakeawayLastOrderingMinutes(contextF, it)
                }
            }
            return resultLastOrderTime
        }
        return -1
    }

    /**
     * Delivery counterpart: -1 unless every restaurant delivering now is in last orders, else the
     * maximum last-order minute.
     */
    fun calculateMaxLatestDeliveryOrderTime(): Int {
        if (isAllRestaurantsUnderDeliveryLastOrderTime() && possibleToDeliveryNow.isNotEmpty()) {
            var resultLastOrderTime = RestaurantUtils.getDeliveryLastOrderingMinutes(contextF, possibleToDeliveryNow[0])
            possibleToDeliveryNow.forEach {
                if (resultLastOrderTime < RestaurantUtils.getDeliveryLastOrderingMinutes(contextF, it)) {
                    resultLastOrderTime = RestaurantUtils.getDeliveryLastOrderingMinutes(contextF, it)
                }
            }
            return resultLastOrderTime
        }
        return -1
    }
}
