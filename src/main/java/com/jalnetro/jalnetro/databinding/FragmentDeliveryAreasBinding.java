/*
 * Declares the binding for the fragment_delivery_areas layout: eight view references fixed at
 * construction and one bindable boolean, isPostcodeEmpty, whose setter a subclass supplies.
 * Callers reach the postcode input, results list, progress bar and current-position views through
 * the public fields. The static inflate and bind methods all target this same layout, and the
 * short overloads use DataBindingUtil's default component.
 */
package com.jalnetro.jalnetro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnetro.jalnetro.R;

public abstract class FragmentDeliveryAreasBinding extends ViewDataBinding {
  @NonNull
  public final ImageButton deliaveryAreasClearPostcodeButton;

  @NonNull
  public final FrameLayout deliveryAreasFrameLayout;

  @NonNull
  public final RecyclerView deliveryAreasList;

  @NonNull
  public final EditText deliveryAreasPostcode;

  @NonNull
  public final ProgressBar deliveryAreasProgressBar;

  @NonNull
  public final RelativeLayout myCurrentPositionLayout;

  @NonNull
  public final ImageView myLocationIc;

  @NonNull
  public final TextView textView2;

  /**
   * Each view argument is kept as-is in the matching final field. The concrete class decides which
   * of the found views goes to which parameter.
   */
  protected FragmentDeliveryAreasBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageButton deliaveryAreasClearPostcodeButton,
      FrameLayout deliveryAreasFrameLayout, RecyclerView deliveryAreasList,
      EditText deliveryAreasPostcode, ProgressBar deliveryAreasProgressBar,
      RelativeLayout myCurrentPositionLayout, ImageView myLocationIc, TextView textView2) {
    super(_bindingComponent, _root, _localFieldCount);
    this.deliaveryAreasClearPostcodeButton = deliaveryAreasClearPostcodeButton;
    this.deliveryAreasFrameLayout = deliveryAreasFrameLayout;
    this.deliveryAreasList = deliveryAreasList;
    this.deliveryAreasPostcode = deliveryAreasPostcode;
    this.deliveryAreasProgressBar = deliveryAreasProgressBar;
    this.myCurrentPositionLayout = myCurrentPositionLayout;
    this.myLocationIc = myLocationIc;
    this.textView2 = textView2;
  }

  @Bindable
  protected boolean mIsPostcodeEmpty;

  /**
   * The concrete binding supplies the body; this class only declares the setter and holds the
   * field.
   */
  public abstract void setIsPostcodeEmpty(boolean IsPostcodeEmpty);

  public boolean getIsPostcodeEmpty() {
    return mIsPostcodeEmpty;
  }

  @NonNull
  public static FragmentDeliveryAreasBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with DataBindingUtil's default component. The four-argument form does the actual
    // inflation of fragment_delivery_areas.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentDeliveryAreasBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentDeliveryAreasBinding>inflateInternal(inflater, R.layout.fragment_delivery_areas, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentDeliveryAreasBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentDeliveryAreasBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes no parent and attachToRoot false, so the caller must attach the returned root view
    // itself.
    return ViewDataBinding.<FragmentDeliveryAreasBinding>inflateInternal(inflater, R.layout.fragment_delivery_areas, null, false, component);
  }

  public static FragmentDeliveryAreasBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentDeliveryAreasBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds a view that is already inflated. The cast assumes the view tree was inflated from
    // fragment_delivery_areas.
    return (FragmentDeliveryAreasBinding)bind(component, view, R.layout.fragment_delivery_areas);
  }
}
