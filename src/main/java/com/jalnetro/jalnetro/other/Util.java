package com.jalnetro.jalnetro.other;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.jalnetro.jalnetro.BuildConfig;
import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.beans.RestaurantBean;
import com.jalnetro.jalnetro.beans.response.DeliveryPriceBean;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormatSymbols;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Shared helpers: prices, times of day, dates, text checks, keyboard and dialogs.
 */
public class Util {

    private static final String TAG = Util.class.getSimpleName();

    /**
     * 86,400,000 ms, which fits in an int, so millisTimeToStr can fold times with int arithmetic.
     */
    private static final int DAY_IN_MILLIS = 24 * 60 * 60 * 1000;

    private static final String WEB_START_POINT = "https://foodorders.example/";

    /**
     * Currency units to whole cents, rounded half up on the decimal value: 12.345 gives 1235.
     */
    public static long doubleToCents(double price) {
        // BigDecimal.valueOf starts from the double's shortest decimal text, so 0.29 gives 29.
        // Multiplying the double by 100 and casting would give 28.
        return BigDecimal.valueOf(price).movePointRight(2).setScale(0, RoundingMode.HALF_UP).longValue();
    }

    /**
     * 1250 gives "12.50".
     */
    public static String priceInCentsToString(long cents) {
        // Negative amounts keep their sign: -5 gives "-0.05".
        return BigDecimal.valueOf(cents).movePointLeft(2).toPlainString();
    }

    /**
     * Two decimals with a dot whatever the device language, e.g. "12.50", as payment requests
     * expect.
     */
    public static String priceToString(double price) {
        // Rounding works on the decimal text of the double, so 2.675 gives "2.68". Locale-free, so
        // the separator is always a dot.
        return BigDecimal.valueOf(price).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * The price with two decimals, followed by the current restaurant's currency when one is
     * chosen: "12.50 kr.".
     */
    public static String getFormattedPrice(double price) {
        String formatted = priceToString(price);
        IWaiterApplication application = IWaiterApplication.getInstance();
        // Without an application instance, a chosen restaurant or a currency, the bare number is
        // returned.
        RestaurantBean restaurant = application != null ? application.getRestaurantBean() : null;
        if (restaurant != null && restaurant.getCurrency() != null) {
            return formatted + " " + restaurant.getCurrency();
        }
        return formatted;
    }

    /**
     * "HH:mm" or "HH:mm:ss" to milliseconds since midnight; "17:30" gives 63,000,000. A missing or
     * unreadable time gives 0 (midnight).
     */
    public static int parseTime(String time) {
        if (TextUtils.isEmpty(time)) return 0;
        // A lone hour is accepted: "8" gives 28,800,000. An empty hour, as in ":30", fails parsing
        // and gives 0.
        String[] parts = time.trim().split(":");
        try {
            int hours = Integer.parseInt(parts[0].trim());
            int minutes = parts.length > 1 ? Integer.parseInt(parts[1].trim()) : 0;
            // Fractional seconds are cut, not rounded: "10:00:15.9" counts 15 seconds.
            int seconds = parts.length > 2 ? (int) Double.parseDouble(parts[2].trim()) : 0;
            // Hours past 24 are not capped, so "26:00" stays later than an evening opening time.
            return ((hours * 60 + minutes) * 60 + seconds) * 1000;
        } catch (NumberFormatException e) {
            IWLogs.e(TAG, "Could not parse time " + time);
            return 0;
        }
    }

    /**
     * Milliseconds since midnight to "HH:mm". Times shifted into the next or previous day show
     * their clock time: 26:00 (93,600,000) gives "02:00".
     */
    public static String millisTimeToStr(int millis) {
        // Java's % keeps the sign, so the extra step also folds negatives: -3,600,000 gives
        // 82,800,000, shown as "23:00".
        int inDay = ((millis % DAY_IN_MILLIS) + DAY_IN_MILLIS) % DAY_IN_MILLIS;
        int minutes = inDay / (60 * 1000);
        // Locale.US keeps ASCII digits whatever the device language.
        return String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60);
    }

