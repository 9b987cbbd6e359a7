/*
 * Declares the binding for the delivery_areas_list_item layout: one bindable String, item, plus
 * static inflate and bind methods that all resolve to that layout. The concrete subclass
 * implements setItem and applies the value to the view. This class only stores mItem and returns
 * it from getItem.
 */
package com.jalnetro.jalnetro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.jalnetro.jalnetro.R;

public abstract class DeliveryAreasListItemBinding extends ViewDataBinding {
  protected DeliveryAreasListItemBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }
  @Bindable
  protected String mItem;
  public abstract void setItem(@Nullable String item);

  @Nullable
  public String getItem() {
    return mItem;
  }

  @NonNull
  public static DeliveryAreasListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The short overloads pass DataBindingUtil's default component to the deprecated overloads,
    // which take the component explicitly and do the inflation.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
  @Deprecated
  @NonNull
  public static DeliveryAreasListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<DeliveryAreasListItemBinding>inflateInternal(inflater, R.layout.delivery_areas_list_item, root, attachToRoot, component);
  }
  @NonNull
  public static DeliveryAreasListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }
  @Deprecated
  @NonNull
  public static DeliveryAreasListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the inflated root is left unattached and the caller must add it to a
    // view tree itself.
    return ViewDataBinding.<DeliveryAreasListItemBinding>inflateInternal(inflater, R.layout.delivery_areas_list_item, null, false, component);
  }
  public static DeliveryAreasListItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }
  @Deprecated
  public static DeliveryAreasListItemBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds a view that is already inflated. The cast assumes the view tree came from
    // delivery_areas_list_item.
    return (DeliveryAreasListItemBinding)bind(component, view, R.layout.delivery_areas_list_item);
  }
}
