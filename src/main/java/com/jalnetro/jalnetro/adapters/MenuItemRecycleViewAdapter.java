/*
 * Shows one menu category's items as RecyclerView rows and turns a tap on a row into an addition
 * to the fragment's order. Each bind reads the item at that position from the category and finds a
 * price index from the first price-level addon, taken from either the item's own addons or the
 * category's. It then fills the title, description, theme colours, price with an optional
 * discounted price and strike-through, and quantity. A tap opens the fragment's addon dialog when
 * a usable addon list exists, passing this adapter along; otherwise it adds one unit through the
 * public addMenuItemToOrder. After an add, the fragment's set of ordered ids is updated and the
 * fragment refreshes its basket buttons, list and special offer.
 */
package com.jalnetro.jalnetro.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.beans.MenuAddonBean;
import com.jalnetro.jalnetro.beans.MenuCategoryBean;
import com.jalnetro.jalnetro.beans.MenuItemBean;
import com.jalnetro.jalnetro.beans.response.AppCustomizationBean;
import com.jalnetro.jalnetro.fragment.SelectDishesFragment;
import com.jalnetro.jalnetro.other.AnalyticsHelper;
import com.jalnetro.jalnetro.other.AppCustomizationUtils;
import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.IWaiterApplication;
import com.jalnetro.jalnetro.other.PriceUtils;
import com.jalnetro.jalnetro.other.Util;
import com.jalnetro.jalnetro.views.CustomTextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Contract;

public class MenuItemRecycleViewAdapter extends RecyclerView.Adapter<MenuItemRecycleViewAdapter.MenuItemViewHolder> implements Serializable {

    private static final String TAG = MenuItemRecycleViewAdapter.class.getSimpleName();

    private Context context;

    private MenuCategoryBean menuCategory;

    private SelectDishesFragment selectDishesFragment;

    /**
     * context must be an Activity, because onCreateViewHolder casts it to get the layout inflater.
     * menuCategory must be non-null, because getItemCount and onBindViewHolder dereference it.
     */
    MenuItemRecycleViewAdapter(final Context context, final MenuCategoryBean menuCategory, final SelectDishesFragment selectDishesFragment) {
        this.context = context;
        this.menuCategory = menuCategory;
        this.selectDishesFragment = selectDishesFragment;
    }

