package com.jalnetro.jalnetro.other;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.jalnetro.jalnetro.beans.response.UserAddressesBean;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * The addresses and postcodes the user picked before, most recent first, without duplicates and
 * at most MAX_HISTORY_SIZE of each. They are kept as JSON in a private preferences file.
 */
public class DeliveryHistoryHelper {

    private static final String TAG = DeliveryHistoryHelper.class.getSimpleName();

    private static final String HISTORY_SHARED_PREFERENCE_NAME = "delivery_history";
    private static final String ADDRESSES_KEY = "addresses";
    private static final String POSTCODES_KEY = "postcodes";

    /**
     * Longer lists are cut from the end, so the oldest entries go first.
     */
    static final int MAX_HISTORY_SIZE = 5;

    private static final Gson GSON = new Gson();

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(HISTORY_SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static ArrayList<UserAddressesBean> getAddresses(Context context) {
        return read(context, ADDRESSES_KEY, new TypeToken<ArrayList<UserAddressesBean>>() {
        }.getType());
    }

    public static ArrayList<String> getPostcodes(Context context) {
        return read(context, POSTCODES_KEY, new TypeToken<ArrayList<String>>() {
        }.getType());
    }

    /**
     * Puts selected, when given, at the top of history (dropping an older entry for the same
     * place) and stores the list. history is changed in place.
     */
    public static void saveAddresses(Context context, ArrayList<UserAddressesBean> history, UserAddressesBean selected) {
        // With no selection, the stored list is only trimmed and written again.
        if (selected != null) {
            Iterator<UserAddressesBean> iterator = history.iterator();
            while (iterator.hasNext()) {
                // Null entries also match and are removed.
                if (isSameAddress(iterator.next(), selected)) {
                    iterator.remove();
                }
            }
            // Added after the removal, so the new entry is always first and appears only once.
            history.add(0, selected);
        }
        trim(history);
        // apply writes in the background. An immediate read still sees the new list.
        getSharedPreferences(context).edit().putString(ADDRESSES_KEY, GSON.toJson(history)).apply();
    }

    /**
     * Same as saveAddresses for postcodes; " sw1a 1aa" and "SW1A 1AA" count as the same postcode.
     */
    public static void savePostcodes(Context context, ArrayList<String> history, String selected) {
        // A null, empty or blank postcode is not added.
        if (!TextUtils.isEmpty(selected) && !TextUtils.isEmpty(selected.trim())) {
            // Stored trimmed, with the case it was typed in, so the latest spelling replaces older
            // ones.
            String postcode = selected.trim();
            Iterator<String> iterator = history.iterator();
            while (iterator.hasNext()) {
                String old = iterator.next();
                if (old == null || old.trim().equalsIgnoreCase(postcode)) {
                    iterator.remove();
                }
            }
            history.add(0, postcode);
        }
        trim(history);
        getSharedPreferences(context).edit().putString(POSTCODES_KEY, GSON.toJson(history)).apply();
    }

    private static boolean isSameAddress(UserAddressesBean first, UserAddressesBean second) {
        // A null stored entry always matches and so is dropped.
        if (first == null) return true;
        // Either the same placeId or the same description is enough. An entry without a placeId is
        // compared by description alone.
        if (first.getPlaceId() != null && first.getPlaceId().equals(second.getPlaceId())) return true;
        return first.getDescription() != null && first.getDescription().equals(second.getDescription());
    }

    private static void trim(ArrayList<?> history) {
        while (history.size() > MAX_HISTORY_SIZE) {
            history.remove(history.size() - 1);
        }
    }

    /**
     * A missing or unreadable entry gives an empty list.
     */
    private static <T> ArrayList<T> read(Context context, String key, Type type) {
        String json = getSharedPreferences(context).getString(key, null);
        // A key that was never written gives an empty list.
        if (json == null) return new ArrayList<>();
        try {
            ArrayList<T> list = GSON.fromJson(json, type);
            // Stored JSON "null" parses to null and also gives an empty list.
            return list != null ? list : new ArrayList<T>();
        } catch (JsonParseException e) {
            IWLogs.e(TAG, "Could not read delivery history: " + e.getMessage());
            return new ArrayList<>();
        }
    }
}
