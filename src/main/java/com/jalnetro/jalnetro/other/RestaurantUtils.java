package com.jalnetro.jalnetro.other;

import android.content.Context;
import android.location.Location;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.beans.RestaurantBean;
import com.jalnetro.jalnetro.beans.response.DeliveryTimeTableBean;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Opening-hours rules of a restaurant. Times of day are int milliseconds since today's midnight,
 * like FamilyUtils.getCurrentTimeMillsNow(); days are indexed Monday = 0 ... Sunday = 6.
 * <p>
 * A day's shift runs from openHourFrom to openHourTo; a closing time not after the opening time
 * means the shift ends after midnight (18:00-02:00), so yesterday's shift can still be running in
 * the first hours of today. A separate delivery window (deliveryTimeFrom/To, when the two differ)
 * works the same way inside an open day. Orders are taken until the last-order moment: the end of
 * the shift (or delivery window) minus the last-order minutes, which are lastTakeAwayTime /
 * lastDeliveryTime when set and the preparation (takeAwayTime / deliveryTime) otherwise. During a
 * temporary closing the restaurant takes no orders.
 */
public class RestaurantUtils {

    /**
     * 86,400,000 fits an int, as do the times up to 48:00 used for shifts past midnight.
     */
    private static final int DAY_IN_MILLIS = 24 * 60 * 60 * 1000;

    /**
     * Case-insensitive match; a null restaurant or country is never a match.
     */
    private static boolean isCountry(RestaurantBean restaurant, String code) {
        return restaurant != null && restaurant.getCountry() != null && code.equalsIgnoreCase(restaurant.getCountry().getCode());
    }

    public static boolean isGermanRestaurant(RestaurantBean restaurant) {
        return isCountry(restaurant, "DE");
    }

    public static boolean isIrelandRest(RestaurantBean restaurant) {
        return isCountry(restaurant, "IE");
    }

    public static boolean isEnglandRest(RestaurantBean restaurant) {
        return isCountry(restaurant, "GB");
    }

    public static boolean isDanishRestaurant(RestaurantBean restaurant) {
        return isCountry(restaurant, "DK");
    }

