/*
 * Keeps the signed-in or guest user's profile in one private SharedPreferences file: contact
 * details, an auth token, a card token, three contact opt-in flags and a first-launch flag.
 * Getters read single keys with defaults of "" or false (true for the first-launch flag), so
 * callers never get null strings. Writers pass strings through getFormattedString, which turns
 * null or empty into "", and commit with apply(), so in-memory values change at once while the
 * disk write runs in the background. The whole-user writers batch their keys into one editor and
 * also copy name, phone, address and sometimes email and token to Firebase Analytics.
 */
package com.jalnetro.jalnetro.other;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.jalnetro.jalnetro.beans.OptInOptionBean;
import com.jalnetro.jalnetro.beans.UserInfoBean;

import org.jetbrains.annotations.Contract;

public class ProfileUtils {

    private static final String PROFILE_IWAITER_CC_NUMBER_KEY = "IWaiterCreditCardNumber";

    private static final String PROFILE_IWAITER_TOKEN_KEY = "IWaiterToken";

    private static final String PROFILE_FLOOR_KEY = "floor";
    public static final String PROFILE_ADDRESS_KEY = "address";
    private static final String PROFILE_POSTCODE_KEY = "postcode";
    public static final String PROFILE_PHONE_KEY = "phone";

    public static final String PROFILE_NAME_KEY = "name";

    private static final String PROFILE_EMAIL_KEY = "email";

    private static final String PROFILE_BY_SMS_KEY = "bySms";

    private static final String PROFILE_BY_EMAIL_KEY = "byEmail";

    private static final String PROFILE_BY_PUSH_KEY = "byPush";

    private static final String PROFILE_DO_NOT_WISH_TO_BE_CONTACTED = "DoNotWishToBeContacted";

    private static final String IS_FIRST_TIME_OPEN = "IsFirstTimeOpen";

    /**
     * Public so other code can open the same file; every key in this class lives in it, and
     * deleteUserData clears all of them at once.
     */
    public static final String PROFILE_SHARED_PREFERENCE_NAME = "profile_settings";