    @NonNull
    @Override
    public MenuItemViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself. If context is not an
        // Activity, the cast throws ClassCastException.
        final View view = ((Activity) context).getLayoutInflater().inflate(R.layout.menu_item_layout, parent, false);
        return new MenuItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MenuItemViewHolder holder, final int position) {
        final MenuItemBean menuItemBean = menuCategory.getMenuItems().get(position);
        final ArrayList<MenuAddonBean> addonsFromCategory = menuCategory != null ? menuCategory.getMenuAddonBeans() : null;
        final ArrayList<MenuAddonBean> addonsItem = menuItemBean.getAddons();
        // price index: order of the first addon item of a price-level addon, zero-based; -1 if none
        int orderByPosition = -1;

        // The hasOwnAddons flag chooses exactly one source. An item flagged with its own addons
        // but holding an empty list keeps -1 and does not fall back to the category addons.
        // Example: the first price-level addon's first item has orderBy 3, so getPrice receives
        // index 2.
        if (menuItemBean.isHasOwnAddons() && addonsItem != null && !addonsItem.isEmpty()) {
            for (int i = 0; i < addonsItem.size(); i++) {
                final MenuAddonBean menuAddonBean = addonsItem.get(i);
                final List<MenuAddonBean.MenuAddonItem> menuAddonItems = menuAddonBean.getMenuAddonItems();
                if (menuAddonBean.isPriceLevelOne() && menuAddonItems != null && !menuAddonItems.isEmpty()) {
                    orderByPosition = menuAddonItems.get(0).getOrderBy() - 1;
                    // Only the first qualifying addon counts. Later price-level addons are
                    // ignored.
                    break;
                }
            }
        } else if (!menuItemBean.isHasOwnAddons() && addonsFromCategory != null && !addonsFromCategory.isEmpty()) {
            for (int i = 0; i < addonsFromCategory.size(); i++) {
                final MenuAddonBean menuAddonBean = addonsFromCategory.get(i);
                final List<MenuAddonBean.MenuAddonItem> menuAddonItems = menuAddonBean.getMenuAddonItems();
                if (menuAddonBean.isPriceLevelOne() && menuAddonItems != null && !menuAddonItems.isEmpty()) {
                    orderByPosition = menuAddonItems.get(0).getOrderBy() - 1;
                    break;
                }
            }
        }

        setupTitle(holder, menuItemBean);
        setupDescription(holder, menuItemBean);
        setupCustomisations(holder);
        setupPrices(holder, menuItemBean, orderByPosition);
        setupQuantity(holder, menuItemBean);

        // Each bind replaces the listener on the recycled row, so a tap always acts on the item
        // and addon lists captured by the most recent bind.
        holder.mMenuItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                addItemClicked(menuItemBean, addonsItem, addonsFromCategory,
                    menuCategory.getDiscount());
            }
        });
    }

    /**
     * Colours are read from the app-wide customization on every bind, so later changes to it show
     * up as rows rebind.
     */
    private void setupCustomisations(@NonNull final MenuItemViewHolder holder) {
        final int color = AppCustomizationUtils.getTopCustomizationColor(context, getAppCustomizationBean());
        holder.mMenuItemSelectedView.setBackgroundColor(color);
        holder.mItemPriceWithDiscount.setTextColor(AppCustomizationUtils.getBannerColor(context, getAppCustomizationBean()));
    }

    private AppCustomizationBean getAppCustomizationBean() {
        return IWaiterApplication.getInstance().getAppCustomizationBean();
    }

    private void setupPrices(@NonNull final MenuItemViewHolder holder, @NonNull final MenuItemBean menuItemBean, final int orderByPosition) {
        final double itemPrice = menuItemBean.getPrice(orderByPosition);
        holder.mMenuItemPrice.setText(Util.getFormattedPrice(itemPrice));

        // The strike-through flag is cleared explicitly in the else branch because a recycled row
        // may still carry it from a discounted item.
        if (menuCategory.getDiscount() > 0) {
            holder.mItemPriceWithDiscount.setText(PriceUtils
                .formattedPriceWithDiscount(itemPrice, menuCategory.getDiscount()));
            holder.mItemPriceWithDiscount.setVisibility(View.VISIBLE);
            holder.mMenuItemPrice.setPaintFlags(holder.mMenuItemPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            holder.mItemPriceWithDiscount.setVisibility(View.GONE);
            holder.mMenuItemPrice.setPaintFlags(holder.mMenuItemPrice.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
        }
    }

    private void setupQuantity(@NonNull final MenuItemViewHolder holder, @NonNull final MenuItemBean menuItemBean) {
        final int quantity = menuItemBean.getQuantity();
        if (quantity > 0) {
            holder.mMenuItemSelectedView.setVisibility(View.VISIBLE);
            // The quantity is passed as text into the string resource. For example, quantity 2
            // becomes the argument "2".
            holder.mItemQuantity.setText(context.getString(R.string.number_of_items_sign, String.valueOf(quantity)));
            holder.mItemQuantity.setVisibility(View.VISIBLE);
        } else {
            // The selection marker becomes INVISIBLE and keeps its space, while the quantity text
            // becomes GONE and collapses.
            holder.mMenuItemSelectedView.setVisibility(View.INVISIBLE);
            holder.mItemQuantity.setVisibility(View.GONE);
        }
    }

    private void setupTitle(@NonNull final MenuItemViewHolder holder, @NonNull final MenuItemBean menuItemBean) {
        final String itemName = menuItemBean.getTitle();
        holder.mMenuItemName.setText(itemName);
    }

    private void setupDescription(@NonNull final MenuItemViewHolder holder, @NonNull final MenuItemBean menuItemBean) {
        // getDescription() must not return null here. An empty description hides the view.
        if (!menuItemBean.getDescription().isEmpty()) {
            holder.mMenuItemDescription.setVisibility(View.VISIBLE);
            final String itemDescription = menuItemBean.getDescription();
            holder.mMenuItemDescription.setText(itemDescription);
        } else {
            holder.mMenuItemDescription.setVisibility(View.GONE);
        }
    }

    private void addItemClicked(@NonNull final MenuItemBean menuItemBean, final ArrayList<MenuAddonBean> itemAddons,
                                final ArrayList<MenuAddonBean> addonsFromCategory, final int discount) {

        selectDishesFragment.hideSearchKeyboard();
        AnalyticsHelper.getInstance(context).logEvent("Menu Screen", "Item", menuItemBean.getTitle());
        IWLogs.d("MenuItemRecycleViewAdapter.mPlus", String.valueOf(menuItemBean.getTitle()));

        // The dialog opens only when the chosen list has at least one addon with items. The
        // own-or-category choice works the same way as the price index lookup in onBindViewHolder.
        if (menuItemBean.isHasOwnAddons() && isAddonsListNotEmpty(itemAddons)) {
            selectDishesFragment.showAddonsSelectionDialog(this, menuItemBean, itemAddons, discount);
        } else if (!menuItemBean.isHasOwnAddons() && isAddonsListNotEmpty(addonsFromCategory)) {
            selectDishesFragment.showAddonsSelectionDialog(this, menuItemBean, addonsFromCategory, discount);
        } else {
            // The log fires only when the category list is null. A flagged item with an empty own
            // list also reaches the direct add without any log.
            if (addonsFromCategory == null) {
                IWLogs.e(TAG, "could not find category for item" + menuItemBean.toString());
            }
            addMenuItemToOrder(menuItemBean, null);
        }
    }

    /**
     * Adds one unit with the given addon items, or null when the add comes straight from a tap.
     * The else belongs to the inner if: the id is added while the quantity stays above 0 and
     * removed otherwise. The null check covers only this set update.
     */
    public void addMenuItemToOrder(@NonNull final MenuItemBean menuItemBean, final List<MenuAddonBean.MenuAddonItem> addonItems) {
        menuItemBean.addItemWithAddon(1, addonItems);
        if (selectDishesFragment.getOrderedIds() != null)
            if (menuItemBean.getQuantity() > 0)
                selectDishesFragment.getOrderedIds().add(menuItemBean.getRestaurantMenuItemId());
            else
                selectDishesFragment.getOrderedIds().remove(menuItemBean.getRestaurantMenuItemId());
        setBtnVisibility();
        selectDishesFragment.notifyAdapter();
        selectDishesFragment.setupSpecialOffer();
    }

    private void setBtnVisibility() {
        // The promo code is cleared once no ordered ids remain. The basket buttons are refreshed
        // in every case.
        if (selectDishesFragment.getOrderedIds().isEmpty())
            selectDishesFragment.clearPromoCode();
        selectDishesFragment.showShoppingBasketButton();
        selectDishesFragment.showFullEmptyBasket();

    }

    /**
     * Returns true only for a non-null, non-empty list in which at least one addon reports items.
     * For example, two addons that both have empty item lists give false.
     */
    @Contract("null -> false")
    private boolean isAddonsListNotEmpty(final List<MenuAddonBean> menuAddonBeans) {
        if (menuAddonBeans != null && !menuAddonBeans.isEmpty()) {
            boolean isEmpty = true;
            for (final MenuAddonBean menuAddonBean : menuAddonBeans) {
                if (!menuAddonBean.isRestaurantMenuAddonItemsEmpty()) {
                    isEmpty = false;
                    break;
                }
            }
            return !isEmpty;
        }
        return false;

    }

    @Override
    public int getItemCount() {
        // The count is read from the category's live list, so the number of rows always matches
        // what onBindViewHolder indexes into.
        return menuCategory.getMenuItems().size();
    }

    /**
     * The bound fields are package-private because the generated binding class assigns and clears
     * them directly.
     */
    class MenuItemViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.menu_item_name)
        CustomTextView mMenuItemName;

        @BindView(R.id.menu_item_price)
        CustomTextView mMenuItemPrice;

        @BindView(R.id.menu_item_description)
        CustomTextView mMenuItemDescription;

        @BindView(R.id.menu_item_layout)
        LinearLayout mMenuItemLayout;

        @BindView(R.id.menu_item_selected_view)
        View mMenuItemSelectedView;

        @BindView(R.id.item_price_with_discount)
        CustomTextView mItemPriceWithDiscount;

        @BindView(R.id.item_quantity)
        CustomTextView mItemQuantity;

        MenuItemViewHolder(@NonNull final View itemView) {
            super(itemView);
            // The Unbinder returned by bind is not stored, so these bindings are never explicitly
            // unbound.
            ButterKnife.bind(this, itemView);
        }
    }

}
