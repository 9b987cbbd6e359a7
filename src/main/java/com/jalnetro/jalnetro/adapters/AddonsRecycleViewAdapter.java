/*
 * Shows a dish's addon groups as a list whose rows each hold a nested list, either a single-choice
 * group in a collapsible card or a multiple-choice group with a count badge. The constructor
 * copies the caller's groups into mAddons and sorts them, and every row binds to those copies, so
 * selection flags live on them. The current price level in mPriceLevelPosition is shared by all
 * inner adapters. A single choice changes the level, rebinds every row and reports copies of the
 * chosen items to the price listener. Both kinds of click may then ask the iteration listener for
 * the next step. updateAddonList appends a new group while keeping the existing choices. The price
 * and next-iteration listeners must be set before rows are clicked, since some paths call them
 * without a null check.
 */
package com.jalnetro.jalnetro.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.beans.MenuAddonBean;
import com.jalnetro.jalnetro.beans.response.AppCustomizationBean;
import com.jalnetro.jalnetro.listeners.OnNextIterationShouldBeCalled;
import com.jalnetro.jalnetro.listeners.OnPriceShouldChangeListener;
import com.jalnetro.jalnetro.listeners.OnSelectManyAddonClickListener;
import com.jalnetro.jalnetro.listeners.OnSelectOneAddonClickListener;
import com.jalnetro.jalnetro.listeners.OnSmoothScrollToPositionShouldBeCalled;
import com.jalnetro.jalnetro.other.AppCustomizationUtils;
import com.jalnetro.jalnetro.other.CustomLinearLayoutManager;
import com.jalnetro.jalnetro.other.IWaiterApplication;
import com.jalnetro.jalnetro.other.IWaiterFonts;
import com.jalnetro.jalnetro.views.CustomTextView;

import java.util.ArrayList;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;

public class AddonsRecycleViewAdapter extends RecyclerView.Adapter<AddonsRecycleViewAdapter.AddonsViewHolder> {

    private static final String TAG = "AddonsAdapter";
    private final Context mContext;
    /**
     * The caller's own list, held by reference: updateAddonList clears and refills it, so the
     * caller sees the rebuilt contents.
     */
    private final ArrayList<MenuAddonBean> originalAddons;
    /**
     * New MenuAddonBean instances built from each input group and kept sorted; positions passed to
     * onBindViewHolder index this list.
     */
    private final ArrayList<MenuAddonBean> mAddons;
    private Toast mToast;
    private OnPriceShouldChangeListener mOnPriceShouldChangeListener;
    private OnNextIterationShouldBeCalled mOnNextIterationShouldBeCalled;
    /**
     * Index used to read a price level from each item; a caller value of -1 is replaced in
     * sortAddons when a price-level group exists.
     */
    private int mPriceLevelPosition;
    /**
     * Set to true once any group is price-level and never set back to false; it switches on
     * price-level pricing in getAddons and getSelectedAddons.
     */
    private boolean mIsPriceLevelOne = false;
    private OnSmoothScrollToPositionShouldBeCalled mOnSmoothScrollToPositionShouldBeCalled;
    /**
     * Next-iteration requests are made only when this is greater than 1.
     */
    private int mNumberOfIteration;
    /**
     * Set to 0 here and passed unchanged to every inner adapter.
     */
    private int discount;

    public AddonsRecycleViewAdapter(Context context, ArrayList<MenuAddonBean> addons, int priceLevelPosition, int numberOfIterations) {
        this.mContext = context;
        mAddons = new ArrayList<>();
        originalAddons = addons;
        mPriceLevelPosition = priceLevelPosition;
        mNumberOfIteration = numberOfIterations;
        discount = 0;
        sortAddons(addons, mPriceLevelPosition);
    }

