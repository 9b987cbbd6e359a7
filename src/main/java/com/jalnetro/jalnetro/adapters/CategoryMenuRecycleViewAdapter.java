/*
 * Lists menu categories as expandable rows, each with a nested RecyclerView of that category's
 * items run by a MenuItemRecycleViewAdapter. Binding a row sets the title, builds the nested list,
 * shows or hides it from the bean's visible flag, and shows a discount badge and the summed item
 * quantity. Tapping the header flips that flag, informs the listener and, for a real list, hands
 * the bean to SelectDishesFragment. swapData replaces the contents in place and records whether
 * they are real. selectScreenGrabDishes opens the first category and adds one of its first item.
 */
package com.jalnetro.jalnetro.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.jalnetro.jalnetro.listeners.OnCategoryMenuPressed;
import com.jalnetro.jalnetro.other.AppCustomizationUtils;
import com.jalnetro.jalnetro.other.CustomLinearLayoutManager;
import com.jalnetro.jalnetro.other.DemoUtils;
import com.jalnetro.jalnetro.other.IWaiterApplication;
import com.jalnetro.jalnetro.views.CustomTextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class CategoryMenuRecycleViewAdapter extends RecyclerView.Adapter<CategoryMenuRecycleViewAdapter.CategoryMenuViewHolder> implements Serializable {
    private Context context;
    private SelectDishesFragment selectDishesFragment;
    private ArrayList<MenuCategoryBean> menuCategoryList;
    /**
     * True until swapData says otherwise; while false, header taps change only the bean and the
     * row, not the fragment's original list.
     */
    private boolean isRealList = true;
    private OnCategoryMenuPressed mOnCategoryMenuPressed;

    public CategoryMenuRecycleViewAdapter(Context context, SelectDishesFragment selectDishesFragment
            , ArrayList<MenuCategoryBean> menuCategoryList, OnCategoryMenuPressed mOnCategoryMenuPressed) {
        this.context = context;
        this.selectDishesFragment = selectDishesFragment;
        this.menuCategoryList = menuCategoryList;
        this.mOnCategoryMenuPressed = mOnCategoryMenuPressed;
    }

    @NonNull
    @Override
    public CategoryMenuViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.item_category_menu, parent, false);
        return new CategoryMenuViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryMenuViewHolder holder, int position) {
        final MenuCategoryBean menuCategoryBean = menuCategoryList.get(position);
        holder.categoryName.setText(menuCategoryBean.getTitle());
        // A new layout manager and MenuItemRecycleViewAdapter are created on every bind, so the
        // nested list reflects the bean each time the row is rebound.
        initItemsRecycleView(holder, menuCategoryBean);
        setupItemsListVisibility(holder, menuCategoryBean);
        setupDiscount(holder, menuCategoryBean);
        setupItemsCount(holder, menuCategoryBean);

        // The listener is replaced on each bind and closes over the bean for this position, so a
        // recycled holder acts on its newest bean.
        holder.mCategoryNameLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current state is read from the view with isShown, which also needs every
                // ancestor visible and attached, not from the bean's flag.
                boolean isCurrentStateVisible = holder.menuItemsRecycleView.isShown();

                // The listener hears of the tap before the flag changes or the row is redrawn.
                if (mOnCategoryMenuPressed != null) {
                    mOnCategoryMenuPressed.onCategoryPressed();
                }

                if (isCurrentStateVisible) {
                    menuCategoryBean.setVisibleMenuItems(false);
                    if (isRealList) {
                        selectDishesFragment.setupVisibilityForOriginalList(menuCategoryBean);
                    }
                    setupItemsListVisibility(holder, menuCategoryBean);

                } else {
                    menuCategoryBean.setVisibleMenuItems(true);
                    if (isRealList) {
                        selectDishesFragment.setupVisibilityForOriginalList(menuCategoryBean);
                    }
                    setupItemsListVisibility(holder, menuCategoryBean);
                }
            }
        });

    }

    /**
     * Only positive quantities are added: items with 2, 0, -1 and 3 give 5. A total of zero hides
     * the counter. getMenuItems must not be null.
     */
    private void setupItemsCount(CategoryMenuViewHolder holder, MenuCategoryBean menuCategoryBean) {
        int totalItemsCount = 0;
        for (int i = 0; i < menuCategoryBean.getMenuItems().size(); i++) {
            int quantityItems = menuCategoryBean.getMenuItems().get(i).getQuantity();
            if (quantityItems > 0) {
                totalItemsCount += quantityItems;
            }
        }
        if (totalItemsCount > 0) {
            holder.mItemsCountTv.setText(String.valueOf(totalItemsCount));
            holder.mItemsCountTv.setVisibility(View.VISIBLE);
        } else {
            holder.mItemsCountTv.setVisibility(View.GONE);
        }
    }

    private void setupDiscount(CategoryMenuViewHolder holder, MenuCategoryBean menuCategoryBean) {
        int discountPercent = menuCategoryBean.getDiscount();
        // The badge colours are applied even when the badge ends up hidden.
        implementDiscountCustomization(holder);
        if (discountPercent > 0) {
            holder.mCategoryDiscount.setVisibility(View.VISIBLE);
            // The discount is formatted through the percent_sign string resource, for example with
            // "15" for a 15 discount.
            holder.mDiscountTv.setText(context.getString(R.string.percent_sign, String.valueOf(discountPercent)));
        } else {
            holder.mCategoryDiscount.setVisibility(View.GONE);
        }
    }

    private void implementDiscountCustomization(CategoryMenuViewHolder holder) {
        AppCustomizationBean appCustomizationBean = IWaiterApplication.getInstance().getAppCustomizationBean();
        // MULTIPLY blends the banner colour with the badge background, so the layout must give
        // category_discount a background drawable.
        holder.mCategoryDiscount.getBackground().setColorFilter(AppCustomizationUtils.getBannerColor(context, appCustomizationBean), PorterDuff.Mode.MULTIPLY);
        holder.mDiscountTv.setTextColor(AppCustomizationUtils.getTextColor(context, appCustomizationBean));
    }

    /**
     * An open list shows the up arrow and a closed list shows the down arrow, both driven only by
     * the bean's flag.
     */
    private void setupItemsListVisibility(CategoryMenuViewHolder holder, @NotNull MenuCategoryBean menuCategoryBean) {
        if (menuCategoryBean.isVisibleMenuItems()) {
            holder.menuItemsRecycleView.setVisibility(View.VISIBLE);
            holder.dropdownState.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_keyboard_arrow_up_black_24dp));
        } else {
            holder.menuItemsRecycleView.setVisibility(View.GONE);
            holder.dropdownState.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_keyboard_arrow_down_black_24dp));
        }
    }

    private void initItemsRecycleView(CategoryMenuViewHolder holder, MenuCategoryBean menuCategoryBean) {
        RecyclerView.LayoutManager categoryMenuRecycleLayoutManager = new CustomLinearLayoutManager(context);
        holder.menuItemsRecycleView.setLayoutManager(categoryMenuRecycleLayoutManager);
        MenuItemRecycleViewAdapter menuItemRecycleViewAdapter =
                new MenuItemRecycleViewAdapter(context, menuCategoryBean, selectDishesFragment);
        holder.menuItemsRecycleView.setAdapter(menuItemRecycleViewAdapter);
    }

    @Override
    public int getItemCount() {
        return menuCategoryList.size();
    }

    /**
     * A null argument is ignored completely: the flag is unchanged and there is no refresh.
     * Otherwise the contents are copied into the existing list, so getMenuCategoryList keeps
     * returning the same instance. If that list is null, nothing is copied, but the flag is still
     * stored and a refresh still runs.
     */
    public void swapData(ArrayList<MenuCategoryBean> menuCategoryList, boolean isRealList) {
        if (menuCategoryList == null) {
            return;
        }

        if (this.menuCategoryList != null) {
            this.menuCategoryList.clear();
            this.menuCategoryList.addAll(menuCategoryList);
        }
        this.isRealList = isRealList;
        notifyDataSetChanged();
    }

    public ArrayList<MenuCategoryBean> getMenuCategoryList() {
        return menuCategoryList;
    }

    class CategoryMenuViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.category_name_title)
        CustomTextView categoryName;
        @BindView(R.id.state_dropdown_icon)
        ImageView dropdownState;
        @BindView(R.id.menu_item_rv)
        RecyclerView menuItemsRecycleView;
        @BindView(R.id.discount_tv)
        CustomTextView mDiscountTv;
        @BindView(R.id.category_discount)
        LinearLayout mCategoryDiscount;
        @BindView(R.id.items_count_tv)
        CustomTextView mItemsCountTv;
        @BindView(R.id.category_name_ll)
        LinearLayout mCategoryNameLl;

        CategoryMenuViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }


    }

    /**
     * Opens the first category and adds one of its first item with the addon items of that item's
     * first addon group. Failing that, it uses the category's first addon group, and failing both,
     * it passes null. Each branch increments DemoUtils.SELECTED_DISHES_NUMBER once. The refresh
     * runs even when the list is empty.
     */
    public void selectScreenGrabDishes() {
        if (menuCategoryList != null && !menuCategoryList.isEmpty()) {
            MenuCategoryBean menuCategoryBean = menuCategoryList.get(0);

            menuCategoryBean.setVisibleMenuItems(true);

            // Requires the first category to hold at least one menu item; an empty list throws
            // IndexOutOfBoundsException.
            MenuItemBean menuItemBean = menuCategoryBean.getMenuItems().get(0);
            List<MenuAddonBean> menuAddonsList = menuItemBean.getAddons();
            List<MenuAddonBean> categoryAddonsList = menuCategoryBean.getMenuAddonBeans();


            if (menuAddonsList != null && !menuAddonsList.isEmpty()) {
                menuItemBean.addItemWithAddon(1, menuAddonsList.get(0).getMenuAddonItems());

                DemoUtils.SELECTED_DISHES_NUMBER++;
            } else {
                if (categoryAddonsList != null && !categoryAddonsList.isEmpty()) {
                    menuItemBean.addItemWithAddon(1, categoryAddonsList.get(0).getMenuAddonItems());

                    DemoUtils.SELECTED_DISHES_NUMBER++;
                } else {
                    menuItemBean.addItemWithAddon(1, null);
                    DemoUtils.SELECTED_DISHES_NUMBER++;
                }

            }

        }
        notifyDataSetChanged();
    }

    public boolean isRealList() {
        return isRealList;
    }

}
