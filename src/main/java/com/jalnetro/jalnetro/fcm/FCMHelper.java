/*
 * Keeps the stored push token, and the app version it was saved under, in Settings, and fetches a
 * new token. checkFCMRegistration treats a missing token, or one saved under another versionCode,
 * as no registration and then clears the sent flag. register requests the current instance token
 * asynchronously. On success it saves the token together with the current versionCode, which is
 * what later lets checkFCMRegistration accept it.
 */
package com.jalnetro.jalnetro.fcm;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.Settings;

public class FCMHelper {

    private static final String TAG = "FCMHelper";

    private final Context mContext;
    private final Settings mSettings;

    public FCMHelper(Context context){
        mContext = context;
        mSettings = new Settings(mContext);
    }

    /**
     * Only clears the sent flag; it does not call register itself.
     */
    public void checkFCMRegistration() {
        if (TextUtils.isEmpty(getRegistrationId())) {
            mSettings.setFCMRegistrationIDSended(false);
        }
    }

    private String getRegistrationId() {
        String registrationId = mSettings.getFCMRegistrationID();
        if (TextUtils.isEmpty(registrationId)) {
            IWLogs.i(TAG, "Registration not found.");
            return null;
        }
        // A registration stored by another app version is treated as missing.
        int registeredVersion = mSettings.getFCMRegistrationAppVersion();
        if (registeredVersion != getAppVersion()) {
            IWLogs.i(TAG, "App version changed.");
            return null;
        }
        return registrationId;
    }


    /**
     * Falls back to 0 when the package can't be found, and in that case a stored version of 0
     * would count as current.
     */
    private int getAppVersion() {
        try {
            return mContext.getPackageManager().getPackageInfo(
                    mContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Only onSuccess saves anything, so a failed task leaves Settings unchanged. The catch covers
     * only errors thrown while starting the request.
     */
    void register() {
        try {
            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                @Override
                public void onSuccess(InstanceIdResult instanceIdResult) {
                    String token = instanceIdResult.getToken();
                    mSettings.setFCMRegistrationID(token);
                    mSettings.setFCMRegistrationAppVersion(getAppVersion());
                    IWLogs.i(TAG, "Device registered in GCM");
                }
            });
        } catch (Exception e) {
            IWLogs.e(TAG, "Could register GCM: " + e.getMessage());
            e.printStackTrace();
        }
    }
}