    /**
     * Appends to mAddons without clearing it, so updateAddonList clears it first. A price-level
     * group must have at least one item when the position is -1, because its first item is read.
     */
    private void sortAddons(ArrayList<MenuAddonBean> addons, int priceLevelPosition) {
        for (int i = 0; i < addons.size(); i++) {
            MenuAddonBean addonBean = new MenuAddonBean(addons.get(i));
            mAddons.add(addonBean);
            if (addonBean.isPriceLevelOne()) {
                mIsPriceLevelOne = true;
                if (priceLevelPosition == -1) {
                    // Example: the first item of the price-level group has orderBy 2, so the
                    // position becomes 1. Only a -1 argument is replaced; any other value is kept.
                    mPriceLevelPosition = addonBean.getMenuAddonItems().get(0).getOrderBy() - 1;
                }
            }
        }

        // The order comes from MenuAddonBean's own comparison; sorting after copying leaves the
        // caller's list in its given order.
        Collections.sort(mAddons);
    }

    @NonNull
    @Override
    public AddonsViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {

        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        View view = layoutInflater.inflate(R.layout.item_addons_new_ui, parent, /*attachToRoot=*/false);
        return new AddonsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NotNull final AddonsViewHolder holder, int position) {

        final MenuAddonBean addonBean = mAddons.get(position);
        final ArrayList<MenuAddonBean.MenuAddonItem> items = addonBean.getMenuAddonItems();

        // Select-one addon categories without any addon items are not shown.
        if (addonBean.getIsSelectOne() && items.size() == 0) {
            // Holders are recycled, so every container is hidden explicitly here; the early return
            // skips setupUiVisibility, which would otherwise reset them.
            holder.selectManyTitle.setVisibility(View.GONE);
            holder.addonSelectManyTitleCv.setVisibility(View.GONE);
            holder.selectManyAddonsRV.setVisibility(View.GONE);
            holder.selectOneAddonsRV.setVisibility(View.GONE);
            holder.addonSelectOneTitleCv.setVisibility(View.GONE);
            return;
        }

        setupUiVisibility(holder, addonBean);

        // Select-one groups with no items have already returned above, so this branch covers every
        // remaining select-one group and all others go to the select-many path.
        if (addonBean.getIsSelectOne() && items.size() > 0) {
            initSelectOneRecycleView(holder, items, addonBean.isPriceLevelOne(), this.discount);
        } else {
            initSelectManyRecycleView(holder, items, this.discount);
        }
    }

    private void setupUiVisibility(final AddonsViewHolder holder, MenuAddonBean addonBean) {
        if (addonBean.getIsSelectOne()) {
            holder.addonSelectManyTitleCv.setVisibility(View.GONE);
            holder.selectManyAddonsRV.setVisibility(View.GONE);
            holder.selectOneAddonsRV.setVisibility(View.VISIBLE);
            holder.addonSelectOneTitleCv.setVisibility(View.VISIBLE);
            holder.selectOneHeaderName.setText(addonBean.getTitle());
        } else {
            holder.addonSelectManyTitleCv.setVisibility(View.VISIBLE);
            holder.selectManyAddonsRV.setVisibility(View.VISIBLE);
            holder.selectOneAddonsRV.setVisibility(View.GONE);
            holder.addonSelectOneTitleCv.setVisibility(View.GONE);
            holder.selectManyTitle.setText(addonBean.getTitle());
        }
    }

