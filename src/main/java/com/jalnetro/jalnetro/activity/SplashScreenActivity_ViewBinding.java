/*
 * Attaches and detaches the three views of SplashScreenActivity. The constructor looks each one up
 * in source and stores it straight into the activity's field. unbind clears those fields again.
 */
package com.jalnetro.jalnetro.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalnetro.jalnetro.R;

/**
 * Binds the splash activity's view fields by id. Any view missing from the layout fails right at
 * bind time, naming the field.
 */
public class SplashScreenActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; null means the bindings are gone.
   */
  private SplashScreenActivity target;

  @UiThread
  public SplashScreenActivity_ViewBinding(SplashScreenActivity target, View source) {
    this.target = target;

    target.parentRl = Utils.findRequiredViewAsType(source, R.id.parent_rl, "field 'parentRl'", RelativeLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.familyLogo = Utils.findRequiredViewAsType(source, R.id.family_logo, "field 'familyLogo'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SplashScreenActivity target = this.target;
    // A second unbind throws, because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared before the fields, so this binding keeps no hold on the activity.
    this.target = null;

    // Clearing each field lets the activity's views be released.
    target.parentRl = null;
    target.progressBar = null;
    target.familyLogo = null;
  }
}
