/*
 * Shows a full-screen dialog that walks the user through a menu item's addon groups one group at a
 * time, then hands the chosen addons to a listener. onCreate reads the item, the addon groups and
 * a category discount from the arguments, and onCreateView binds the views and runs the init
 * steps. originalAddonList holds every group, sorted once; addonList holds the groups revealed so
 * far and seeds the adapter. Each advance, from the button or from the adapter, first checks that
 * every revealed select-one group has a chosen item, then reveals the next group, until a final
 * button click fires the listener and dismisses. The adapter's price callback keeps the displayed
 * total current.
 */
package com.jalnetro.jalnetro.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Layout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.adapters.AddonsRecycleViewAdapter;
import com.jalnetro.jalnetro.beans.MenuAddonBean;
import com.jalnetro.jalnetro.beans.MenuItemBean;
import com.jalnetro.jalnetro.beans.response.AppCustomizationBean;
import com.jalnetro.jalnetro.listeners.OnAddAddonToBasketListener;
import com.jalnetro.jalnetro.listeners.OnNextIterationShouldBeCalled;
import com.jalnetro.jalnetro.listeners.OnPriceShouldChangeListener;
import com.jalnetro.jalnetro.listeners.OnSmoothScrollToPositionShouldBeCalled;
import com.jalnetro.jalnetro.other.AppCustomizationUtils;
import com.jalnetro.jalnetro.other.IWaiterApplication;
import com.jalnetro.jalnetro.other.MixpanelHelper;
import com.jalnetro.jalnetro.other.PriceUtils;
import com.jalnetro.jalnetro.other.Util;
import com.jalnetro.jalnetro.views.CustomTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class SelectAddonDialogFragment extends DialogFragment {

    /**
     * Line limit for the collapsed description; also restored when the user collapses it again.
     */
    private static final int MAX_LINES_DESCRIPTION = 3;

    private static final String SCREEN_NAME = "Select addons dialog";

    @BindView(R.id.close_btn)
    ImageButton mCloseBtn;

    @BindView(R.id.item_name)
    CustomTextView mItemName;

    @BindView(R.id.item_price)
    CustomTextView mItemPrice;

    @BindView(R.id.item_description)
    CustomTextView mItemDescription;

    @BindView(R.id.addons_rv)
    RecyclerView mAddonsRv;

    @BindView(R.id.menu_add_addons_btn)
    RelativeLayout mMenuAddAddonsBtn;

    @BindView(R.id.open_close_item_description)
    CustomTextView mOpenCloseItemDescription;

    @BindView(R.id.addon_price_footer)
    CustomTextView mAddonPriceFooter;

    @BindView(R.id.next_add_to_basket_button)
    CustomTextView mNextAddToBasketButton;

    @BindView(R.id.item_price_without_discount)
    CustomTextView mItemPriceWithoutDiscount;

    @BindView(R.id.counter_tv)
    CustomTextView counterTv;

    Unbinder unbinder;

    private AddonsRecycleViewAdapter addonsRecycleViewAdapter;

    /**
     * Groups revealed so far, in order. Its size is always the index in originalAddonList of the
     * next group to reveal.
     */
    private ArrayList<MenuAddonBean> addonList = new ArrayList<>();

    private OnAddAddonToBasketListener mOnAddAddonToBasketListener;

    private boolean isDescriptionOpened;

    private MenuItemBean itemBean;

    /**
     * Sorted in place by initFirstIterationListOfAddons, so every index used after the recycler
     * view is set up refers to the sorted order.
     */
    private ArrayList<MenuAddonBean> originalAddonList;

    /**
     * Never reassigned here, so the step counter is always shown.
     */
    private boolean isAddonsStepCounterAvailable = true;

    /**
     * Kept from onCreateDialog so closeSelectAddonsDialog can dismiss the same dialog instance.
     */
    private Dialog dialog;
    /**
     * Discount from the arguments; above zero, the struck-through undiscounted price is shown next
     * to the discounted one.
     */
    private int discount;

    /**
     * Reads the arguments under "Item bean", "Addons list" and "Category Discount". onCreateView
     * dereferences itemBean and originalAddonList, so both must be supplied.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            itemBean = (MenuItemBean) getArguments().getSerializable("Item bean");
            originalAddonList = (ArrayList<MenuAddonBean>) getArguments().get("Addons list");
            discount = getArguments().getInt("Category Discount");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // requireNonNull throws if the dialog has no window at this point.
        Objects.requireNonNull(getDialog().getWindow()).getAttributes().windowAnimations = R.style.DialogAnimation;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // Stretches the window to full screen each time the dialog starts.
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Order matters: initDescription sets the text before checkEllipsize measures it.
        // initAddonsRecycleView sorts the groups, seeds addonList and creates the adapter, which
        // every later step and click relies on. implementCustomization runs last so its colours
        // override the earlier ones.
        View view = inflater.inflate(R.layout.frgment_addon_selection, container, false);
        unbinder = ButterKnife.bind(this, view);
        mItemName.setText(itemBean.getTitle());
        MixpanelHelper
                .getInstance(getContext())
                .trackScreenNameFirebase(getActivity(), SCREEN_NAME);
        initCloseButton();
        initDescription();
        checkEllipsize();
        initOpenCloseDescription();
        initPrice();
        initAddonsRecycleView();
        initNextButton();
        initAddonsCounter(0);
        implementCustomization();
        return view;
    }

    /**
     * Runs before the groups are sorted, so the first price-level group it finds follows argument
     * order. The undiscounted price is shown struck through only when a discount applies.
     */
    private void initPrice() {
        updatePriceLvlItem(originalAddonList, itemBean);
        double originItemPrice = getOriginItemPrice(itemBean, originalAddonList);
        String formattedPrice = Util.getFormattedPrice(originItemPrice);
        if (discount > 0) {
            mItemPrice.setTextColor(AppCustomizationUtils.getBannerColor(getContext(), getAppCustomizationBean()));
            mItemPriceWithoutDiscount.setVisibility(View.VISIBLE);
            mItemPriceWithoutDiscount.setPaintFlags(mItemPriceWithoutDiscount.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            mItemPriceWithoutDiscount.setText(formattedPrice);
        } else {
            mItemPriceWithoutDiscount.setVisibility(View.GONE);
            mItemPrice.setTextColor(getResources().getColor(R.color.iwaiter_black));
        }
        mItemPrice.setText(PriceUtils.formattedPriceWithDiscount(originItemPrice, discount));
        mAddonPriceFooter.setText(PriceUtils.formattedPriceWithDiscount(originItemPrice, discount));
    }

    /**
     * Sets the item's price-level flag when any group is price-level-one; it never clears the
     * flag.
     */
    private void updatePriceLvlItem(List<MenuAddonBean> addonList, MenuItemBean itemBean) {
        for (MenuAddonBean bean : addonList) {
            if (bean.isPriceLevelOne()) {
                itemBean.setPriceLvl(true);
            }
        }
    }

    /**
     * For a price-level item, the index passed to getPrice comes from the first price-level group.
     * Example: that group's first item has orderBy 3, so getPrice(2) is called. Other items use
     * getPrice(-1).
     */
    private double getOriginItemPrice(MenuItemBean itemBean, ArrayList<MenuAddonBean> addonList) {
        if (itemBean.isPriceLvl()) {
            return itemBean.getPrice(getOriginalOrderBy(addonList));
        }
        return itemBean.getPrice(-1);
    }

    /**
     * Returns orderBy minus one of the first item in the first price-level-one group that has
     * items. Returns 0 for a null or empty list, or when no group qualifies.
     */
    private int getOriginalOrderBy(ArrayList<MenuAddonBean> addonList) {
        if (addonList != null && !addonList.isEmpty()) {
            for (int i = 0; i < addonList.size(); i++) {
                MenuAddonBean menuAddonBean = addonList.get(i);
                List<MenuAddonBean.MenuAddonItem> menuAddonItems = menuAddonBean.getMenuAddonItems();
                if (menuAddonBean.isPriceLevelOne() && menuAddonItems != null && !menuAddonItems.isEmpty()) {
                    return menuAddonItems.get(0).getOrderBy() - 1;
                }
            }
        }
        return 0;
    }

    private void initNextButton() {
        // With a single group the first step is also the last, so the button starts out as "add to
        // basket".
        if (originalAddonList.size() == 1) {
            mNextAddToBasketButton.setText(getResources().getString(R.string.select_addons_add_to_basket));
        }
        mMenuAddAddonsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initNextIteration(true);
            }
        });
    }

    private void implementCustomization() {
        int topCustomizationColor = AppCustomizationUtils.getTopCustomizationColor(getContext(), getAppCustomizationBean());
        int textColor = AppCustomizationUtils.getTextColor(getContext(), getAppCustomizationBean());
        mNextAddToBasketButton.setBackgroundColor(topCustomizationColor);
        mMenuAddAddonsBtn.setBackgroundColor(topCustomizationColor);
        mNextAddToBasketButton.setTextColor(textColor);
        mAddonPriceFooter.setTextColor(textColor);
    }

    private AppCustomizationBean getAppCustomizationBean() {
        return IWaiterApplication.getInstance().getAppCustomizationBean();
    }

    /**
     * Advances one step or finishes. nextPosition always equals addonList.size(). Example: 4
     * groups with 2 revealed gives nextPosition 2; that is not 3, so the label reads "next", the
     * counter reads "3 of 4" and group 2 is appended. Once every group is revealed, only a real
     * button click (clickOnButton true) sends the selection and closes. An adapter-triggered call
     * does nothing at that point. If a select-one choice is missing, the adapter shows its
     * missed-selection prompt instead.
     */
    private void initNextIteration(boolean clickOnButton) {
        boolean allIsSelected = checkThatAllSelectOneAddonsWasSelected(addonsRecycleViewAdapter.getAddons());
        if (allIsSelected) {
            if (addonList.size() < originalAddonList.size()) {
                int nextPosition = originalAddonList.size() - (originalAddonList.size() - addonList.size());
                if (nextPosition == originalAddonList.size() - 1) {
                    mNextAddToBasketButton.setText(getResources().getString(R.string.select_addons_add_to_basket));
                } else {
                    mNextAddToBasketButton.setText(getResources().getString(R.string.select_addons_next));
                }
                initAddonsCounter(nextPosition);
                MenuAddonBean bean = originalAddonList.get(nextPosition);
                addonList.add(bean);
                if (addonsRecycleViewAdapter != null) {
                    addonsRecycleViewAdapter.updateAddonList(bean);
                }
                scrollRecycleView();
            } else {
                if (clickOnButton) {
                    if (mOnAddAddonToBasketListener != null) {
                        mOnAddAddonToBasketListener.onAddItemAndAddonsToBasket(addonsRecycleViewAdapter.getSelectedAddons());
                    }
                    closeSelectAddonsDialog();
                }
            }
        } else {
            if (addonsRecycleViewAdapter != null) {
                addonsRecycleViewAdapter.needShowSelectionMissedDialog();
            }
        }
    }

    private void initAddonsCounter(int position) {
        if (isAddonsStepCounterAvailable) {
            int count = originalAddonList.size();
            // Shows a one-based step against the total group count, e.g. position 0 of 4 shows "1"
            // and "4".
            counterTv.setText(getString(R.string.addons_counter_of, String.valueOf(position + 1), String.valueOf(count)));
            counterTv.setVisibility(View.VISIBLE);
        } else {
            counterTv.setVisibility(View.GONE);
        }
    }

    private void initCloseButton() {
        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSelectAddonsDialog();
            }
        });
    }

    /**
     * Counts the select-one groups and the chosen items inside those groups, and returns true when
     * the two counts match. Example: two select-one groups with one chosen item each gives 2 == 2,
     * so the result is true. A list with no select-one groups gives 0 == 0, which is also true.
     */
    private boolean checkThatAllSelectOneAddonsWasSelected(ArrayList<MenuAddonBean> addons) {
        boolean checkSelection = false;
        List<MenuAddonBean.MenuAddonItem> menuAddonItems = new ArrayList<>();
        int counterIsSelectOneAddons = 0;
        for (int i = 0; i < addons.size(); i++) {
            if (addons.get(i).getIsSelectOne()) {
                counterIsSelectOneAddons++;
                menuAddonItems.addAll(addons.get(i).getMenuAddonItems());
            }
        }
        int counterIsSelectedMenuAddonItems = 0;
        for (int i = 0; i < menuAddonItems.size(); i++) {
            if (menuAddonItems.get(i).isChoosed()) {
                counterIsSelectedMenuAddonItems++;
            }
        }
        if (counterIsSelectOneAddons == counterIsSelectedMenuAddonItems) {
            checkSelection = true;
        }
        return checkSelection;
    }

    /**
     * Does nothing once detached. It closes the adapter's toast before dismissing. If dismiss
     * throws while the fragment is still added, the app is relaunched.
     */
    private void closeSelectAddonsDialog() {
        if (isAdded()) {
            if (addonsRecycleViewAdapter != null) {
                addonsRecycleViewAdapter.forceCloseToast();
            }
            try {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Exception ex) {
                if (isAdded()) {
                    recreateApp();
                }
            }
        }
    }

    // restarts the app from its launch activity
    private void recreateApp() {
        // Finishes the current activity, then starts the launch intent. CLEAR_TOP is added only
        // when the package has a launch intent.
        Intent launchIntent = Objects.requireNonNull(getContext()).getPackageManager()
                .getLaunchIntentForPackage(getContext().getPackageName());
        if (launchIntent != null) {
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        Objects.requireNonNull(getActivity()).finish();
        startActivity(launchIntent);
    }

    /**
     * An empty description hides the view, but the text and the collapsed line settings are still
     * applied.
     */
    private void initDescription() {
        String description = itemBean.getDescription();
        if (description == null || description.isEmpty()) {
            mItemDescription.setVisibility(View.GONE);
        }
        mItemDescription.setText(description);
        mItemDescription.setMaxLines(MAX_LINES_DESCRIPTION);
        mItemDescription.setEllipsize(TextUtils.TruncateAt.END);
    }

    private void initOpenCloseDescription() {
        mOpenCloseItemDescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCloseDescription();
            }
        });
        mOpenCloseItemDescription.setPaintFlags(mOpenCloseItemDescription.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    /**
     * Switches between collapsed (3 lines, end ellipsis, "read more") and expanded (100 lines, no
     * ellipsis, "done"). isDescriptionOpened records the current state.
     */
    private void showCloseDescription() {
        if (isDescriptionOpened) {
            mItemDescription.setMaxLines(MAX_LINES_DESCRIPTION);
            mItemDescription.setEllipsize(TextUtils.TruncateAt.END);
            mOpenCloseItemDescription.setText(R.string.select_addons_read_more);
            isDescriptionOpened = false;
        } else {
            mItemDescription.setMaxLines(100);
            mItemDescription.setEllipsize(null);
            mOpenCloseItemDescription.setText(R.string.select_addons_done);
            isDescriptionOpened = true;
        }
    }

    /**
     * Runs after every layout pass and reveals the toggle when the last laid-out line is
     * ellipsized. Nothing here hides the toggle again, so it stays available for collapsing after
     * expanding removes the ellipsis.
     */
    private void checkEllipsize() {
        ViewTreeObserver vto = mItemDescription.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Layout layout = mItemDescription.getLayout();
                if (layout != null) {
                    int lines = layout.getLineCount();
                    if (lines > 0)
                        if (layout.getEllipsisCount(lines - 1) > 0)
                            mOpenCloseItemDescription.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void initAddonsRecycleView() {
        initFirstIterationListOfAddons();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        mAddonsRv.setLayoutManager(linearLayoutManager);
        // The adapter gets the revealed-groups list and the total group count.
        addonsRecycleViewAdapter = new AddonsRecycleViewAdapter(getContext(), addonList,
                -1, originalAddonList.size());
        // Each selection change in the adapter recomputes the displayed price.
        addonsRecycleViewAdapter.setOnPriceShouldChangeListener(new OnPriceShouldChangeListener() {
            @Override
            public void onPriceChanged(ArrayList<MenuAddonBean.MenuAddonItem> selectedAddons) {
                calculatePrice(selectedAddons, itemBean);
            }
        });
        // The adapter can trigger an advance itself. Passing false means such a call can reveal a
        // group but never completes the order.
        addonsRecycleViewAdapter.setOnNextIterationShouldBeCalled(new OnNextIterationShouldBeCalled() {
            @Override
            public void callNextIteration() {
                initNextIteration(false);
            }
        });

        addonsRecycleViewAdapter.setOnSmoothScrollToPositionShouldBeCalled(new OnSmoothScrollToPositionShouldBeCalled() {
            @Override
            public void scrollToLastItem() {
                scrollRecycleView();
            }
        });

        mAddonsRv.setAdapter(addonsRecycleViewAdapter);
    }

    /**
     * Posted to the recycler view's queue so the scroll happens after pending adapter changes.
     * Targets the second-to-last position, clamped at 0. Example: 3 items scrolls to position 1,
     * and 1 item scrolls to position 0.
     */
    private void scrollRecycleView() {
        if (mAddonsRv != null) {
            mAddonsRv.post(new Runnable() {
                @Override
                public void run() {
                    if (addonsRecycleViewAdapter != null) {
                        int scrollPosition = addonsRecycleViewAdapter.getItemCount() - 2;
                        if (scrollPosition < 0) {
                            scrollPosition = 0;
                        }
                        if (mAddonsRv != null) {
                            mAddonsRv.smoothScrollToPosition(scrollPosition);
                        }
                    }
                }
            });
        }
    }

    /**
     * Sorts by MenuAddonBean's natural ordering and reveals the first group. A null or empty list
     * leaves addonList empty.
     */
    private void initFirstIterationListOfAddons() {
        if (originalAddonList != null && !originalAddonList.isEmpty()) {
            Collections.sort(this.originalAddonList);
            addonList.add(originalAddonList.get(0));
        }
    }

    /**
     * A price-level item starts from 0, so the addons carry the price; any other item starts from
     * its own price. Each selected addon's getPrice(-1) is then added. The views are updated only
     * while attached, and the undiscounted text is refreshed even when it is hidden.
     */
    private void calculatePrice(ArrayList<MenuAddonBean.MenuAddonItem> selectedAddons, MenuItemBean itemBean) {
        double summaryPrice;
        if (itemBean.isPriceLvl()) {
            summaryPrice = 0;
        } else {
            summaryPrice = itemBean.getPrice(-1);
        }
        for (int i = 0; i < selectedAddons.size(); i++) {
            summaryPrice += selectedAddons.get(i).getPrice(-1);
        }
        String formattedPrice = Util.getFormattedPrice(summaryPrice);
        if (isAdded()) {
            mItemPrice.setText(PriceUtils.formattedPriceWithDiscount(summaryPrice, discount));
            mItemPriceWithoutDiscount.setText(formattedPrice);
            mAddonPriceFooter.setText(PriceUtils.formattedPriceWithDiscount(summaryPrice, discount));
        }
    }

    /**
     * Must be set before the final click. If it is null, the dialog still closes but nothing is
     * sent.
     */
    public void setOnAddAddonToBasketListener(OnAddAddonToBasketListener onAddAddonToBasketListener) {
        this.mOnAddAddonToBasketListener = onAddAddonToBasketListener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        this.dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // intercept back button to close dialog
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                // Acting only on ACTION_UP handles a press once. The DOWN event returns false and
                // passes through.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (keyEvent.getAction() == KeyEvent.ACTION_UP)) {
                    closeSelectAddonsDialog();
                    return true;
                }
                return false;
            }
        });
        return dialog;
    }

    @Override
    public void onStop() {
        super.onStop();
        if (addonsRecycleViewAdapter != null) {
            addonsRecycleViewAdapter.forceCloseToast();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
        }
    }
}
