package com.jalnetro.jalnetro.other;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App settings kept apart from the profile: the push registration token, the app version it was
 * issued for, and whether it was sent to the server.
 */
public class Settings {

    private static final String SETTINGS_SHARED_PREFERENCE_NAME = "app_settings";

    private static final String FCM_REGISTRATION_ID_KEY = "FCMRegistrationID";
    private static final String FCM_REGISTRATION_APP_VERSION_KEY = "FCMRegistrationAppVersion";
    private static final String FCM_REGISTRATION_ID_SENDED_KEY = "FCMRegistrationIDSended";

    private final SharedPreferences mPreferences;

    public Settings(Context context) {
        mPreferences = context.getSharedPreferences(SETTINGS_SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public String getFCMRegistrationID() {
        // An empty string when no token was stored.
        return mPreferences.getString(FCM_REGISTRATION_ID_KEY, "");
    }

    public void setFCMRegistrationID(String registrationId) {
        // apply() writes to disk in the background, but reads through these preferences see the
        // new value at once.
        mPreferences.edit().putString(FCM_REGISTRATION_ID_KEY, registrationId).apply();
    }

    /**
     * Integer.MIN_VALUE when no token was stored, so it never matches a real version code.
     */
    public int getFCMRegistrationAppVersion() {
        // Compared with the current version code, so a token stored for another version does not
        // match.
        return mPreferences.getInt(FCM_REGISTRATION_APP_VERSION_KEY, Integer.MIN_VALUE);
    }

    public void setFCMRegistrationAppVersion(int appVersion) {
        mPreferences.edit().putInt(FCM_REGISTRATION_APP_VERSION_KEY, appVersion).apply();
    }

    public void setFCMRegistrationIDSended(boolean sended) {
        mPreferences.edit().putBoolean(FCM_REGISTRATION_ID_SENDED_KEY, sended).apply();
    }

    public void clear() {
        // Removes all three values, the sent flag included; the profile is kept elsewhere and is
        // not touched.
        mPreferences.edit().clear().apply();
    }
}
