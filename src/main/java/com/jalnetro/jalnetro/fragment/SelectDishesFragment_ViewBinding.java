/*
 * Binds the views of the dishes-selection layout to fields of SelectDishesFragment and later
 * releases them. The constructor looks up each view by id inside the given root view and assigns
 * it to the matching fragment field. unbind() nulls every one of those fields again. The same
 * instance must be unbound only once, after binding and before the fragment's views are reused.
 */
package com.jalnetro.jalnetro.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.views.CustomButton;
import com.jalnetro.jalnetro.views.CustomTextView;

/**
 * Holds the fragment only between construction and unbind(); each field set in the constructor is
 * cleared in unbind().
 */
public class SelectDishesFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind(); unbind() uses null here as its "already cleared"
   * marker.
   */
  private SelectDishesFragment target;

  /**
   * The source must be the root view that contains every id below. Each lookup is required, so if
   * an id is missing, or is bound to a view of another type, binding stops with an exception whose
   * message carries the quoted field description.
   */
  @UiThread
  public SelectDishesFragment_ViewBinding(SelectDishesFragment target, View source) {
    this.target = target;

    target.discountMassages1 = Utils.findRequiredViewAsType(source, R.id.discount_massage1, "field 'discountMassages1'", CustomTextView.class);
    target.mDiscountMassageLl = Utils.findRequiredViewAsType(source, R.id.restaurant_menu_discount_message, "field 'mDiscountMassageLl'", LinearLayout.class);
    target.mDiscountSpecialOffersLayout = Utils.findRequiredViewAsType(source, R.id.discount_special_offers_layout, "field 'mDiscountSpecialOffersLayout'", FrameLayout.class);
    target.searchItemEt = Utils.findRequiredViewAsType(source, R.id.search_menu_et, "field 'searchItemEt'", EditText.class);
    target.clearSearchField = Utils.findRequiredViewAsType(source, R.id.select_dishes_clear_button, "field 'clearSearchField'", ImageButton.class);
    target.mMenuCategoriesRv = Utils.findRequiredViewAsType(source, R.id.menu_categories_lv, "field 'mMenuCategoriesRv'", RecyclerView.class);
    // Bound as a plain View with no cast, so a view of any type may carry this id.
    target.dividerView = Utils.findRequiredView(source, R.id.surface_view_select_dishes_fragment, "field 'dividerView'");
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'mEmptyView'", LinearLayout.class);
    target.mReorderBtn = Utils.findRequiredViewAsType(source, R.id.reorder_btn, "field 'mReorderBtn'", CustomButton.class);
    target.mExpandCollapseTv = Utils.findRequiredViewAsType(source, R.id.expand_collapse_tv, "field 'mExpandCollapseTv'", CustomTextView.class);
    target.collectionStatusTv = Utils.findRequiredViewAsType(source, R.id.collection_status_tv, "field 'collectionStatusTv'", CustomTextView.class);
    target.workingHours = Utils.findRequiredViewAsType(source, R.id.working_hours_tv, "field 'workingHours'", CustomTextView.class);
    target.mDeliveryStatusTv = Utils.findRequiredViewAsType(source, R.id.delivery_status_tv, "field 'mDeliveryStatusTv'", CustomTextView.class);
    target.mWorkingHoursLl = Utils.findRequiredViewAsType(source, R.id.working_hours_ll, "field 'mWorkingHoursLl'", RelativeLayout.class);
    target.mDeliveryFromPriceTv = Utils.findRequiredViewAsType(source, R.id.delivery_from_price_tv, "field 'mDeliveryFromPriceTv'", CustomTextView.class);
    target.mDeliveryFromPriceRl = Utils.findRequiredViewAsType(source, R.id.delivery_from_price_ll, "field 'mDeliveryFromPriceRl'", RelativeLayout.class);
    target.mRestaurantInfoLl = Utils.findRequiredViewAsType(source, R.id.restaurant_info_ll, "field 'mRestaurantInfoLl'", ConstraintLayout.class);
    target.mSelectDishesShoppingBasket = Utils.findRequiredViewAsType(source, R.id.select_dishes_shopping_basket, "field 'mSelectDishesShoppingBasket'", ImageButton.class);
    target.mNumberOfItemsBottom = Utils.findRequiredViewAsType(source, R.id.number_of_items_bottom, "field 'mNumberOfItemsBottom'", CustomTextView.class);
    target.mBottomShoppingBasketRl = Utils.findRequiredViewAsType(source, R.id.bottom_shopping_basket_rl, "field 'mBottomShoppingBasketRl'", FrameLayout.class);
    target.mRestInfoContainer = Utils.findRequiredViewAsType(source, R.id.rest_info_container, "field 'mRestInfoContainer'", LinearLayout.class);
    target.animateContainer = Utils.findRequiredViewAsType(source, R.id.animate_container_ll, "field 'animateContainer'", LinearLayout.class);
    target.showAllergensInfo = Utils.findRequiredViewAsType(source, R.id.show_allergen_info_tv, "field 'showAllergensInfo'", CustomTextView.class);
    target.allergenExpandCollapseContainer = Utils.findRequiredViewAsType(source, R.id.allergen_expand_collapse_container, "field 'allergenExpandCollapseContainer'", RelativeLayout.class);
  }

  /**
   * Subclasses that override this must call it. A second call throws instead of silently doing
   * nothing.
   */
  @Override
  @CallSuper
  public void unbind() {
    SelectDishesFragment target = this.target;
    // Reading into a local and clearing the field before the nulling steps means a repeated call
    // hits the guard and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping every reference lets the fragment outlive its view hierarchy without holding it.
    // From here on these fields are null until a new binding is made.
    target.discountMassages1 = null;
    target.mDiscountMassageLl = null;
    target.mDiscountSpecialOffersLayout = null;
    target.searchItemEt = null;
    target.clearSearchField = null;
    target.mMenuCategoriesRv = null;
    target.dividerView = null;
    target.mEmptyView = null;
    target.mReorderBtn = null;
    target.mExpandCollapseTv = null;
    target.collectionStatusTv = null;
    target.workingHours = null;
    target.mDeliveryStatusTv = null;
    target.mWorkingHoursLl = null;
    target.mDeliveryFromPriceTv = null;
    target.mDeliveryFromPriceRl = null;
    target.mRestaurantInfoLl = null;
    target.mSelectDishesShoppingBasket = null;
    target.mNumberOfItemsBottom = null;
    target.mBottomShoppingBasketRl = null;
    target.mRestInfoContainer = null;
    target.animateContainer = null;
    target.showAllergensInfo = null;
    target.allergenExpandCollapseContainer = null;
  }
}