    /**
     * Context.getSharedPreferences returns a cached instance per file name, so calling this on
     * every read and write does not reload the file.
     */
    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(PROFILE_SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    @Contract("_ -> !null")
    public static String getProfileName(Context context) {
        return getSharedPreferences(context).getString(PROFILE_NAME_KEY, "");
    }

    @Contract("_ -> !null")
    public static String getProfileEmail(Context context) {
        return getSharedPreferences(context).getString(PROFILE_EMAIL_KEY, "");
    }

    @Contract("_ -> !null")
    public static String getProfileAddress(Context context) {
        return getSharedPreferences(context).getString(PROFILE_ADDRESS_KEY, "");
    }

    @Contract("_ -> !null")
    public static String getProfileFloor(Context context) {
        return getSharedPreferences(context).getString(PROFILE_FLOOR_KEY, "");
    }

    @Contract("_ -> !null")
    public static String getProfilePhone(Context context) {
        return getSharedPreferences(context).getString(PROFILE_PHONE_KEY, "");
    }

    @Contract("_ -> !null")
    public static String getProfilePostcode(Context context) {
        return getSharedPreferences(context).getString(PROFILE_POSTCODE_KEY, "");
    }

    @Contract("_ -> !null")
    public static String getProfileIWaiterToken(Context context) {
        return getSharedPreferences(context).getString(PROFILE_IWAITER_TOKEN_KEY, "");
    }

    @Contract("_ -> !null")
    public static String getProfileIWaiterCCNumber(Context context) {
        return getSharedPreferences(context).getString(PROFILE_IWAITER_CC_NUMBER_KEY, "");
    }

    /**
     * The three opt-in flags default to false, so a new or cleared store reads as opted out of
     * every channel.
     */
    public static boolean isWishToBeContactedBySMS(Context context) {
        return getSharedPreferences(context).getBoolean(PROFILE_BY_SMS_KEY, false);
    }

    public static boolean isWishToBeContactedByEmail(Context context) {
        return getSharedPreferences(context).getBoolean(PROFILE_BY_EMAIL_KEY, false);
    }

    public static boolean isWishToBeContactedByPush(Context context) {
        return getSharedPreferences(context).getBoolean(PROFILE_BY_PUSH_KEY, false);
    }

    /**
     * Defaults to true until setIsFirstTimeOpen(context, false) is stored; because deleteUserData
     * clears the whole file, this reads true again after any clear, including the one inside
     * saveGuestUser.
     */
    public static boolean isFirstTimeAppOpen(Context context) {
        return getSharedPreferences(context).getBoolean(IS_FIRST_TIME_OPEN, true);
    }

    public static void setIsFirstTimeOpen(Context context, boolean isFirstTimeOpen) {
        getSharedPreferences(context).edit().putBoolean(IS_FIRST_TIME_OPEN, isFirstTimeOpen).apply();
    }

    /**
     * Compares each argument with the stored value and saves only those that differ, each with its
     * own apply(); returns true if at least one was written. A missing key reads as "", so passing
     * "" matches it, but null never equals "": with stored phone "123", passing "123" and a null
     * address writes address as "" and returns true, and the same null call returns true every
     * time.
     */
    public static boolean needUpdateData(Context context, String phone, String address, String postcode, String floor) {
        boolean isNeedUpdate = false;
        if (!getProfilePhone(context).equals(phone)) {
            saveProfilePhone(context, phone);
            isNeedUpdate = true;
        }

        if (!getProfileAddress(context).equals(address)) {
            saveProfileAddress(context, address);
            isNeedUpdate = true;
        }

        if (!getProfilePostcode(context).equals(postcode)) {
            saveProfilePostcode(context, postcode);
            isNeedUpdate = true;
        }
        if (!getProfileFloor(context).equals(floor)) {
            saveProfileFloor(context, floor);
            isNeedUpdate = true;
        }
        return isNeedUpdate;
    }

    /**
     * Stores the account from a login response in one batch. Email and token go in unformatted; in
     * Android SharedPreferences a null put removes the key, so the getters then return "". If
     * getOptInOptions() is null the three channel flags keep their earlier values instead of
     * resetting. Firebase user properties and the user id are set only when setUserProperties is
     * true, and from the raw values, not the normalized ones.
     */
    public static void saveUserByUserLogin2Response(Context context, UserInfoBean userInfoBean, boolean signIn, boolean setUserProperties) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        final String token = userInfoBean.getToken();
        final String email = userInfoBean.getEmail();
        final String name = userInfoBean.getName();
        final String phone = userInfoBean.getPhone();
        final String address = userInfoBean.getAddress();
        editor.putString(PROFILE_EMAIL_KEY, email);
        editor.putString(PROFILE_IWAITER_TOKEN_KEY, token);
        editor.putString(PROFILE_NAME_KEY, getFormattedString(name));
        editor.putString(PROFILE_ADDRESS_KEY, getFormattedString(address));
        editor.putString(PROFILE_FLOOR_KEY, getFormattedString(userInfoBean.getFloor()));
        editor.putString(PROFILE_PHONE_KEY, getFormattedString(phone));
        editor.putString(PROFILE_POSTCODE_KEY, getFormattedString(userInfoBean.getZipCode()));
        if (userInfoBean.getOptInOptions() != null) {
            editor.putBoolean(PROFILE_BY_SMS_KEY, userInfoBean.getOptInOptions().getSms());
            editor.putBoolean(PROFILE_BY_EMAIL_KEY, userInfoBean.getOptInOptions().getEmail());
            editor.putBoolean(PROFILE_BY_PUSH_KEY, userInfoBean.getOptInOptions().getMarketingPush());
        }
        editor.putBoolean(PROFILE_DO_NOT_WISH_TO_BE_CONTACTED, userInfoBean.getOptIn());
        editor.apply();

        if (setUserProperties) {
            FirebaseAnalytics.getInstance(context).setUserProperty("Email", email);
            FirebaseAnalytics.getInstance(context).setUserProperty("Name", name);
            FirebaseAnalytics.getInstance(context).setUserProperty("Phone", phone);
            FirebaseAnalytics.getInstance(context).setUserProperty("Address", address);
            FirebaseAnalytics.getInstance(context).setUserId(token);
        }
    }

