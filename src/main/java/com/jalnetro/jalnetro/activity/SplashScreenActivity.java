/*
 * Shows a splash screen while it fetches the app customization for the family id. It stores the
 * result on the application object and applies a background image or gradient, then a logo. The
 * error callback and every branch after a bean arrives end in goToMainActivity, which waits two
 * seconds before opening MainActivity and finishing. A completion with no value leaves the splash
 * in place. The network subscription and the delay timer are both cancelled in onDestroy.
 */
package com.jalnetro.jalnetro.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.beans.response.AppCustomizationBean;
import com.jalnetro.jalnetro.fcm.FCMHelper;
import com.jalnetro.jalnetro.network.NetworkService;
import com.jalnetro.jalnetro.other.AppCustomizationUtils;
import com.jalnetro.jalnetro.other.IWaiterApplication;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class SplashScreenActivity extends AppCompatActivity {

    @BindView(R.id.parent_rl)
    RelativeLayout parentRl;
    @BindView(com.jalnetro.jalnetro.R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.family_logo)
    ImageView familyLogo;

    /**
     * Holds the customization request. It is cleared in onDestroy so its callbacks stop once the
     * activity is gone.
     */
    private CompositeSubscription subscription;
    /**
     * Kept in a field only so onDestroy can cancel a pending switch to MainActivity.
     */
    private CountDownTimer goToMainTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        subscription = new CompositeSubscription();
        FCMHelper fcmHelper = new FCMHelper(this);
        fcmHelper.checkFCMRegistration();
        setContentView(R.layout.splash_screen_layout);
        // Must follow setContentView so the annotated views exist before progressBar is used.
        ButterKnife.bind(this);
        progressBar.setVisibility(View.VISIBLE);
        // The request runs on an IO thread, and results come back on the main thread because every
        // callback touches views.
        subscription.add(NetworkService.getInstance(getApplicationContext())
                .getAppCustomatization(getString(R.string.family_id))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<AppCustomizationBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the app still proceeds, without storing any customization.
                        progressBar.setVisibility(View.GONE);
                        goToMainActivity();
                    }

                    @Override
                    public void onNext(AppCustomizationBean appCustomizationBean) {
                        // Stored on the application before it is applied, so MainActivity can read
                        // the same bean when it builds its toolbar and drawer.
                        getIWApplication().setAppCustomizationBean(appCustomizationBean);
                        implementCustomization(appCustomizationBean);
                    }
                }));


    }

    private void implementCustomization(AppCustomizationBean appCustomizationBean) {
        if (appCustomizationBean != null) {
            progressBar.setVisibility(View.VISIBLE);
            implementBackground(appCustomizationBean);
        } else {
            goToMainActivity();
        }
    }

    private void implementLogo(AppCustomizationBean appCustomizationBean) {
        // The logo view is shown before loading. If loading fails, setupDefaultLogo puts the
        // launcher icon in its place, so either way the app proceeds.
        familyLogo.setVisibility(View.VISIBLE);
        if (appCustomizationBean.getHomeScreenLogo() != null) {
            progressBar.setVisibility(View.VISIBLE);
            Picasso.get().load(appCustomizationBean.getHomeScreenLogo()).into(familyLogo, new Callback() {
                @Override
                public void onSuccess() {
                    progressBar.setVisibility(View.GONE);
                    goToMainActivity();
                }

                @Override
                public void onError(Exception e) {
                    setupDefaultLogo();
                }
            });
        } else {
            progressBar.setVisibility(View.GONE);
            goToMainActivity();
        }
    }

    private void setupDefaultLogo() {
        familyLogo.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_launcher));
        progressBar.setVisibility(View.GONE);
        goToMainActivity();
    }

    /**
     * Order of preference: a background image, then a gradient if either gradient colour is set,
     * then no background. A loaded image is wrapped with createDrawableOpacity before the logo
     * step. A failed image skips the logo and goes straight to MainActivity.
     */
    private void implementBackground(final AppCustomizationBean appCustomizationBean) {
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
                progressBar.setVisibility(View.GONE);
                parentRl.setBackground(AppCustomizationUtils
                        .createDrawableOpacity(getApplicationContext(), drawable, appCustomizationBean));
                implementLogo(appCustomizationBean);
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                progressBar.setVisibility(View.GONE);
                goToMainActivity();
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };

        if (appCustomizationBean.getBackgroundImage() != null) {
            Picasso.get().load(appCustomizationBean.getBackgroundImage()).into(target);
            parentRl.setTag(target); // for avoid of garbage collector collect the target
        } else if (appCustomizationBean.getBackgroundGradientFirst() != null || appCustomizationBean.getBackgroundGradientSecond() != null) {
            parentRl.setBackground(AppCustomizationUtils.createGradient(appCustomizationBean));
            implementLogo(appCustomizationBean);
        } else {
            implementLogo(appCustomizationBean);
        }
    }

    private void goToMainActivity() {
        // A fixed 2,000 ms delay before switching, so the splash stays visible. The ticks do
        // nothing, and the timer is cancelled in onDestroy.
        goToMainTimer = new CountDownTimer(2000, 1000) {
            public void onTick(long millisUntilFinished) {

            }

            // Finishing after the start keeps back presses in MainActivity from returning to the
            // splash.
            public void onFinish() {
                Intent myIntent = new Intent(SplashScreenActivity.this, MainActivity.class);
                startActivity(myIntent);
                finish();
            }
        }.start();
    }

    private IWaiterApplication getIWApplication() {
        return ((IWaiterApplication) getApplication());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both checks guard against fields that may be null. The timer is null whenever
        // goToMainActivity was never reached.
        if (subscription != null) subscription.clear();
        if (goToMainTimer != null) goToMainTimer.cancel();
    }
}
