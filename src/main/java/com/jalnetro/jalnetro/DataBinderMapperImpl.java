/*
 * Resolves three layout resource ids to their generated binding classes for Android data binding.
 * Each getDataBinder translates the resource id through INTERNAL_LAYOUT_ID_LOOKUP into a local
 * code from 1 to 3. It then requires the root view's tag to equal that layout's "layout/<name>_0"
 * string before building the binding. getLayoutId goes the other way, from such a tag to the
 * resource id, and convertBrIdToString names the ids declared in BR. Layouts not listed here are
 * left to the base-adapters mapper returned by collectDependencies.
 */
package com.jalnetro.jalnetro;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.jalnetro.jalnetro.databinding.DeliveryAreasListItemBindingImpl;
import com.jalnetro.jalnetro.databinding.DeliverySearchAdrressesFragmentBindingImpl;
import com.jalnetro.jalnetro.databinding.FragmentDeliveryAreasBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_DELIVERYAREASLISTITEM = 1;

  private static final int LAYOUT_DELIVERYSEARCHADRRESSESFRAGMENT = 2;

  private static final int LAYOUT_FRAGMENTDELIVERYAREAS = 3;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(3);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.jalnetro.jalnetro.R.layout.delivery_areas_list_item, LAYOUT_DELIVERYAREASLISTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.jalnetro.jalnetro.R.layout.delivery_search_adrresses_fragment, LAYOUT_DELIVERYSEARCHADRRESSESFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.jalnetro.jalnetro.R.layout.fragment_delivery_areas, LAYOUT_FRAGMENTDELIVERYAREAS);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // SparseIntArray.get returns 0 for an unknown key, so any layout not registered above yields 0
    // and falls through to return null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A tagless view cannot be matched to a layout variant, so it fails at once instead of
      // returning null.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_DELIVERYAREASLISTITEM: {
          // The tag must match exactly, including the "_0" suffix; a registered layout with any
          // other tag throws rather than returning null.
          if ("layout/delivery_areas_list_item_0".equals(tag)) {
            return new DeliveryAreasListItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for delivery_areas_list_item is invalid. Received: " + tag);
        }
        case  LAYOUT_DELIVERYSEARCHADRRESSESFRAGMENT: {
          if ("layout/delivery_search_adrresses_fragment_0".equals(tag)) {
            return new DeliverySearchAdrressesFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for delivery_search_adrresses_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTDELIVERYAREAS: {
          if ("layout/fragment_delivery_areas_0".equals(tag)) {
            return new FragmentDeliveryAreasBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_delivery_areas is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views,
      int layoutId) {
    // An empty or null array has no first view whose tag could be read, so it returns null before
    // the lookup.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // This switch has no cases, so even a registered layout with a tagged first view ends at the
      // null return below.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag maps to 0, the same value used for an unknown tag.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // The null check keeps an unknown tag from unboxing null; it returns 0 instead.
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for an id that is not 0, 1 or 2.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // Layouts this mapper returns null for can still be bound by the library's base-adapters
    // mapper.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(4);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "item");
      sKeys.put(2, "isPostcodeEmpty");
    }
  }

  private static class InnerLayoutIdLookup {
    /**
     * Keys are the same tag strings that getDataBinder checks, so getLayoutId(tag) gives back the
     * resource id that getDataBinder accepts.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(3);

    static {
      sKeys.put("layout/delivery_areas_list_item_0", com.jalnetro.jalnetro.R.layout.delivery_areas_list_item);
      sKeys.put("layout/delivery_search_adrresses_fragment_0", com.jalnetro.jalnetro.R.layout.delivery_search_adrresses_fragment);
      sKeys.put("layout/fragment_delivery_areas_0", com.jalnetro.jalnetro.R.layout.fragment_delivery_areas);
    }
  }
}