    /**
     * A new inner adapter is built on every bind, so the rows always show prices at the current
     * mPriceLevelPosition. If an item is already chosen, the card starts collapsed with the chosen
     * name shown. The title click toggles the list but refuses to collapse it while nothing is
     * chosen.
     */
    private void initSelectOneRecycleView(final AddonsViewHolder holder, final ArrayList<MenuAddonBean.MenuAddonItem> items,
                                          Boolean isPriceLevelOne, int discount) {

        CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(mContext);
        holder.selectOneAddonsRV.setLayoutManager(layoutManager);

        SelectOneAddonsAdapter adapter = new SelectOneAddonsAdapter(mContext, items, isPriceLevelOne, mPriceLevelPosition, discount);
        holder.selectOneAddonsRV.setAdapter(adapter);


        adapter.setClickListener(new OnSelectOneAddonClickListener() {
            @Override
            public void onClick(int priceLevelPosition, boolean alreadyShowed) {
                Log.d(TAG, "onClick: ");
                // Removes any pending "selection missing" warning before the new choice is
                // handled.
                forceCloseToast();
                selectOneAddonSelected(priceLevelPosition, alreadyShowed);
            }
        });

        if (checkThatAddonAlreadyChoosed(items)) {
            holder.selectOneAddonsRV.setVisibility(View.GONE);
            holder.selectOneChoosedAddon.setVisibility(View.VISIBLE);
            holder.selectOneChoosedAddon.setText(getSelectedAddonName(items));
            closedState(holder);
        } else {
            holder.selectOneAddonsRV.setVisibility(View.VISIBLE);
            holder.selectOneChoosedAddon.setVisibility(View.GONE);
            openState(holder);
        }

        holder.addonSelectOneTitleCv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isShown is true only when the list and all its ancestors are visible.
                if (holder.selectOneAddonsRV.isShown()) {
                    if (checkThatAddonAlreadyChoosed(items)) {
                        holder.selectOneAddonsRV.setVisibility(View.GONE);
                        closedState(holder);
                    } else {
                        // Collapsing is refused until an item is chosen, and a warning toast is
                        // shown instead.
                        needShowSelectionMissedDialog();
                    }
                } else {
                    holder.selectOneAddonsRV.setVisibility(View.VISIBLE);

                    if (checkThatAddonAlreadyChoosed(items)) {
                        openState(holder);
                    } else {
                        // With nothing chosen, the reopened card keeps the neutral title
                        // background but shows the open arrow.
                        holder.addonSelectOneTitleLl.setBackgroundColor(mContext.getResources().getColor(R.color.select_one_addon_title));
                        holder.dropdownStateImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_keyboard_arrow_down_white_24dp));
                    }
                }
            }
        });
    }

    private void selectOneAddonSelected(int priceLevelPosition, boolean alreadyShowed) {
        // The inner adapter passes the price level: in the price-level group the chosen option's,
        // in any other group the current one. The full rebind redraws all prices at that level.
        mPriceLevelPosition = priceLevelPosition;
        // The full rebind must come before the price report, so that every row's new inner adapter
        // is built at the new level.
        notifyDataSetChanged();
        if (this.mOnSmoothScrollToPositionShouldBeCalled != null) {
            this.mOnSmoothScrollToPositionShouldBeCalled.scrollToLastItem();
        }

        if (mOnPriceShouldChangeListener != null) {
            mOnPriceShouldChangeListener.onPriceChanged(getSelectedAddons());
        }

        // The next iteration is requested only when the click reports alreadyShowed and more than
        // one iteration is configured.
        if (alreadyShowed) {
            if (mNumberOfIteration > 1) {
                mOnNextIterationShouldBeCalled.callNextIteration();
            }
        }
    }

    private void openState(AddonsViewHolder holder) {
        // Open-state colours come from the application-wide customization bean, while closedState
        // uses fixed resource colours.
        holder.addonSelectOneTitleLl.setBackgroundColor(AppCustomizationUtils.getTopCustomizationColor(mContext, getAppCustomizationBean()));
        holder.selectOneHeaderName.setTextColor(AppCustomizationUtils.getTextColor(mContext, getAppCustomizationBean()));
        holder.selectOneChoosedAddon.setTextColor(AppCustomizationUtils.getTextColor(mContext, getAppCustomizationBean()));
        holder.dropdownStateImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_keyboard_arrow_down_white_24dp));
    }

    private AppCustomizationBean getAppCustomizationBean() {
        return IWaiterApplication.getInstance().getAppCustomizationBean();
    }

    private void closedState(AddonsViewHolder holder) {
        holder.addonSelectOneTitleLl.setBackgroundColor(mContext.getResources().getColor(R.color.select_one_addon_title));
        holder.selectOneChoosedAddon.setTextColor(mContext.getResources().getColor(R.color.iwaiter_black));
        holder.selectOneHeaderName.setTextColor(mContext.getResources().getColor(R.color.iwaiter_black));
        holder.dropdownStateImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_keyboard_arrow_right_black_24dp));
    }

    /**
     * Does nothing when no toast has been made yet.
     */
    public void forceCloseToast() {
        if (mToast != null) {
            mToast.cancel();
        }
    }

    /**
     * Scans the whole list, so if several items are chosen the last one's title wins; returns ""
     * when none is chosen.
     */
    private String getSelectedAddonName(ArrayList<MenuAddonBean.MenuAddonItem> addons) {
        String selectedName = "";
        for (int i = 0; i < addons.size(); i++) {

            MenuAddonBean.MenuAddonItem item = addons.get(i);
            if (item.isChoosed()) {
                selectedName = item.getTitle();
            }
        }
        return selectedName;
    }

    /**
     * Returns false for an empty list.
     */
    private static boolean checkThatAddonAlreadyChoosed(ArrayList<MenuAddonBean.MenuAddonItem> addons) {
        for (MenuAddonBean.MenuAddonItem item : addons) {
            if (item.isChoosed()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getItemCount() {
        return mAddons.size();
    }

    /**
     * Changes the displayed beans in place: when any group is price-level, each chosen item's
     * price is overwritten with its price at the current level. Returns the live list, not a copy.
     */
    public ArrayList<MenuAddonBean> getAddons() {
        for (MenuAddonBean menuAddon : mAddons) {
            for (MenuAddonBean.MenuAddonItem addonItem : menuAddon.getMenuAddonItems()) {
                if (addonItem.isChoosed() && mIsPriceLevelOne) {
                    addonItem.setPrice(addonItem.getPrice(mPriceLevelPosition));
                }
            }
        }
        return mAddons;
    }

    /**
     * Every existing item is marked hidden and already shown, so the current select-many groups
     * rebind collapsed and their clicks no longer request the next iteration. The new group keeps
     * its own flags.
     */
    public void updateAddonList(MenuAddonBean addons) {
        for (int i = 0; i < mAddons.size(); i++) {
            for (int k = 0; k < mAddons.get(i).getMenuAddonItems().size(); k++) {
                mAddons.get(i).getMenuAddonItems().get(k).setNeedToBeHide(true);
                mAddons.get(i).getMenuAddonItems().get(k).setAlreadyShowed(true);
            }
        }
        // originalAddons is refilled from mAddons before mAddons is cleared, because after the
        // clear the current beans and their choices would be lost.
        originalAddons.clear();
        originalAddons.addAll(mAddons);
        originalAddons.add(addons);
        mAddons.clear();
        // Rebuilding makes fresh copies that include the new group and re-sorts them; a price
        // level other than -1 is kept as it is.
        sortAddons(originalAddons, mPriceLevelPosition);

        notifyDataSetChanged();
    }

    /**
     * Returns copies of the chosen items, in sorted group order, so the price changes below never
     * touch the beans the rows display. With no price-level group, the copies keep their own
     * prices.
     */
    public ArrayList<MenuAddonBean.MenuAddonItem> getSelectedAddons() {
        ArrayList<MenuAddonBean.MenuAddonItem> selectedAddons = new ArrayList<>();

        for (MenuAddonBean menuAddon : mAddons) {
            for (MenuAddonBean.MenuAddonItem addonItem : menuAddon.getMenuAddonItems()) {
                if (addonItem.isChoosed()) {
                    MenuAddonBean.MenuAddonItem addonItemCopy = addonItem.copy();
                    selectedAddons.add(addonItemCopy);
                    if (mIsPriceLevelOne){
                        addonItemCopy.setPrice(addonItemCopy.getPrice(mPriceLevelPosition));
                        // The chosen size carries the dish's price, which MenuItemBean then
                        // replaces, as for favourites.
                        if (menuAddon.isPriceLevelOne()) {
                            addonItemCopy.setPricePosition(mPriceLevelPosition);
                        }
                    }
                }

            }
        }

        return selectedAddons;
    }

    public void setOnPriceShouldChangeListener(OnPriceShouldChangeListener clickListener) {
        this.mOnPriceShouldChangeListener = clickListener;
    }

    public void setOnNextIterationShouldBeCalled(OnNextIterationShouldBeCalled listener) {
        mOnNextIterationShouldBeCalled = listener;
    }

    public void setOnSmoothScrollToPositionShouldBeCalled(OnSmoothScrollToPositionShouldBeCalled
                                                                  onSmoothScrollToPositionShouldBeCalled) {
        this.mOnSmoothScrollToPositionShouldBeCalled = onSmoothScrollToPositionShouldBeCalled;
    }

    /**
     * Cancelling the previous toast keeps at most one warning on screen.
     */
    private void showCustomToast(final String message) {
        if (mToast != null) {
            mToast.cancel();
        }
        mToast = Toast.makeText(mContext, message, Toast.LENGTH_LONG);

        View toastView = mToast.getView();

        // getView can return null, in which case the toast is shown without the text styling.
        if (toastView != null) {
            // Style the toast's message text
            TextView text = toastView.findViewById(android.R.id.message);
            text.setTextSize(14);
            text.setGravity(Gravity.CENTER);
            text.setTypeface(IWaiterFonts.get(mContext).getRobotoRegular());
        }
        mToast.show();
    }

    /**
     * Shows the warning as a toast, replacing any earlier one.
     */
    public void needShowSelectionMissedDialog() {
        showCustomToast(mContext.getResources().getString(R.string.select_addons_need_to_select_warning));
    }

    /**
     * Like the select-one path, this builds a fresh inner adapter at the current price level on
     * each bind. A click reports the selection, refreshes the count badge and may request the next
     * iteration. The expanded or collapsed state is stored on the items, so it survives rebinds.
     */
    private void initSelectManyRecycleView(final AddonsViewHolder holder, final ArrayList<MenuAddonBean.MenuAddonItem> addonItem,
                                           int discount) {
        CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(mContext);
        holder.selectManyAddonsRV.setLayoutManager(layoutManager);
        final SelectManyAddonsAdapter adapter = new SelectManyAddonsAdapter(mContext, addonItem, mPriceLevelPosition, discount);
        holder.selectManyAddonsRV.setAdapter(adapter);

        adapter.setOnSelectManyAddonClickListener(new OnSelectManyAddonClickListener() {
            @Override
            public void onClick(boolean alreadyShowed) {
                mOnPriceShouldChangeListener.onPriceChanged(getSelectedAddons());
                setupSelectedAddonsCount(holder, addonItem);
                if (alreadyShowed) {
                    // Example: after updateAddonList, the first item of an older group is marked
                    // already shown, so clicks there do not request a new iteration, while a newly
                    // added group still can.
                    if (mNumberOfIteration > 1 && !alreadyShowed(addonItem)) {
                        mOnNextIterationShouldBeCalled.callNextIteration();
                    }
                }
            }
        });

        // show select many addons at a first time, and hide at second time.
        if (needToBeHide(addonItem)) {
            // One flagged item is enough to collapse the group; updateAddonList flags all items.
            holder.selectManyAddonsRV.setVisibility(View.GONE);
            holder.dropdownSelectManyStateImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_keyboard_arrow_down_black_24dp));
        } else {
            holder.selectManyAddonsRV.setVisibility(View.VISIBLE);
            holder.dropdownSelectManyStateImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_keyboard_arrow_up_black_24dp));
        }

        holder.addonSelectManyTitleCv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.selectManyAddonsRV.isShown()) {
                    // The flag is written to every item so that the next bind, which builds a new
                    // adapter, restores this state.
                    setupNeedToBeHide(true, addonItem);
                    holder.selectManyAddonsRV.setVisibility(View.GONE);
                    holder.dropdownSelectManyStateImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_keyboard_arrow_down_black_24dp));
                } else {
                    setupNeedToBeHide(false, addonItem);
                    holder.selectManyAddonsRV.setVisibility(View.VISIBLE);
                    holder.dropdownSelectManyStateImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_keyboard_arrow_up_black_24dp));
                }
            }
        });

        // Sets the badge from the current choices when the row is bound, not only after clicks.
        setupSelectedAddonsCount(holder, addonItem);
    }

    /**
     * The badge is hidden first, then shown only when at least one item is chosen.
     */
    private void setupSelectedAddonsCount(AddonsViewHolder holder, ArrayList<MenuAddonBean.MenuAddonItem> addonItem) {
        holder.smNumberOfSelectedItems.setVisibility(View.GONE);
        String numberOfSelectedAddons = calculateSelectedSMAddons(addonItem);
        if (!TextUtils.isEmpty(numberOfSelectedAddons)) {
            holder.smNumberOfSelectedItems.setText(numberOfSelectedAddons);
            holder.smNumberOfSelectedItems.setVisibility(View.VISIBLE);

        } else {
            holder.smNumberOfSelectedItems.setVisibility(View.GONE);
        }

    }

    /**
     * Example: three chosen items give "3"; none gives "", which setupSelectedAddonsCount treats
     * as "hide the badge".
     */
    private String calculateSelectedSMAddons(ArrayList<MenuAddonBean.MenuAddonItem> adaddonItems) {
        int totalSelectedAddons = 0;
        for (int i = 0; i < adaddonItems.size(); i++) {
            if (adaddonItems.get(i).isChoosed()) {
                totalSelectedAddons++;
            }
        }
        if (totalSelectedAddons > 0) {
            return String.valueOf(totalSelectedAddons);
        }
        return "";
    }

    private void setupNeedToBeHide(boolean needToBeHide, ArrayList<MenuAddonBean.MenuAddonItem> addonItems) {
        for (int i = 0; i < addonItems.size(); i++) {
            addonItems.get(i).setNeedToBeHide(needToBeHide);
        }
    }

    /**
     * Returns true as soon as any item is flagged; an empty list gives false.
     */
    private boolean needToBeHide(ArrayList<MenuAddonBean.MenuAddonItem> addonItems) {
        for (int i = 0; i < addonItems.size(); i++) {
            if (addonItems.get(i).getNeedToBeHide()) {
                return true;
            }
        }
        return false;
    }

    private boolean alreadyShowed(ArrayList<MenuAddonBean.MenuAddonItem> addonItems) {
        // Only the first item is checked; a null or empty list gives false.
        return addonItems != null && !addonItems.isEmpty() && addonItems.get(0).isAlreadyShowed();
    }

    /**
     * Fields are filled by ButterKnife from the item_addons_new_ui row layout and are then
     * non-null for onBindViewHolder.
     */
    class AddonsViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.select_one_addons_rv)
        RecyclerView selectOneAddonsRV;

        @BindView(R.id.select_manny_addons_rv)
        RecyclerView selectManyAddonsRV;

        @BindView(R.id.select_one_title_cv)
        CardView addonSelectOneTitleCv;

        @BindView(R.id.addon_header_tv)
        CustomTextView selectManyTitle;

        @BindView(R.id.select_many_ll)
        ConstraintLayout addonSelectManyTitleCv;

        @BindView(R.id.select_one_title_ll)
        ConstraintLayout addonSelectOneTitleLl;

        @BindView(R.id.select_one_name)
        CustomTextView selectOneHeaderName;

        @BindView(R.id.select_one_choosed_addon_name)
        CustomTextView selectOneChoosedAddon;

        @BindView(R.id.state_dropdown_icon)
        ImageView dropdownStateImage;

        @BindView(R.id.state_sm_dropdown_icon)
        ImageView dropdownSelectManyStateImage;

        @BindView(R.id.sm_number_of_items_count)
        CustomTextView smNumberOfSelectedItems;

        AddonsViewHolder(View itemView) {
            super(itemView);
            // Binding happens once, in the constructor, before any bind call reads the fields.
            ButterKnife.bind(this, itemView);
        }
    }

}