    /**
     * Server date-times such as "2024-05-01T10:00:00", "2024-05-01T10:00:00.123Z" or
     * "2024-05-01T10:00:00+02:00", or a bare date. Without a zone the time is local. Fractions of
     * a second are dropped. Null when missing or unreadable.
     */
    public static Date parseDate(String date) {
        if (TextUtils.isEmpty(date)) return null;
        // SimpleDateFormat cannot read fractions longer than milliseconds, so all fraction digits
        // are removed first. "10:00:00.123Z" becomes "10:00:00Z", which XXX reads as UTC.
        String value = date.trim().replaceFirst("(T\\d{2}:\\d{2}:\\d{2})\\.\\d+", "$1");
        // Tried in this order, with the most complete pattern first.
        String[] patterns = {"yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd'T'HH:mm", "yyyy-MM-dd"};
        for (String pattern : patterns) {
            ParsePosition position = new ParsePosition(0);
            // SimpleDateFormat is not thread-safe, so a fresh instance per attempt lets this run
            // on any thread.
            Date parsed = new SimpleDateFormat(pattern, Locale.US).parse(value, position);
            // Only a parse that uses the whole text counts. Otherwise a shorter pattern could
            // accept just the start of the value and silently drop the rest.
            if (parsed != null && position.getIndex() == value.length()) {
                return parsed;
            }
        }
        IWLogs.e(TAG, "Could not parse date " + date);
        return null;
    }

    /**
     * Epoch milliseconds of a temporary closing's end, 0 when it has none.
     */
    public static long parseClosingTime(String closedTo) {
        Date date = parseDate(closedTo);
        return date != null ? date.getTime() : 0;
    }

    /**
     * Weekday names in the app's language, Monday first (index 0) and Sunday last (index 6).
     */
    public static List<String> daysOfWeek(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        // getWeekdays is indexed by the Calendar constants (SUNDAY = 1 to SATURDAY = 7) and slot 0
        // is unused, so order maps them Monday first.
        String[] weekdays = DateFormatSymbols.getInstance(locale).getWeekdays();
        List<String> days = new ArrayList<>();
        int[] order = {Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY,
                Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY};
        for (int day : order) {
            String name = weekdays[day];
            // Some languages give lower-case weekday names. Only the first letter is raised, by
            // the locale's own rules, and an empty name is left alone so substring cannot fail.
            days.add(name.isEmpty() ? name : name.substring(0, 1).toUpperCase(locale) + name.substring(1));
        }
        return days;
    }

    /**
     * Null, blank and the text "null" (as some profile fields arrive) all count as empty.
     */
    public static boolean isEmptyProfileString(String value) {
        // Checked after trimming and ignoring case, so " NULL " is empty as well.
        return value == null || value.trim().isEmpty() || "null".equalsIgnoreCase(value.trim());
    }

    /**
     * True while no login token is stored.
     */
    public static boolean isNeedLogin(Context context) {
        return TextUtils.isEmpty(ProfileUtils.getProfileIWaiterToken(context));
    }

    public static boolean isValidEmail(CharSequence email) {
        // Trimmed before matching, so a trailing space left by the keyboard does not reject the
        // address.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email.toString().trim()).matches();
    }

    /**
     * True only in a build made for taking store screenshots (flavour "screengrab"), where the
     * app picks a restaurant and dishes by itself.
     */
    public static boolean isScreenGrab() {
        return "screengrab".equals(BuildConfig.FLAVOR);
    }