    /**
     * Distance in metres from location to each restaurant; without a location nothing changes.
     */
    public static void setDistanceToRestaurantList(ArrayList<RestaurantBean> restaurants, Location location) {
        if (location == null) return;
        // One buffer serves every restaurant; distanceBetween writes the distance into result[0].
        float[] result = new float[1];
        for (RestaurantBean restaurant : restaurants) {
            Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                    restaurant.getLatitude(), restaurant.getLongitude(), result);
            restaurant.setDistanceToUser(result[0]);
        }
    }

    public static void sortRestaurantsByDistance(ArrayList<RestaurantBean> restaurants, Context context) {
        Collections.sort(restaurants, new RestaurantComparator(ComparatorType.Distance));
    }

    /**
     * Restaurants that take delivery or collection orders today come first; the order within each
     * group is kept.
     */
    public static void sortRestaurantsByAvailable(ArrayList<RestaurantBean> restaurants, Context context) {
        // Read once so every restaurant is judged at the same minute.
        final int now = getCurrentTimeMillsNow();
        ArrayList<RestaurantBean> available = new ArrayList<>();
        ArrayList<RestaurantBean> unavailable = new ArrayList<>();
        for (RestaurantBean restaurant : restaurants) {
            if (isCollectionAvailableNow(restaurant, context, now) || isDeliveryAvailableNow(restaurant, context, now)) {
                available.add(restaurant);
            } else {
                unavailable.add(restaurant);
            }
        }
        // The caller's list is refilled rather than replaced, so references held elsewhere see the
        // new order.
        restaurants.clear();
        restaurants.addAll(available);
        restaurants.addAll(unavailable);
    }

    public static boolean isOpenedOn(RestaurantBean restaurant, int dayIndex) {
        RestaurantBean.OpenTime day = openTime(restaurant, dayIndex);
        return day != null && !day.isClosed();
    }

    /**
     * True when some open weekday has delivery hours: its row of the delivery time table, or the
     * restaurant's delivery window when the table has no row for it.
     */
    public static boolean isDeliveryPossibleInSomeDay(RestaurantBean restaurant) {
        List<DeliveryTimeTableBean> table = restaurant.getDeliveryTimeTable();
        for (int day = 0; day < 7; day++) {
            if (!isOpenedOn(restaurant, day)) continue;
            DeliveryTimeTableBean hours = table != null && day < table.size() ? table.get(day) : null;
            // Equal parsed from and to times in a table row mean no delivery that day.
            boolean hasHours = hours != null && hours.getDeliveryHourFrom() != null && hours.getDeliveryHourTo() != null
                    ? Util.parseTime(hours.getDeliveryHourFrom()) != Util.parseTime(hours.getDeliveryHourTo())
                    : hasDeliveryWindow(restaurant);
            if (hasHours) return true;
        }
        return false;
    }

    /**
     * True while now lies inside one of the restaurant's temporary closings. A closing without a
     * start is in force until its end; one without an end stays in force from its start.
     */
    public static boolean isRestaurantOnVacation(RestaurantBean restaurant) {
        RestaurantBean.TemporaryClosing[] closings = restaurant.getTemporaryClosing();
        if (closings == null) return false;
        long now = System.currentTimeMillis();
        for (RestaurantBean.TemporaryClosing closing : closings) {
            if (closing == null) continue;
            Date from = closing.getClosedFromDate();
            long to = closing.getClosedToLong();
            // A closing with neither a start nor an end is ignored; an end of 0 means no end.
            if (from == null && to == 0) continue;
            // Both bounds are inclusive.
            if ((from == null || now >= from.getTime()) && (to == 0 || now <= to)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Yesterday's shift ran past midnight and is still running now.
     */
    public static boolean isNeedToCheckPrevDay(RestaurantBean restaurant) {
        // prevShiftEnd is 0 without a run-over, so this is then always false.
        return getCurrentTimeMillsNow() < prevShiftEnd(restaurant);
    }

    public static boolean isHasLatestTakeawayTime(RestaurantBean restaurant) {
        return restaurant.getLastTakeAwayTime() != null;
    }

    public static boolean isHasLatestDeliveryTime(RestaurantBean restaurant) {
        return restaurant.getLastDeliveryTime() != null;
    }

    /**
     * Minutes before the end of the shift when the last collection order is taken.
     */
    public static int getTakeawayLastOrderingMinutes(Context context, RestaurantBean restaurant) {
        // The boxed last-order time is checked for null before it is unboxed into the int result.
        return isHasLatestTakeawayTime(restaurant) ? restaurant.getLastTakeAwayTime() : restaurant.getTakeAwayTime();
    }

    /**
     * Minutes before the end of the delivery window when the last delivery order is taken.
     */
    public static int getDeliveryLastOrderingMinutes(Context context, RestaurantBean restaurant) {
        return isHasLatestDeliveryTime(restaurant) ? restaurant.getLastDeliveryTime() : restaurant.getDeliveryTime();
    }

    /**
     * The restaurant has its own last-orders time for collection, and that moment is still ahead
     * in the shift running now or starting later today.
     */
    public static boolean isTakeawayLastOrders(Context context, RestaurantBean restaurant) {
        return isHasLatestTakeawayTime(restaurant) && isBeforeLastOrder(getCurrentTimeMillsNow(), prevShiftEnd(restaurant),
                todayShift(restaurant), getTakeawayLastOrderingMinutes(context, restaurant));
    }

    /**
     * Same as isTakeawayLastOrders for delivery.
     */
    public static boolean isDeliveryLastOrders(Context context, RestaurantBean restaurant) {
        return isHasLatestDeliveryTime(restaurant) && isBeforeLastOrder(getCurrentTimeMillsNow(), prevDeliveryEnd(restaurant),
                todayDeliveryWindow(restaurant), getDeliveryLastOrderingMinutes(context, restaurant));
    }

    /**
     * The last delivery order and the last collection order of today are due at the same moment.
     */
    public static boolean checkDeliveryAndCollectionClosesSameTime(Context context, RestaurantBean restaurant) {
        int now = getCurrentTimeMillsNow();
        int shiftEnd = currentShiftEnd(restaurant, now);
        int deliveryEnd = currentDeliveryEnd(restaurant, now);
        // -1 means no shift or window runs now or later today; then the two cannot match.
        if (shiftEnd < 0 || deliveryEnd < 0) return false;
        // Shift ending 23:00 with 30 last-order minutes and a delivery window ending 22:45 with 15
        // both give 22:30, so true.
        return shiftEnd - getTakeawayLastOrderingMinutes(context, restaurant) * RestaurantBean.MIN_IN_MILS
                == deliveryEnd - getDeliveryLastOrderingMinutes(context, restaurant) * RestaurantBean.MIN_IN_MILS;
    }

    /**
     * Collection can be ordered today: the restaurant collects, is not on a temporary closing, and
     * millis is before the last collection order of yesterday's shift still running then, or of
     * today's shift (running or starting later: a pre-order).
     */
    public static boolean isCollectionAvailableNow(RestaurantBean restaurant, Context context, int millis) {
        return restaurant.isCanTakeaway() && !isRestaurantOnVacation(restaurant)
                && isBeforeLastOrder(millis, prevShiftEnd(restaurant), todayShift(restaurant),
                getTakeawayLastOrderingMinutes(context, restaurant));
    }

    /**
     * Same as isCollectionAvailableNow for delivery, against the delivery windows.
     */
    public static boolean isDeliveryAvailableNow(RestaurantBean restaurant, Context context, int millis) {
        return restaurant.isCanDelivery() && !isRestaurantOnVacation(restaurant)
                && isBeforeLastOrder(millis, prevDeliveryEnd(restaurant), todayDeliveryWindow(restaurant),
                getDeliveryLastOrderingMinutes(context, restaurant));
    }

    /**
     * The restaurant opens today, after millis, and no earlier shift is running at millis.
     */
    public static boolean checkIsTakeAwayOpenLater(RestaurantBean restaurant, Context context, int millis) {
        int[] shift = todayShift(restaurant);
        // The first test keeps a run-over of yesterday's shift from counting as "opens later".
        return shift != null && millis >= prevShiftEnd(restaurant) && millis < shift[0];
    }

    /**
     * Today's delivery window starts after millis, and no earlier window is running at millis.
     */
    public static boolean checkIsDeliveryOpenLater(RestaurantBean restaurant, Context context, int millis) {
        int[] window = todayDeliveryWindow(restaurant);
        return window != null && millis >= prevDeliveryEnd(restaurant) && millis < window[0];
    }

    /**
     * Ordering now for the chosen way means ordering ahead: it has not opened yet today.
     */
    public static boolean isPreOrder(RestaurantBean restaurant, Context context, int nowMillis, boolean wantTakeaway, boolean wantDelivery) {
        // When both are wanted, delivery decides.
        if (wantDelivery) return checkIsDeliveryOpenLater(restaurant, context, nowMillis);
        if (wantTakeaway) return checkIsTakeAwayOpenLater(restaurant, context, nowMillis);
        return false;
    }

    /**
     * The restaurant is not open at millis (a time of today; 24:00 and later is tomorrow), or is
     * on a temporary closing.
     */
    public static boolean isRestaurantClosed(RestaurantBean restaurant, Context context, int millis) {
        if (isRestaurantOnVacation(restaurant)) return true;
        int[] shift = todayShift(restaurant);
        // Before 24:00 the time is either in yesterday's run-over or in today's shift.
        if (millis < DAY_IN_MILLIS) {
            boolean inPrevShift = millis < prevShiftEnd(restaurant);
            boolean inTodayShift = shift != null && millis >= shift[0] && millis < shift[1];
            return !inPrevShift && !inTodayShift;
        }
        // Past 24:00 today's shift is open only when it runs past midnight beyond millis: 25:00
        // falls inside 18:00-02:00. Its start needs no check, as it is before 24:00.
        if (shift != null && millis < shift[1]) return false;
        RestaurantBean.OpenTime tomorrow = openTime(restaurant, (restaurant.indexCurrentDay() + 1) % 7);
        if (tomorrow == null || tomorrow.isClosed()) return true;
        // Tomorrow's hours are tested with millis moved back one day.
        int tomorrowMillis = millis - DAY_IN_MILLIS;
        int[] tomorrowShift = shiftOf(tomorrow);
        return tomorrowMillis < tomorrowShift[0] || tomorrowMillis >= tomorrowShift[1];
    }

    /**
     * An order placed at the last-order moment would be ready (or delivered) after the restaurant
     * closes: the last-order minutes are fewer than the preparation or delivery minutes, or the
     * delivery window ends after the shift.
     */
    public static boolean isOrderingTimeMoreThenWorksTime(Context context, RestaurantBean restaurant, boolean needDeliver) {
        int now = getCurrentTimeMillsNow();
        int shiftEnd = currentShiftEnd(restaurant, now);
        if (shiftEnd < 0) return false;
        if (needDeliver) {
            int deliveryEnd = currentDeliveryEnd(restaurant, now);
            // Delivery window ending 22:00, 30 last-order minutes and 45 delivery minutes give
            // 22:15; that is past a 22:00 shift end but not a 23:00 one.
            return deliveryEnd - getDeliveryLastOrderingMinutes(context, restaurant) * RestaurantBean.MIN_IN_MILS
                    + restaurant.getDeliveryTime() * RestaurantBean.MIN_IN_MILS > shiftEnd;
        }
        return shiftEnd - getTakeawayLastOrderingMinutes(context, restaurant) * RestaurantBean.MIN_IN_MILS
                + restaurant.getTakeAwayTime() * RestaurantBean.MIN_IN_MILS > shiftEnd;
    }

    /**
     * The message for a delivery time that cannot be served: delivery alone is closed when
     * collection can still be ordered, otherwise the restaurant is.
     */
    public static String getErrorMsgIfCollectionUnavailable(RestaurantBean restaurant, Context context) {
        return isCollectionAvailableNow(restaurant, context, getCurrentTimeMillsNow())
                ? context.getString(R.string.new_order_dialog_delivery_close)
                : context.getString(R.string.restaurant_are_closed);
    }

    /**
     * millis is before the last order of yesterday's run-over (ending at prevEnd) or of today's
     * window.
     */
    private static boolean isBeforeLastOrder(int millis, int prevEnd, int[] todayWindow, int lastOrderMinutes) {
        int lastOrder = lastOrderMinutes * RestaurantBean.MIN_IN_MILS;
        // && binds tighter than ||. With no run-over prevEnd is 0, so the first test fails for
        // every time of day.
        return millis < prevEnd - lastOrder || todayWindow != null && millis < todayWindow[1] - lastOrder;
    }

    private static int getCurrentTimeMillsNow() {
        Calendar calendar = Calendar.getInstance();
        // Seconds are ignored; times have minute resolution.
        return calendar.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000 + calendar.get(Calendar.MINUTE) * RestaurantBean.MIN_IN_MILS;
    }

    private static RestaurantBean.OpenTime openTime(RestaurantBean restaurant, int dayIndex) {
        RestaurantBean.OpenTime[] openTimes = restaurant.getOpenTime();
        // A missing array or an index outside it gives null, which every caller treats as closed.
        return openTimes != null && dayIndex >= 0 && dayIndex < openTimes.length ? openTimes[dayIndex] : null;
    }

    /**
     * [from, to) of an open day; to is past 24:00 when the shift ends after midnight, and equal
     * times mean open around the clock.
     */
    private static int[] shiftOf(RestaurantBean.OpenTime day) {
        int from = day.getOpenHourFrom();
        int to = day.getOpenHourTo();
        // 18:00-02:00 gives [64,800,000, 93,600,000]; equal times give from to from + 24 hours.
        return new int[]{from, to <= from ? to + DAY_IN_MILLIS : to};
    }

    private static int[] todayShift(RestaurantBean restaurant) {
        RestaurantBean.OpenTime today = openTime(restaurant, restaurant.indexCurrentDay());
        return today == null || today.isClosed() ? null : shiftOf(today);
    }

    /**
     * Where yesterday's shift ends in today's clock when it runs past midnight, otherwise 0.
     */
    private static int prevShiftEnd(RestaurantBean restaurant) {
        RestaurantBean.OpenTime yesterday = openTime(restaurant, (restaurant.indexCurrentDay() + 6) % 7);
        if (yesterday == null || yesterday.isClosed()) return 0;
        int[] shift = shiftOf(yesterday);
        // A shift ending before midnight gives a negative value, clamped to 0; a round-the-clock
        // shift from 10:00 runs until 10:00 today.
        return Math.max(shift[1] - DAY_IN_MILLIS, 0);
    }

    private static boolean hasDeliveryWindow(RestaurantBean restaurant) {
        return restaurant.getDeliveryTimeFromInt() != restaurant.getDeliveryTimeToInt();
    }

    /**
     * Today's delivery window, the whole shift when the restaurant has no separate window; null
     * when closed today.
     */
    private static int[] todayDeliveryWindow(RestaurantBean restaurant) {
        int[] shift = todayShift(restaurant);
        // The separate window uses the restaurant-wide fields, the same for every open day.
        if (shift == null || !hasDeliveryWindow(restaurant)) return shift;
        int from = restaurant.getDeliveryTimeFromInt();
        int to = restaurant.getDeliveryTimeToInt();
        // Strict <: equal times cannot reach here, because hasDeliveryWindow is false for them.
        return new int[]{from, to < from ? to + DAY_IN_MILLIS : to};
    }

    /**
     * Where yesterday's delivery window ends in today's clock when it runs past midnight,
     * otherwise 0.
     */
    private static int prevDeliveryEnd(RestaurantBean restaurant) {
        if (!hasDeliveryWindow(restaurant)) return prevShiftEnd(restaurant);
        // A window can only run over from a day the restaurant was open.
        if (!isOpenedOn(restaurant, (restaurant.indexCurrentDay() + 6) % 7)) return 0;
        int from = restaurant.getDeliveryTimeFromInt();
        int to = restaurant.getDeliveryTimeToInt();
        // A 20:00-01:00 window gives 01:00; a window ending before midnight gives 0.
        return to < from ? to : 0;
    }

    /**
     * End of yesterday's shift when it is still running at millis, else end of today's shift; -1
     * when there is neither.
     */
    private static int currentShiftEnd(RestaurantBean restaurant, int millis) {
        int prevEnd = prevShiftEnd(restaurant);
        // Yesterday's run-over takes precedence while it lasts.
        if (millis < prevEnd) return prevEnd;
        int[] shift = todayShift(restaurant);
        return shift != null ? shift[1] : -1;
    }

    private static int currentDeliveryEnd(RestaurantBean restaurant, int millis) {
        int prevEnd = prevDeliveryEnd(restaurant);
        // Same rule as currentShiftEnd, against the delivery windows.
        if (millis < prevEnd) return prevEnd;
        int[] window = todayDeliveryWindow(restaurant);
        return window != null ? window[1] : -1;
    }
}
