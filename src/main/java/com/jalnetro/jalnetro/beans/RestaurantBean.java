/*
 * Holds a restaurant record that Gson fills through the @SerializedName fields, and checks whether
 * a chosen pickup or delivery time can be ordered. Each time of day is an int of milliseconds
 * since midnight. A close that falls after midnight is pushed past 24h, and when yesterday's hours
 * still run into now, values are shifted back by 24h. isPickTimeValid and isDeliveryTimeValid
 * normalize the chosen time, refresh mNeedCheckPrevDay, call checkOpenCloseRestaurant, then
 * compare against bounds the today/yesterday helpers derive from openTime, the delivery window and
 * the preparation minutes; each returns a localized error string or null.
 */
package com.jalnetro.jalnetro.beans;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.format.Time;

import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.beans.response.DeliveryPriceBean;
import com.jalnetro.jalnetro.beans.response.DeliveryTimeTableBean;
import com.jalnetro.jalnetro.beans.response.RestaurantDeliveryInfoBean;
import com.jalnetro.jalnetro.models.SpecialOffer;
import com.jalnetro.jalnetro.other.RestaurantUtils;
import com.jalnetro.jalnetro.other.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class RestaurantBean implements Serializable {

    /**
     * Minutes-to-milliseconds factor; deliveryTime, takeAwayTime and the last* offsets are minutes
     * and are multiplied by it before being compared with millisecond times.
     */
    public static final int MIN_IN_MILS = 60 * 1000;
    /**
     * Day offsets understood by getDateByTimeAndType and getOpenTypeIntDay: 0 is the given day, 1
     * the next, -1 the previous.
     */
    public static final int TODAY_TYPE = 0;
    private static final int TOMORROW_TYPE = 1;
    private static final int YESTERDAY_TYPE = -1;

    public long getId() {
        return mId;
    }

    public void setId(long mId) {
        this.mId = mId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String mAddress) {
        this.mAddress = mAddress;
    }

    public String getPhone() {
        return mPhone;
    }

    public void setPhone(String mPhone) {
        this.mPhone = mPhone;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public double getDistanceToUser() {
        return mDistanceToUser;
    }

    public void setDistanceToUser(double mDistanceToUser) {
        this.mDistanceToUser = mDistanceToUser;
    }


    public int getCountryId() {
        return getCountry().getCountryId();
    }

    public float getDeliveryFee() {
        return (float) mDeliveryFee;
    }

    public float getFreeDeliveryAmount() {
        return (float) mFreeDeliveryAmount;
    }

    public float getDeliveryMinAmount() {
        return (float) mDeliveryMinAmount;
    }

    public void setDeliveryMinAmount(double mDeliveryMinAmount) {
        this.mDeliveryMinAmount = mDeliveryMinAmount;
    }

    public boolean isCanDelivery() {
        return mCanDelivery;
    }

    public ArrayList<DeliveryPriceBean> getDeliveryPrices() {
        return mDeliveryPrices;
    }

    public boolean isCanTakeaway() {
        return mCanTakeaway;
    }

    public int getDeliveryTime() {
        return mDeliveryTime;
    }

    public int getTakeAwayTime() {
        return mTakeAwayTime;
    }

    public Integer getLastDeliveryTime() {
        //latest delivery time in minutes, plus one minute
        return lastDeliveryTime != null ? lastDeliveryTime + 1 : null;
    }

    public Integer getLastTakeAwayTime() {
        //latest takeAway time in minutes, plus one minute
        return lastTakeAwayTime != null ? lastTakeAwayTime + 1 : null;
    }

    /**
     * Returns preparation minutes, not milliseconds.
     */
    public int getPickupTimeDelta(boolean needDeliver) {
        return needDeliver ? mDeliveryTime : mTakeAwayTime;
    }

    public OpenTime[] getOpenTime() {
        return openTime;
    }

    public TemporaryClosing[] getTemporaryClosing() {
        return temporaryClosing;
    }

    public CountryBean getCountry() {
        return mCountry;
    }

    public List<DeliveryTimeTableBean> getDeliveryTimeTable() {
        return deliveryTimeTable;
    }

    /**
     * Also replaces mCalendar with a fresh instance, which checkOpenCloseRestaurant and
     * openDayIndex read for DAY_OF_WEEK right after calling this. Example: Wednesday is 4, giving
     * 2; the same Monday-first index addresses openTime and deliveryTimeTable.
     */
    public int indexCurrentDay() {
        mCalendar = Calendar.getInstance();
        int dayNow = mCalendar.get(Calendar.DAY_OF_WEEK) - 2;
        //Monday = 0 ... Sunday = 6 (Calendar gives SUNDAY = 1)
        return dayNow < 0 ? dayNow + 7 : dayNow;
    }

    private int indexPrevDay() {
        int prevDay = indexCurrentDay() - 1;
        // day before Monday (0) is Sunday (6)
        return prevDay < 0 ? 6 : prevDay;
    }

    /**
     * Previous day's close on that day's own timeline, so an overnight close exceeds 24h: hours of
     * 18:00–02:00 give 7,200,000 + 86,400,000 = 93,600,000.
     */
    public int yesterdayOpenHourToMillis() {
        return getDateByTimeAndType(TODAY_TYPE, false, indexPrevDay());

    }

    /**
     * Checks run in a fixed order and the first failure wins: closed day, then delivery window,
     * then opening-hour and last-order bounds, then minimum lead time.
     */
    @Nullable
    public String isPickTimeValid(int millisTime, boolean needDeliver, boolean isScheduled, Context context, int extraId) {
        mCalendar = Calendar.getInstance();
        // Overwrites the shared flag before any helper reads it, so todayOpenHoursFromInMills and
        // todayOpenHourToInMills use prev-day mode consistently for this call.
        mNeedCheckPrevDay = RestaurantUtils.isNeedToCheckPrevDay(this);
        // While yesterday's hours still run, a value already pushed past midnight is pulled back
        // onto today's timeline: 90,000,000 (25:00) becomes 3,600,000 (01:00).
        if (mNeedCheckPrevDay && !getOpenTime()[indexPrevDay()].isClosed()) {
            if (millisTime >= 24 * 60 * 60 * 1000)
                millisTime = millisTime - 24 * 60 * 60 * 1000;
        }

        // Otherwise a time earlier than now is read as that clock time after midnight: at 23:00 a
        // choice of 00:30 becomes 88,200,000.
        if (!mNeedCheckPrevDay && getCurrentTimeMillsNow() > millisTime) {
            millisTime = millisTime + 24 * 60 * 60 * 1000;
        }
        String openCloseRestaurantValidity = checkOpenCloseRestaurant(context, millisTime);
        if (openCloseRestaurantValidity != null) {
            return openCloseRestaurantValidity;
        }
        // Delivery bounds apply only when the delivery window has length. In last-orders mode the
        // limit is the last delivery slot plus the delivery minutes: a window ending 23:00 with 45
        // minutes and no latest time gives 22:15 + 45 minutes, so 23:00 is the last accepted.
        if (needDeliver && getDeliveryTimeFromInt() != getDeliveryTimeToInt()) {
            //check if delivery is close
            if (!mNeedCheckPrevDay && millisTime < getDeliveryTimeFromInt()) {
                // Before delivery start in normal mode; in prev-day mode any time before now gets
                // the same text.
                return context.getString(R.string.new_order_dialog_pickuptime_delivery_from_msg, Util.millisTimeToStr(getDeliveryTimeFromInt()));
            } else if (mNeedCheckPrevDay && millisTime < getCurrentTimeMillsNow()) {
                return context.getString(R.string.new_order_dialog_pickuptime_delivery_from_msg, Util.millisTimeToStr(getDeliveryTimeFromInt()));
            } else if (RestaurantUtils.isDeliveryLastOrders(context, this)) {
                //if last order accept delivery place = last Delivery time - delivery time
                if (millisTime > todayPossibleDeliveryTime() + (getDeliveryTime() * MIN_IN_MILS))
                    return RestaurantUtils.getErrorMsgIfCollectionUnavailable(this, context);
            } else {
                // Normal mode compares with the window end, raised by 24h for an overnight window;
                // prev-day mode compares with yesterday's table entry, unshifted.
                if (!mNeedCheckPrevDay && millisTime > todayDeliveryHoursToInMills())
                    return RestaurantUtils.getErrorMsgIfCollectionUnavailable(this, context);
                else if (mNeedCheckPrevDay && millisTime > yesterdayDeliveryTimeToMillis())
                    return RestaurantUtils.getErrorMsgIfCollectionUnavailable(this, context);
            }
        }

        // Zero-length opening hours accept the time here and skip every later check, including the
        // minimum lead time.
        if (todayOpenHoursFromInMills() == todayOpenHourToInMills()) {
            return null;
        }
        // Depends only on the current time, not on millisTime: once now is past the last takeaway
        // slot but before close, every choice is refused.
        if (getCurrentTimeMillsNow() > todayPossibleTakeawayTime() && getCurrentTimeMillsNow() < todayOpenHourToInMills()) {
            return context.getString(R.string.new_order_dialog_dont_have_time);
        }
        if (RestaurantUtils.checkIsTakeAwayOpenLater(this, context, millisTime)) {
            // In prev-day mode a time before yesterday's close quotes yesterday's opening instead
            // of today's.
            String dateByTimeAndType = Util.millisTimeToStr(mNeedCheckPrevDay && !getOpenTime()[indexPrevDay()].isClosed() && millisTime < yesterdayOpenHourToMillis() ? getDateByTimeAndType(TODAY_TYPE, true, indexPrevDay()) : todayOpenHoursFromInMills());
            return context.getString(R.string.new_order_dialog_pickuptime_msg, dateByTimeAndType, Util.millisTimeToStr(todayOpenHourToInMills()));
        }
        if (!RestaurantUtils.isOrderingTimeMoreThenWorksTime(context, this, needDeliver) && millisTime > todayOpenHourToInMills()) {
            return context.getString(R.string.restaurant_are_closed);
        }
        // In last-orders mode takeaway may run up to the last takeaway slot plus the takeaway
        // minutes.
        if (!needDeliver && RestaurantUtils.isTakeawayLastOrders(context, this) && millisTime > todayPossibleTakeawayTime() + (getTakeAwayTime() * MIN_IN_MILS)) {
            return context.getString(R.string.restaurant_are_closed);
        }

        // The takeaway minutes apply to delivery too, so any chosen time must leave at least that
        // long after the effective opening.
        if (millisTime - getTakeAwayTime() * MIN_IN_MILS < todayOpenHoursFromInMills()) {
            return context.getString(R.string.new_order_dialog_pickuptime_min_time_err);
        }
        // extraId is subtracted from the minimum in milliseconds, so a positive value lowers the
        // earliest accepted time.
        if (getMinimumTime(needDeliver, isScheduled) - extraId > millisTime) {
            return context.getString(R.string.new_order_dialog_pickuptime_min_time_err);
        }
        // Same opening margin measured with the delivery minutes.
        if (needDeliver && (millisTime - getDeliveryTime() * MIN_IN_MILS < todayOpenHoursFromInMills())) {
            return context.getString(R.string.new_order_dialog_pickuptime_min_time_err);
        }
        return null;
    }

    /**
     * Seconds are dropped: 14:35:50 gives 52,500,000. Also replaces mCalendar.
     */
    private int getCurrentTimeMillsNow() {
        mCalendar = Calendar.getInstance();
        return mCalendar.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000 + mCalendar.get(Calendar.MINUTE) * 60 * 1000;
    }


    /**
     * With yesterday's hours still running, the effective start is now, because the restaurant has
     * been open since yesterday.
     */
    public int todayOpenHoursFromInMills() {
        return isNeedCheckPrevDay() && !getOpenTime()[indexPrevDay()].isClosed() ? getCurrentTimeMillsNow() : getDateByTimeAndType(TODAY_TYPE, true, indexCurrentDay());
    }

    /**
     * In that mode the close is yesterday's close moved onto today: 93,600,000 − 86,400,000 =
     * 7,200,000 for a 02:00 close. Otherwise today's close, plus 24h when it is at or before
     * opening.
     */
    public int todayOpenHourToInMills() {
        return isNeedCheckPrevDay() && !getOpenTime()[indexPrevDay()].isClosed() ? getDateByTimeAndType(TODAY_TYPE, false, indexPrevDay()) - 24 * 60 * 60 * 1000 : getDateByTimeAndType(TODAY_TYPE, false, indexCurrentDay());
    }

    /**
     * A start later than the end means the window crosses midnight: 20:00–01:00 gives an end of
     * 90,000,000. Equal bounds return the end unchanged.
     */
    public int todayDeliveryHoursToInMills() {
        return getDeliveryTimeFromInt() > getDeliveryTimeToInt() ? getDeliveryTimeToInt() + 24 * 60 * 60 * 1000 : getDeliveryTimeToInt();
    }

    /**
     * Reads yesterday's entry from the Monday-first table without a 24h shift; the list must hold
     * an entry for every day index.
     */
    public int yesterdayDeliveryTimeToMillis() {
        return Util.parseTime(getDeliveryTimeTable().get(indexPrevDay()).getDeliveryHourTo());
    }

    /**
     * Latest slot a takeaway order may target: close minus lastTakeAwayTime+1 minutes when
     * RestaurantUtils reports one, else minus takeAwayTime. A 22:00 close with 20 minutes gives
     * 78,000,000 (21:40); with lastTakeAwayTime 29 it gives 21:30.
     */
    public int todayPossibleTakeawayTime() {
        return RestaurantUtils.isHasLatestTakeawayTime(this) ? todayOpenHourToInMills() - getLastTakeAwayTime() * MIN_IN_MILS : todayOpenHourToInMills() - getTakeAwayTime() * MIN_IN_MILS;
    }

    /**
     * Same rule for delivery, measured from the end of the delivery window.
     */
    public int todayPossibleDeliveryTime() {
        return RestaurantUtils.isHasLatestDeliveryTime(this) ? todayDeliveryHoursToInMills() - getLastDeliveryTime() * MIN_IN_MILS : todayDeliveryHoursToInMills() - getDeliveryTime() * MIN_IN_MILS;
    }


    /**
     * Closing period with a header and message; the from and to strings are parsed by Util on
     * every call.
     */
    public static class TemporaryClosing implements Serializable {
        @SerializedName("temporaryClosingId")
        private long temporaryClosingId;
        @SerializedName("restaurantId")
        private long restaurantId;
        @SerializedName("closedFrom")
        private String closedFrom;
        @SerializedName("closedTo")
        private String closedTo;
        @SerializedName("messageHeader")
        private String messageHeader;
        @SerializedName("message")
        private String message;

        public long getRestaurantId() {
            return restaurantId;
        }

        public long getClosedToLong() {
            return Util.parseClosingTime(closedTo);
        }

        public Date getClosedFromDate() {

            return Util.parseDate(closedFrom);
        }


        public Date getClosedToDate() {

            return Util.parseDate(closedTo);
        }

        public String getMessageHeader() {
            return messageHeader;
        }

        public String getMessage() {
            return message;
        }
    }

    /**
     * One day's hours as server strings; the outer openTime array is indexed by position, Monday
     * first.
     */
    public static class OpenTime implements Serializable {
        @SerializedName("isClosed")
        private boolean isClosed;
        @Expose
        @SerializedName("openHourId")
        public long openHourId;
        @SerializedName("openHourFrom")
        private String openHourFrom;
        @SerializedName("openHourTo")
        private String openHourTo;
        @SerializedName("dayOfWeek")
        private int dayOfWeek;

        /**
         * Parsed on every call by Util.parseTime onto the millisecond scale compared throughout
         * the outer class.
         */
        public int getOpenHourFrom() {
            return Util.parseTime(openHourFrom);
        }

        public int getOpenHourTo() {

            return Util.parseTime(openHourTo);
        }

        public String getOpenHourFromString() {
            return openHourFrom;
        }

        public String getOpenHourToString() {
            return openHourTo;
        }

        public boolean isClosed() {
            return isClosed;
        }
    }

    /**
     * Gives a message only when today's entry is closed and millis is past yesterday's close as
     * shifted by YESTERDAY_TYPE. Yesterday 10:00–22:00 gives −7,200,000, so every millis passes
     * that test; yesterday 18:00–02:00 gives 7,200,000, so only times after 02:00 do.
     */
    @Nullable
    public String checkOpenCloseRestaurant(Context context, int millis) {
        int openDayNow;
        int yesterdayOpenHourToInMills = getDateByTimeAndType(YESTERDAY_TYPE, false, indexCurrentDay());
        if (getOpenTime()[indexCurrentDay()].isClosed && (millis > yesterdayOpenHourToInMills)) {
            // Read from the mCalendar that indexCurrentDay just refreshed and not wrapped, so on
            // Sunday this is −1 and both the next day and the scan start at Monday.
            openDayNow = mCalendar.get(Calendar.DAY_OF_WEEK) - 2;
            int nextDay = openDayNow + 1 > 6 ? 0 : openDayNow + 1;
            String openDataStrSet = null;
            // Only a closed tomorrow triggers the search; an open tomorrow leaves openDataStrSet
            // null and yields the generic closed text.
            if (getOpenTime()[nextDay].isClosed) {
                // Searches the six days ahead for the next open weekday; on passing Sunday (6)
                // the scan restarts from Monday (0). If no open day is found within the loop, the
                // generic closed message is returned.
                for (int i = 1, checkedDay = 0, startDay = openDayNow; i < 7; i++) {
                    // Example from Friday (4): checks 5 and 6, then restarts and checks 0 through
                    // 6, stopping when i reaches 7.
                    if (startDay + i > 6) {
                        startDay = 0;
                        i = 0;
                    }

                    if (!getOpenTime()[checkedDay = startDay + i].isClosed) {
                        openDataStrSet = Util.daysOfWeek(context).get(checkedDay);
                        break;
                    }
                }
            }

            // The found weekday name from Util.daysOfWeek is appended after the closed-today text.
            return openDataStrSet != null ? context.getString(R.string.rest_bean_closed_today) + " " + openDataStrSet :
                    context.getString(R.string.restaurant_are_closed);
        }
        return null;
    }


    /**
     * Returns today's index unless today is closed or now is past both yesterday's shifted close
     * and the last takeaway slot. In that case it returns the first open day after today, scanned
     * as in checkOpenCloseRestaurant. If no day is open, today's index is returned.
     */
    public int openDayIndex() {
        int openDayNow = indexCurrentDay();
        int yesterdayOpenHourToInMills = getDateByTimeAndType(YESTERDAY_TYPE, false, indexCurrentDay());
        if (getOpenTime()[indexCurrentDay()].isClosed() || ((getTimeNowMils() > yesterdayOpenHourToInMills) && (getTimeNowMils() > todayPossibleTakeawayTime()))) {
            // Starts from mCalendar's unwrapped weekday, so on Sunday (−1) the first day checked
            // is Monday.
            for (int i = 1, checkedDay = 0, startDay = mCalendar.get(Calendar.DAY_OF_WEEK) - 2; i < 7; i++) {
                if (startDay + i > 6) {
                    startDay = 0;
                    i = 0;
                }

                if (!getOpenTime()[checkedDay = startDay + i].isClosed()) {
                    return checkedDay;
                }
            }
        }
        return openDayNow;
    }

    /**
     * Same value as getCurrentTimeMillsNow, read through android.text.format.Time without touching
     * mCalendar.
     */
    private int getTimeNowMils() {
        Time now = new Time();
        now.setToNow();
        return now.hour * 1000 * 60 * 60 + now.minute * 60 * 1000;
    }


    /**
     * Normalizes the chosen time like isPickTimeValid. checkTime marks a time that falls after the
     * relevant close, or one for which takeaway opens later; it decides which closing message the
     * delivery checks return.
     */
    public String isDeliveryTimeValid(int millis, Context context) {
        int yesterdayCloseTime;
        mCalendar = Calendar.getInstance();
        int hoursToMillis = (mCalendar.get(Calendar.HOUR_OF_DAY) * 60 + mCalendar.get(Calendar.MINUTE)) * 60 * 1000;
        mNeedCheckPrevDay = RestaurantUtils.isNeedToCheckPrevDay(this);
        if (mNeedCheckPrevDay && !getOpenTime()[indexPrevDay()].isClosed()) {
            if (millis >= 24 * 60 * 60 * 1000)
                millis = millis - 24 * 60 * 60 * 1000;
        }

        if (!mNeedCheckPrevDay && hoursToMillis > millis) {
            millis = millis + 24 * 60 * 60 * 1000;
        }

        boolean checkTime = false;
        yesterdayCloseTime = getDateByTimeAndType(YESTERDAY_TYPE, false, indexCurrentDay());
        // Today's effective close, by the same rule as todayOpenHourToInMills but using the flag
        // just set.
        int yesterdayOpenHourToInMills = mNeedCheckPrevDay && !getOpenTime()[indexPrevDay()].isClosed() ? getDateByTimeAndType(TODAY_TYPE, false, indexPrevDay()) - 24 * 60 * 60 * 1000 : getDateByTimeAndType(TODAY_TYPE, false, indexCurrentDay());
        if (!mNeedCheckPrevDay && getOpenTime()[indexCurrentDay()].isClosed() && (millis > yesterdayCloseTime)) {
            checkTime = true;
        }
        if (RestaurantUtils.checkIsTakeAwayOpenLater(this, context, millis) || millis > yesterdayOpenHourToInMills) {
            checkTime = true;
        }
        String openCloseRestaurantValidity = checkOpenCloseRestaurant(context, millis);
        if (openCloseRestaurantValidity != null) {
            return openCloseRestaurantValidity;
        }
        // First match wins: a closed restaurant comes before the time checks. Past the last
        // delivery slot, checkTime chooses the rest-close text over the collection or
        // delivery-close text. In prev-day mode the slot, which carries the overnight +24h, is
        // pulled back by 24h before comparing.
        if (getDeliveryTimeFromInt() != getDeliveryTimeToInt()) {
            if (RestaurantUtils.isRestaurantClosed(this, context, millis)) {
                return context.getString(R.string.restaurant_are_closed);
            } else if (!mNeedCheckPrevDay && millis > todayPossibleDeliveryTime() && checkTime) {
                return context.getString(R.string.new_order_dialog_delivery_rest_close);
            } else if (mNeedCheckPrevDay && millis > yesterdayDeliveryTimeToMillis() && checkTime) {
                return context.getString(R.string.new_order_dialog_delivery_rest_close);
            } else if (!mNeedCheckPrevDay && millis > todayPossibleDeliveryTime()) {
                return RestaurantUtils.getErrorMsgIfCollectionUnavailable(this, context);
            } else if (mNeedCheckPrevDay && millis > todayPossibleDeliveryTime() - 24 * 60 * 60 * 1000) {
                return context.getString(R.string.new_order_dialog_delivery_close);
            }
        }
        return null;
    }

    // open/close time of the day selected by type, shifted in whole days relative to the given day
    private int getDateByTimeAndType(int type, boolean from, int dayNow) {
        // Example: for a previous day open 10:00–22:00, YESTERDAY_TYPE with from false gives
        // 79,200,000 − 86,400,000 = −7,200,000. An overnight 18:00–02:00 stays at 7,200,000
        // because that close already lies on dayNow's timeline.
        int intTypeDay = getOpenTypeIntDay(type, dayNow);
        OpenTime openTime = getOpenTime()[intTypeDay];
        int openHourFrom = openTime.getOpenHourFrom();
        int openHourTo = openTime.getOpenHourTo();
        int resultTime = from ? openHourFrom : openHourTo;
        if (type == YESTERDAY_TYPE) {
            // A closed previous day is moved back two days, so any time on dayNow compares as
            // after it.
            if (openTime.isClosed()) {
                resultTime = resultTime - 24 * 60 * 60 * 1000;
                resultTime = resultTime - 24 * 60 * 60 * 1000;
            } else if (openHourTo > openHourFrom)
                resultTime = resultTime - 24 * 60 * 60 * 1000;
        } else if (type == TOMORROW_TYPE) {
            // The next day lies one day ahead; if it is closed, the result moves two days ahead.
            resultTime = resultTime + 24 * 60 * 60 * 1000;
            if (!openTime.isClosed()) {
                return resultTime;
            }
            resultTime = resultTime + 24 * 60 * 60 * 1000;
        } else if (type == TODAY_TYPE && !from && openHourTo <= openHourFrom) {
            // A close at or before opening crosses midnight and gets +24h; TODAY_TYPE never shifts
            // opening times.
            resultTime = resultTime + 24 * 60 * 60 * 1000;
        }
        return resultTime;
    }

    /**
     * Steps one day around the Monday-first week; any other type returns dayNow.
     */
    private int getOpenTypeIntDay(int type, int dayNow) {
        int intTypeDay = dayNow;
        switch (type) {
            case YESTERDAY_TYPE:
                intTypeDay = dayNow == 0 ? 6 : dayNow - 1;
                break;
            case TODAY_TYPE:
                intTypeDay = dayNow;
                break;
            case TOMORROW_TYPE:
                intTypeDay = dayNow == 6 ? 0 : dayNow + 1;
                break;
        }
        return intTypeDay;
    }

    /**
     * Earliest accepted time: now plus the delivery or takeaway minutes, raised to the opening or
     * delivery start plus those minutes when now is earlier. Example: now 08:00, opening 10:00, 20
     * takeaway minutes give 37,200,000 (10:20).
     */
    public int getMinimumTime(boolean isDeliver, boolean isScheduled) {
        Time now = new Time();
        now.setToNow();
        int minutesInt = now.hour * 1000 * 60 * 60 + now.minute * 60 * 1000;

        // Above 86,400,000 means yesterday closes after midnight. With a 02:00 close (93,600,000)
        // and now 01:30 (5,400,000 < 7,200,000) the shared flag is set; this method only sets it,
        // never clears it.
        int yesterdayCloseTime = getDateByTimeAndType(TODAY_TYPE, false, indexPrevDay());
        if (yesterdayCloseTime > 86400000 && minutesInt < yesterdayCloseTime - 86400000) {
            mNeedCheckPrevDay = true;
        }

        mCalendar = Calendar.getInstance();

        int minimumTime = (isDeliver ? getDeliveryTime() : getTakeAwayTime()) * MIN_IN_MILS + minutesInt;

        // In prev-day mode the opening-time floors are skipped, leaving now plus the preparation
        // minutes.
        if (!mNeedCheckPrevDay) {
            if (!isDeliver && minutesInt < todayOpenHoursFromInMills())
                minimumTime = todayOpenHoursFromInMills() + getTakeAwayTime() * MIN_IN_MILS;
            if (isDeliver && minutesInt < getDeliveryTimeFromInt()) {
                minimumTime = getDeliveryTimeFromInt() + getDeliveryTime() * MIN_IN_MILS;
            }
        }

        return minimumTime;

    }


    /**
     * Delivery window bounds, parsed on every call.
     */
    public int getDeliveryTimeFromInt() {
        return Util.parseTime(mDeliveryTimeFromS);
    }

    public int getDeliveryTimeToInt() {
        return Util.parseTime(mDeliveryTimeToS);

    }

    /**
     * Maps the three codes to display symbols; any other value, including a symbol already sent by
     * the server, is returned unchanged.
     */
    public String getCurrency() {
        switch (mCurrency) {
            case "DKK":
                return "kr.";
            case "EUR":
                return "€";
            case "GBP":
                return "£";
        }
        return mCurrency;
    }

    /**
     * Only the pound sign is turned back into its code; every other value passes through.
     */
    public String getISOCurrencyCode() {
        if ("£".equals(mCurrency)) {
            return "GBP";
        } else {
            return mCurrency;
        }
    }


    public boolean isNeedCheckPrevDay() {
        return mNeedCheckPrevDay;
    }

    /**
     * Wraps each server discount string in a DiscountMassageBean on each call; returns null when
     * the array is null or empty, or when parsing throws.
     */
    public ArrayList<DiscountMassageBean> getDiscountMassages() {
        try {
            return parseDiscountMassage(mDiscountMassages);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public ArrayList<SpecialOffer> getSpecialOffers() {
        return specialOffers;
    }

    public void setSpecialOffers(ArrayList<SpecialOffer> specialOffers) {
        this.specialOffers = specialOffers;
    }

    @Nullable
    private ArrayList<DiscountMassageBean> parseDiscountMassage(String[] discountMassages) {
        ArrayList<DiscountMassageBean> discountMassage;
        if (discountMassages != null && discountMassages.length != 0) {
            discountMassage = new ArrayList<>();
            for (String discountMassagesItem : discountMassages) {
                DiscountMassageBean discountMassageBean = new DiscountMassageBean();
                discountMassageBean.setDiscountMassage(discountMassagesItem);
                discountMassage.add(discountMassageBean);
            }
        } else return null;
        return discountMassage;
    }


    public int getDeliveryPriceModeId() {
        return deliveryPriceModeId;
    }

    public void setDeliveryPriceModeId(int deliveryPriceModeId) {
        this.deliveryPriceModeId = deliveryPriceModeId;
    }

    public double getDeliveryZoneMinAmount() {
        return deliveryZoneMinAmount;
    }

    public void setDeliveryZoneMinAmount(double deliveryZoneMinAmount) {
        this.deliveryZoneMinAmount = deliveryZoneMinAmount;
    }

    @Expose
    @SerializedName("restaurantId")
    private long mId;

    @Expose
    @SerializedName("name")
    private String mName;

    @Expose
    @SerializedName("address")
    private String mAddress;

    @Expose
    @SerializedName("phone")
    private String mPhone;

    @Expose
    @SerializedName("latitude")
    private double mLatitude;
    @Expose
    @SerializedName("longitude")
    private double mLongitude;


    @Expose
    @SerializedName("country")
    private CountryBean mCountry;

    @Expose
    @SerializedName("deliveryFee")
    private double mDeliveryFee;

    @Expose
    @SerializedName("freeDeliveryAmount")
    private double mFreeDeliveryAmount;

    @Expose
    @SerializedName("deliveryMinAmount")
    private double mDeliveryMinAmount;

    @Expose
    @SerializedName("logoPath")
    private String mLogoPath;

    @Expose
    @SerializedName("openHoursFrom")
    private String openHoursFrom;

    @Expose
    @SerializedName("openHoursTo")
    private String openHoursTo;

    @Expose
    @SerializedName("currency")
    private String mCurrency;

    @Expose
    @SerializedName("deliveryTime")
    private int mDeliveryTime;

    @Expose
    @SerializedName("takeAwayTime")
    private int mTakeAwayTime;


    /**
     * Delivery window as server time strings, read only through getDeliveryTimeFromInt and
     * getDeliveryTimeToInt.
     */
    @Expose
    @SerializedName("deliveryTimeFrom")
    private String mDeliveryTimeFromS;

    @Expose
    @SerializedName("deliveryTimeTo")
    private String mDeliveryTimeToS;

    /**
     * Indexed Monday = 0 to Sunday = 6 without bounds checks, so it must hold seven entries.
     */
    @Expose
    @SerializedName("openTime")
    private OpenTime[] openTime;

    @Expose
    @SerializedName("canCardPayment")
    private boolean canCardPayment;

    @Expose
    @SerializedName("canApplePay")
    private boolean canApplePay;

    @Expose
    @SerializedName("canAndroidPay")
    private boolean canAndroidPay;

    @Expose
    @SerializedName("canPaypal")
    private boolean canPaypal;

    @Expose
    @SerializedName("canMobilePayPayment")
    private boolean canMobilePayPayment;

    @Expose
    @SerializedName("canCashPayment")
    private boolean canCashPayment;

    @Expose
    @SerializedName("canDelivery")
    private boolean mCanDelivery;

    @Expose
    @SerializedName("canTakeaway")
    private boolean mCanTakeaway;

    /**
     * Minutes; nullable so an absent value stays distinct from zero, and getLastDeliveryTime adds
     * one.
     */
    @Expose
    @SerializedName("lastDeliveryTime")
    private Integer lastDeliveryTime;

    @Expose
    @SerializedName("lastTakeAwayTime")
    private Integer lastTakeAwayTime;

    @Expose
    @SerializedName("deliveryTimeTable")
    private ArrayList<DeliveryTimeTableBean> deliveryTimeTable;

    @Expose
    @SerializedName("specialOffers")
    private ArrayList<SpecialOffer> specialOffers;

    private int deliveryPriceModeId;

    private double deliveryZoneMinAmount;
    /**
     * Prev-day mode flag. isPickTimeValid and isDeliveryTimeValid overwrite it from
     * RestaurantUtils, and getMinimumTime can only set it. todayOpenHoursFromInMills and
     * todayOpenHourToInMills read it, so their results follow whichever of these ran last.
     */
    boolean mNeedCheckPrevDay = false;

    @Expose
    @SerializedName("temporaryClosing")
    private TemporaryClosing[] temporaryClosing;

    @Expose
    @SerializedName("deliveryPrices")
    private ArrayList<DeliveryPriceBean> mDeliveryPrices;

    // User determined at runtime
    private double mDistanceToUser = -1;

    @Expose
    @SerializedName("umbrellaColor")
    private int mUmbrellaColor;

    @Expose
    @SerializedName("maxDiscount")
    private int maxDiscount;

    @Expose
    @SerializedName("discountMessage")
    private String[] mDiscountMassages;

    /**
     * Transient, so it is skipped by Java serialization and by Gson's default field handling, and
     * is null after either round trip.
     */
    private transient Bitmap mImage;

    @Expose
    @SerializedName("ownerEmail")
    private String ownerEmail;

    @Expose
    @SerializedName("ownerContact")
    private String ownerContact;

    @Expose
    @SerializedName("zipCode")
    private String zipCode;

    /**
     * Scratch calendar replaced by each time lookup; its weekday is read right after
     * indexCurrentDay refreshes it.
     */
    private Calendar mCalendar;

    private RestaurantDeliveryInfoBean restaurantDeliveryInfoBean;

    /**
     * Compares the raw value with the code DKK, so a value sent as a symbol does not match.
     */
    public boolean isDanishRestaurant() {
        return mCurrency.equals("DKK");
    }

    /**
     * Gson uses this no-argument constructor when one exists, so lists missing from the JSON stay
     * empty instead of null.
     */
    public RestaurantBean() {
        mDeliveryPrices = new ArrayList<>();
        deliveryTimeTable = new ArrayList<>();
        mUmbrellaColor = 0;
        specialOffers = new ArrayList<>();

        restaurantDeliveryInfoBean = null;
    }

    public String getOwnerContact() {
        return ownerContact;
    }

    public String getOwnerEmail() {
        return ownerEmail;
    }

    public RestaurantDeliveryInfoBean getRestaurantDeliveryInfoBean() {
        return restaurantDeliveryInfoBean;
    }

    public void setRestaurantDeliveryInfoBean(RestaurantDeliveryInfoBean restaurantDeliveryInfoBean) {
        this.restaurantDeliveryInfoBean = restaurantDeliveryInfoBean;
    }

}