    /**
     * Device, Android and app version, sent with each order.
     */
    public static String getDevInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL + "; Android " + Build.VERSION.RELEASE
                + " (API " + Build.VERSION.SDK_INT + "); app " + BuildConfig.VERSION_NAME
                + " (" + BuildConfig.VERSION_CODE + ")";
    }

    /**
     * Postcodes that the chosen restaurant delivers to (its active delivery prices), or the
     * family's restaurants when none is chosen, in their order: e.g. "2200, 2100, 2400".
     */
    public static String getExamplesZipCodes(IWaiterApplication application) {
        // A chosen restaurant wins even when the list is also set.
        List<RestaurantBean> restaurants = application.getRestaurantBean() != null
                ? Collections.singletonList(application.getRestaurantBean()) : application.getRestaurantList();
        // Keeps each postcode once when several restaurants share it, in first-seen order.
        Set<String> zipCodes = new LinkedHashSet<>();
        if (restaurants != null) {
            for (RestaurantBean restaurant : restaurants) {
                for (DeliveryPriceBean price : restaurant.getDeliveryPrices()) {
                    if (price.isActive()) {
                        zipCodes.add(price.getZipCode());
                    }
                }
            }
        }
        // No restaurants or no active prices gives an empty string.
        return TextUtils.join(", ", zipCodes);
    }

    public static String getPrivacyPolicyLink(Context context, String countryCode) {
        return WEB_START_POINT + countryPath(countryCode) + "privacy-policy";
    }

    public static String getTermsAndConditionsLink(Context context, String countryCode) {
        return WEB_START_POINT + countryPath(countryCode) + "terms-and-conditions";
    }

    private static String countryPath(String countryCode) {
        // A null or empty code gives the default pages with no country segment; "DK" gives "dk/".
        return TextUtils.isEmpty(countryCode) ? "" : countryCode.toLowerCase(Locale.US) + "/";
    }

    /**
     * Bolds every occurrence of each word in text, ignoring case: ("Main Street 5", {"main",
     * "5"}) bolds "Main" and "5".
     */
    public static SpannableStringBuilder makeSectionOfTextBold(String text, String[] words) {
        String source = text != null ? text : "";
        SpannableStringBuilder builder = new SpannableStringBuilder(source);
        // Matching runs on lower-cased copies, and the offsets found are applied to the original
        // text.
        String lowerText = source.toLowerCase(Locale.getDefault());
        for (String word : words) {
            if (word == null || word.trim().isEmpty()) continue;
            String lowerWord = word.trim().toLowerCase(Locale.getDefault());
            int start = lowerText.indexOf(lowerWord);
            while (start >= 0) {
                builder.setSpan(new StyleSpan(Typeface.BOLD), start, start + lowerWord.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The search resumes after each match, so hits don't overlap: "aa" in "aaa" bolds
                // only the first two letters.
                start = lowerText.indexOf(lowerWord, start + lowerWord.length());
            }
        }
        return builder;
    }

    public static void hideKeyboard(Activity activity, View view) {
        // An explicit view wins, else the activity's focused view. With neither there is no window
        // token to close.
        View target = view != null ? view : activity != null ? activity.getCurrentFocus() : null;
        if (target == null) return;
        InputMethodManager imm = (InputMethodManager) target.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
        }
    }

    public static void showKeyboardAndFocusOnView(Activity activity, View view) {
        if (activity == null || view == null) return;
        // showSoftInput acts on the focused view, so focus comes first.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * A dialog with an optional title and up to two buttons; a button whose text is null is left
     * out.
     */
    public static void showDialog(String title, String message, Activity activity,
                                  DialogInterface.OnClickListener positiveListener, String positiveText,
                                  DialogInterface.OnClickListener negativeListener, String negativeText) {
        // A dialog needs a live window, so nothing is shown for a finishing activity.
        if (activity == null || activity.isFinishing()) return;
        buildDialog(title, message, activity, positiveListener, positiveText, negativeListener, negativeText).show();
    }

    /**
     * Like showDialog, with the confirming (removing) button in red.
     */
    public static void showDialogForRemoveCard(String title, String message, Activity activity,
                                               DialogInterface.OnClickListener positiveListener, String positiveText,
                                               DialogInterface.OnClickListener negativeListener, String negativeText) {
        if (activity == null || activity.isFinishing()) return;
        // AlertDialog creates its buttons only on show(), so colouring must follow it.
        AlertDialog dialog = buildDialog(title, message, activity, positiveListener, positiveText, negativeListener, negativeText).show();
        colorButton(dialog.getButton(DialogInterface.BUTTON_POSITIVE), ContextCompat.getColor(activity, R.color.iwaiter_closed_red));
    }

    /**
     * Like showDialog, with both buttons in buttonColor (the family's colour).
     */
    public static void showWarningDialog(String title, String message, Context context,
                                         DialogInterface.OnClickListener positiveListener, String positiveText,
                                         DialogInterface.OnClickListener negativeListener, String negativeText,
                                         int buttonColor) {
        if (context == null) return;
        AlertDialog dialog = buildDialog(title, message, context, positiveListener, positiveText, negativeListener, negativeText).show();
        // colorButton skips a button whose text was null and so was never added.
        colorButton(dialog.getButton(DialogInterface.BUTTON_POSITIVE), buttonColor);
        colorButton(dialog.getButton(DialogInterface.BUTTON_NEGATIVE), buttonColor);
    }

    /**
     * The "where do we deliver" dialog; its message (the postcode list) scrolls when long.
     */
    public static void buildDialogWhereDoWeDeliver(String title, String message, Context context,
                                                   DialogInterface.OnClickListener positiveListener, String positiveText,
                                                   DialogInterface.OnClickListener negativeListener, String negativeText) {
        if (context == null) return;
        buildDialog(title, message, context, positiveListener, positiveText, negativeListener, negativeText).show();
    }

    private static AlertDialog.Builder buildDialog(String title, String message, Context context,
                                                   DialogInterface.OnClickListener positiveListener, String positiveText,
                                                   DialogInterface.OnClickListener negativeListener, String negativeText) {
        // The message is always set; the title and each button only when given.
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message);
        if (title != null) builder.setTitle(title);
        if (positiveText != null) builder.setPositiveButton(positiveText, positiveListener);
        if (negativeText != null) builder.setNegativeButton(negativeText, negativeListener);
        return builder;
    }

    private static void colorButton(Button button, int color) {
        if (button != null) button.setTextColor(color);
    }
}
