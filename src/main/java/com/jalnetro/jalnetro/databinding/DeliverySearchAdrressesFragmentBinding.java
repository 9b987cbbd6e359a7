/*
 * Declares the binding for the delivery_search_adrresses_fragment layout: fourteen view references
 * handed in by the subclass constructor, plus one bindable boolean, isPostcodeEmpty. Callers reach
 * the views through the public final fields. When bindings execute, the subclass turns the boolean
 * into the visibility of the clear-addresses button. The static inflate and bind methods all
 * resolve to the same layout, and the short forms use DataBindingUtil's default component.
 */
package com.jalnetro.jalnetro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.jalnetro.jalnetro.views.CustomTextView;

public abstract class DeliverySearchAdrressesFragmentBinding extends ViewDataBinding {
  @NonNull
  public final ImageButton deliaveryAreasClearAddressesButton;

  @NonNull
  public final CustomTextView deliveryAddressesCantFind;

  @NonNull
  public final CustomTextView deliveryAddressesContinueTv;

  @NonNull
  public final CustomTextView deliveryAddressesPressContinue;

  @NonNull
  public final CustomTextView deliveryAddressesWarning;

  @NonNull
  public final EditText deliveryAreasAddresses;

  @NonNull
  public final FrameLayout deliveryAreasFrameLayout;

  @NonNull
  public final RecyclerView deliveryAreasList;

  @NonNull
  public final ProgressBar deliveryAreasProgressBar;

  @NonNull
  public final RelativeLayout myCurrentPositionLayout;

  @NonNull
  public final ImageView myLocationIc;

  @NonNull
  public final LinearLayout noStreetNumberLl;

  @NonNull
  public final LinearLayout pleaseStreetNumberLl;

  @NonNull
  public final TextView textView2;

  /**
   * Each view argument is stored unchanged in the matching final field. _localFieldCount is passed
   * straight through to ViewDataBinding.
   */
  protected DeliverySearchAdrressesFragmentBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageButton deliaveryAreasClearAddressesButton,
      CustomTextView deliveryAddressesCantFind, CustomTextView deliveryAddressesContinueTv,
      CustomTextView deliveryAddressesPressContinue, CustomTextView deliveryAddressesWarning,
      EditText deliveryAreasAddresses, FrameLayout deliveryAreasFrameLayout,
      RecyclerView deliveryAreasList, ProgressBar deliveryAreasProgressBar,
      RelativeLayout myCurrentPositionLayout, ImageView myLocationIc, LinearLayout noStreetNumberLl,
      LinearLayout pleaseStreetNumberLl, TextView textView2) {
    super(_bindingComponent, _root, _localFieldCount);
    this.deliaveryAreasClearAddressesButton = deliaveryAreasClearAddressesButton;
    this.deliveryAddressesCantFind = deliveryAddressesCantFind;
    this.deliveryAddressesContinueTv = deliveryAddressesContinueTv;
    this.deliveryAddressesPressContinue = deliveryAddressesPressContinue;
    this.deliveryAddressesWarning = deliveryAddressesWarning;
    this.deliveryAreasAddresses = deliveryAreasAddresses;
    this.deliveryAreasFrameLayout = deliveryAreasFrameLayout;
    this.deliveryAreasList = deliveryAreasList;
    this.deliveryAreasProgressBar = deliveryAreasProgressBar;
    this.myCurrentPositionLayout = myCurrentPositionLayout;
    this.myLocationIc = myLocationIc;
    this.noStreetNumberLl = noStreetNumberLl;
    this.pleaseStreetNumberLl = pleaseStreetNumberLl;
    this.textView2 = textView2;
  }

  /**
   * Starts as false until the setter runs. It is read back by getIsPostcodeEmpty, and by the
   * subclass during executeBindings.
   */
  @Bindable
  protected boolean mIsPostcodeEmpty;

  /**
   * The implementation in this package stores the value, marks it dirty and requests a rebind. The
   * button's visibility therefore changes on the next binding pass, not at the moment of the call.
   */
  public abstract void setIsPostcodeEmpty(boolean IsPostcodeEmpty);

  public boolean getIsPostcodeEmpty() {
    return mIsPostcodeEmpty;
  }

  @NonNull
  public static DeliverySearchAdrressesFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static DeliverySearchAdrressesFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates delivery_search_adrresses_fragment and returns its binding. When attachToRoot is
    // true, the inflated view is added to root.
    return ViewDataBinding.<DeliverySearchAdrressesFragmentBinding>inflateInternal(inflater, R.layout.delivery_search_adrresses_fragment, root, attachToRoot, component);
  }

  @NonNull
  public static DeliverySearchAdrressesFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static DeliverySearchAdrressesFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the returned root view is unattached and the caller must place it.
    return ViewDataBinding.<DeliverySearchAdrressesFragmentBinding>inflateInternal(inflater, R.layout.delivery_search_adrresses_fragment, null, false, component);
  }

  public static DeliverySearchAdrressesFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DeliverySearchAdrressesFragmentBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Binds a view tree that is already inflated. The cast assumes the tree was inflated from this
    // same layout.
    return (DeliverySearchAdrressesFragmentBinding)bind(component, view, R.layout.delivery_search_adrresses_fragment);
  }
}