    /**
     * Updates the editable profile fields without touching email, token, card token or the
     * first-launch flag; a null optInOptionBean leaves the stored channel flags as they were.
     * Firebase always receives name, phone and address, unformatted.
     */
    public static void saveUser(Context context, String name, String address, String floor, String phone, String postcode, OptInOptionBean optInOptionBean) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString(PROFILE_NAME_KEY, getFormattedString(name));
        editor.putString(PROFILE_ADDRESS_KEY, getFormattedString(address));
        editor.putString(PROFILE_FLOOR_KEY, getFormattedString(floor));
        editor.putString(PROFILE_PHONE_KEY, getFormattedString(phone));
        editor.putString(PROFILE_POSTCODE_KEY, getFormattedString(postcode));
        if (optInOptionBean != null) {
            editor.putBoolean(PROFILE_BY_SMS_KEY, optInOptionBean.getSms());
            editor.putBoolean(PROFILE_BY_EMAIL_KEY, optInOptionBean.getEmail());
            editor.putBoolean(PROFILE_BY_PUSH_KEY, optInOptionBean.getMarketingPush());
        }
        editor.apply();

        FirebaseAnalytics.getInstance(context).setUserProperty("Name", name);
        FirebaseAnalytics.getInstance(context).setUserProperty("Phone", phone);
        FirebaseAnalytics.getInstance(context).setUserProperty("Address", address);
    }

    /**
     * Writes the same fields as the login writer except the token, and here email is normalized to
     * "" when empty; Firebase properties are always set, but the Firebase user id is not.
     */
    public static void saveUser(Context context, UserInfoBean userInfoBean) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        final String name = userInfoBean.getName();
        final String phone = userInfoBean.getPhone();
        final String address = userInfoBean.getAddress();
        final String email = userInfoBean.getEmail();
        editor.putString(PROFILE_EMAIL_KEY, getFormattedString(email));
        editor.putString(PROFILE_NAME_KEY, getFormattedString(name));
        editor.putString(PROFILE_ADDRESS_KEY, getFormattedString(address));
        editor.putString(PROFILE_FLOOR_KEY, getFormattedString(userInfoBean.getFloor()));
        editor.putString(PROFILE_PHONE_KEY, getFormattedString(phone));
        editor.putString(PROFILE_POSTCODE_KEY, getFormattedString(userInfoBean.getZipCode()));

        if (userInfoBean.getOptInOptions() != null) {
            editor.putBoolean(PROFILE_BY_SMS_KEY, userInfoBean.getOptInOptions().getSms());
            editor.putBoolean(PROFILE_BY_EMAIL_KEY, userInfoBean.getOptInOptions().getEmail());
            editor.putBoolean(PROFILE_BY_PUSH_KEY, userInfoBean.getOptInOptions().getMarketingPush());
        }
        editor.putBoolean(PROFILE_DO_NOT_WISH_TO_BE_CONTACTED, userInfoBean.getOptIn());
        editor.apply();

        FirebaseAnalytics.getInstance(context).setUserProperty("Email", email);
        FirebaseAnalytics.getInstance(context).setUserProperty("Name", name);
        FirebaseAnalytics.getInstance(context).setUserProperty("Phone", phone);
        FirebaseAnalytics.getInstance(context).setUserProperty("Address", address);
    }

    /**
     * Wipes the whole file first, so anything the bean does not supply stays absent: the opt-in
     * flags read false, the card token reads "" and isFirstTimeAppOpen reads true again. The clear
     * is applied before the second editor is made, and both apply() calls update the same
     * in-memory map in order, so the new values land on top of the cleared file. The token is
     * stored raw and also set as the Firebase user id.
     */
    public static void saveGuestUser(Context context, UserInfoBean userInfoBean) {
        deleteUserData(context);

        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        final String token = userInfoBean.getToken();
        final String name = userInfoBean.getName();
        final String phone = userInfoBean.getPhone();
        final String address = userInfoBean.getAddress();
        final String floor = userInfoBean.getFloor();
        final String email = userInfoBean.getEmail();
        editor.putString(PROFILE_EMAIL_KEY, getFormattedString(email));
        editor.putString(PROFILE_IWAITER_TOKEN_KEY, token);
        editor.putString(PROFILE_NAME_KEY, getFormattedString(name));
        editor.putString(PROFILE_ADDRESS_KEY, getFormattedString(address));
        editor.putString(PROFILE_FLOOR_KEY, getFormattedString(floor));
        editor.putString(PROFILE_PHONE_KEY, getFormattedString(phone));
        editor.putString(PROFILE_POSTCODE_KEY, getFormattedString(userInfoBean.getZipCode()));
        editor.apply();

        FirebaseAnalytics.getInstance(context).setUserProperty("Email", email);
        FirebaseAnalytics.getInstance(context).setUserProperty("Name", name);
        FirebaseAnalytics.getInstance(context).setUserProperty("Phone", phone);
        FirebaseAnalytics.getInstance(context).setUserProperty("Address", address);
        FirebaseAnalytics.getInstance(context).setUserId(token);
    }

    /**
     * Each single-field saver opens its own editor and calls apply(), so calling several in a row,
     * as needUpdateData does, issues one apply per field.
     */
    public static void saveProfileName(Context context, String name) {
        getSharedPreferences(context).edit().putString(PROFILE_NAME_KEY, getFormattedString(name)).apply();
    }

    public static void saveProfilePhone(Context context, String phone) {
        getSharedPreferences(context).edit().putString(PROFILE_PHONE_KEY, getFormattedString(phone)).apply();
    }

    public static void saveProfileAddress(Context context, String address) {
        getSharedPreferences(context).edit().putString(PROFILE_ADDRESS_KEY, getFormattedString(address)).apply();
    }

    /**
     * Private, unlike the other field savers; within this class only needUpdateData calls it.
     */
    private static void saveProfileFloor(Context context, String floor) {
        getSharedPreferences(context).edit().putString(PROFILE_FLOOR_KEY, getFormattedString(floor)).apply();
    }

    public static void saveProfilePostcode(Context context, String postcode) {
        getSharedPreferences(context).edit().putString(PROFILE_POSTCODE_KEY, getFormattedString(postcode)).apply();
    }

    /**
     * Normalizes the token, unlike the whole-user writers, which store it raw.
     */
    public static void saveProfileToken(Context context, String token) {
        getSharedPreferences(context).edit().putString(PROFILE_IWAITER_TOKEN_KEY, getFormattedString(token)).apply();
    }

    /**
     * Stores under the key that getProfileIWaiterCCNumber reads; null or "" is saved as "".
     */
    public static void saveCreditCardToPreferences(Context context, String creditCardNumberToken) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString(PROFILE_IWAITER_CC_NUMBER_KEY, getFormattedString(creditCardNumberToken));
        editor.apply();
    }

    /**
     * clear() drops every key in the file, including the first-launch flag and the channel flags,
     * not only the profile fields.
     */
    public static void deleteUserData(Context context) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.clear();
        editor.apply();
    }

    /**
     * Maps null and "" to "" and returns anything else unchanged, so whitespace such as " " is
     * kept as is.
     */
    private static String getFormattedString(String data) {
        return (TextUtils.isEmpty(data)) ? "" : data;
    }

    /**
     * Builds the bean from the stored flags, passing them in the order SMS, push, email.
     */
    public static OptInOptionBean getOptInData(Context context) {
        return new OptInOptionBean(
                isWishToBeContactedBySMS(context),
                isWishToBeContactedByPush(context),
                isWishToBeContactedByEmail(context)
        );
    }

    /**
     * True only if all three channels are stored as true; with SMS and email on but push off, it
     * returns false.
     */
    public static boolean isUserAlreadyOptedIn(Context context) {
        return isWishToBeContactedByEmail(context) &&
                isWishToBeContactedByPush(context) &&
                isWishToBeContactedBySMS(context);
    }

    /**
     * Unlike saveUser, this dereferences the bean, so it must not be null, and it always
     * overwrites all three flags in one apply().
     */
    public static void saveOptInOptions(Context context, OptInOptionBean optInOption) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putBoolean(PROFILE_BY_SMS_KEY, optInOption.getSms());
        editor.putBoolean(PROFILE_BY_EMAIL_KEY, optInOption.getEmail());
        editor.putBoolean(PROFILE_BY_PUSH_KEY, optInOption.getMarketingPush());
        editor.apply();
    }
}
