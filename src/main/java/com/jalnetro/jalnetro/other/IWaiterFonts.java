/*
 * Loads the regular, medium and bold Roboto faces from the app's assets once, on the first get,
 * and hands out those same Typeface objects afterwards. getMediumTypeface is a static shortcut
 * through get for callers that hold only a Context.
 */
package com.jalnetro.jalnetro.other;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The app's typefaces, loaded once from assets/fonts and shared.
 */
public class IWaiterFonts {

    private static IWaiterFonts sInstance;

    private final Typeface mRobotoRegular;
    private final Typeface mRobotoMedium;
    private final Typeface mRobotoBold;

    /**
     * If an asset file is missing, createFromAsset throws here and sInstance stays null, so the
     * next get tries to load all three again.
     */
    private IWaiterFonts(Context context) {
        mRobotoRegular = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
        mRobotoMedium = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
        mRobotoBold = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Bold.ttf");
    }

    public static synchronized IWaiterFonts get(Context context) {
        if (sInstance == null) {
            sInstance = new IWaiterFonts(context.getApplicationContext());
        }
        return sInstance;
    }

    public static Typeface getMediumTypeface(Context context) {
        return get(context).getRobotoMedium();
    }

    public Typeface getRobotoRegular() {
        return mRobotoRegular;
    }

    public Typeface getRobotoMedium() {
        return mRobotoMedium;
    }

    public Typeface getRobotoBold() {
        return mRobotoBold;
    }
}
