/*
 * A RecyclerView adapter that shows a list of addon items as radio buttons with prices and lets
 * the user pick one of them. Binding reads each item's chosen flag to decide which row is checked.
 * A tap clears every item's flag, marks the tapped item, logs an analytics event and, for
 * price-level-one groups, moves the price level to the tapped item's orderBy minus one. It then
 * rebinds all rows and tells the listener the price level and whether a choice existed before the
 * tap. The item list is the caller's own list, so every flag change is seen outside the adapter.
 */
package com.jalnetro.jalnetro.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.beans.MenuAddonBean;
import com.jalnetro.jalnetro.listeners.OnSelectOneAddonClickListener;
import com.jalnetro.jalnetro.other.AnalyticsHelper;
import com.jalnetro.jalnetro.other.AppCustomizationUtils;
import com.jalnetro.jalnetro.other.IWaiterApplication;
import com.jalnetro.jalnetro.other.IWaiterFonts;
import com.jalnetro.jalnetro.other.PriceUtils;
import com.jalnetro.jalnetro.other.Util;
import com.jalnetro.jalnetro.views.CustomTextView;

import java.util.ArrayList;

public class SelectOneAddonsAdapter extends RecyclerView.Adapter<SelectOneAddonsAdapter.SelectOneAddonsViewHolder> {

    /**
     * Held by reference, so setChoosed calls here change the caller's items.
     */
    private final ArrayList<MenuAddonBean.MenuAddonItem> mSelectOneAddons;

    private OnSelectOneAddonClickListener mOnSelectOneAddonClickListener;
    /**
     * -1 means no row is checked. It is updated while binding from the item flags and again on
     * every tap.
     */
    private int lastCheckedPosition = -1;
    /**
     * Starts true. checkThatAddonWasSelectedPrev sets it to false, and nothing in this class sets
     * it back, so after the first tap on an already-chosen list it stays false.
     */
    private boolean mNeedToCallNextIteration = true;
    /**
     * Passed to getPrice, where 0 to 4 pick a price level and any other value falls back to the
     * base price.
     */
    private int mPriceLvlPosition;
    private boolean isPriceLvlOne;
    private final Context mContext;
    /**
     * Any value above zero switches every row to the discounted price and the banner colour.
     */
    private int discount;

    SelectOneAddonsAdapter(Context context, ArrayList<MenuAddonBean.MenuAddonItem> selectOneAddons,
                           boolean isPriceLvlOne, int priceLvlPosition, int discount) {
        mContext = context;
        mSelectOneAddons = selectOneAddons;
        this.isPriceLvlOne = isPriceLvlOne;
        mPriceLvlPosition = priceLvlPosition;
        this.discount = discount;
    }

    @Override
    @NonNull
    public SelectOneAddonsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_addon_select_one, parent, false);
        SelectOneAddonsViewHolder holder = new SelectOneAddonsViewHolder(view);
        holder.soAddonNameRb = view.findViewById(R.id.addon_name_rb);
        holder.soAddonPrice = view.findViewById(R.id.addon_price);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull SelectOneAddonsViewHolder holder,
                                 int position) {
        final MenuAddonBean.MenuAddonItem menuAddonItem = mSelectOneAddons.get(position);

        holder.soAddonNameRb.setTypeface(IWaiterFonts.get(mContext).getRobotoRegular());
        holder.soAddonNameRb.setText(menuAddonItem.getTitle());
        initAddonPrice(holder, menuAddonItem);

        // This update runs before setChecked, so a chosen item checks its own row even when it is
        // the first row bound. Rows bound after it compare against the new value.
        if (menuAddonItem.isChoosed()) {
            lastCheckedPosition = holder.getAdapterPosition();
        }
        // Every bind sets the state explicitly, so a recycled view never keeps a stale check.
        holder.soAddonNameRb.setChecked((position == lastCheckedPosition));

        holder.soAddonNameRb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemSelected(holder, menuAddonItem);
            }
        });
        // Tapping the price text selects the row just as tapping the radio button does.
        holder.soAddonPrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemSelected(holder, menuAddonItem);
            }
        });
    }

    private void itemSelected(SelectOneAddonsViewHolder holder, MenuAddonBean.MenuAddonItem menuAddonItem) {
        // This check must run before unSelectOtherAddons, because after that clear no item would
        // be found chosen.
        checkThatAddonWasSelectedPrev();
        // Tapping the row that is already checked skips the clear and the logging, but the refresh
        // and the listener call still happen.
        if (lastCheckedPosition != holder.getAdapterPosition()) {
            unSelectOtherAddons();
            menuAddonItem.setChoosed(true);
            AnalyticsHelper.getInstance(mContext)
                    .logEvent("Addons Screen",
                            "Select One",
                            menuAddonItem.getTitle());
        }
        lastCheckedPosition = holder.getAdapterPosition();

        // When PriceLevelOne is enabled
        if (isPriceLvlOne) {
            // Example: a tapped item with orderBy 3 gives position 2, which getPrice maps to
            // priceLevel3.
            mPriceLvlPosition = menuAddonItem.getOrderBy() - 1;
        }
        // A full refresh rebinds every row, so the old radio unchecks and every price is
        // recomputed with the new price level position.
        notifyDataSetChanged();

        if (mOnSelectOneAddonClickListener != null) {
            mOnSelectOneAddonClickListener.onClick(mPriceLvlPosition, mNeedToCallNextIteration);
        }
    }

    /**
     * Looks up the price for the current level. With a discount, it shows the rounded discounted
     * price in the banner colour; otherwise it shows the plain price in black.
     */
    private void initAddonPrice(SelectOneAddonsViewHolder holder, @NonNull MenuAddonBean.MenuAddonItem menuAddonItem) {
        float addonPrice = menuAddonItem.getPrice(mPriceLvlPosition);
        if (discount > 0) {
            holder.soAddonPrice.setTextColor(AppCustomizationUtils
                    .getBannerColor(mContext, IWaiterApplication.getInstance().getAppCustomizationBean()));
            addonPrice = PriceUtils.roundedPriceWithDiscount(addonPrice, discount);
        } else {
            holder.soAddonPrice.setTextColor(mContext.getResources().getColor(R.color.iwaiter_black));
        }
        holder.soAddonPrice.setText(Util.getFormattedPrice(addonPrice));
    }

    /**
     * Scans the whole list and only ever clears the flag when any item is already chosen.
     */
    private void checkThatAddonWasSelectedPrev() {
        for (int i = 0; i < mSelectOneAddons.size(); i++) {
            MenuAddonBean.MenuAddonItem addon = mSelectOneAddons.get(i);
            if (addon.isChoosed()) {
                mNeedToCallNextIteration = false;
            }
        }
    }

    /**
     * Clears the tapped item too; itemSelected sets it again right after.
     */
    private void unSelectOtherAddons() {
        for (int i = 0; i < mSelectOneAddons.size(); i++) {
            MenuAddonBean.MenuAddonItem addon = mSelectOneAddons.get(i);
            addon.setChoosed(false);
        }
    }

    @Override
    public int getItemCount() {
        return mSelectOneAddons.size();
    }

    /**
     * Optional. While it is null, taps still update the selection but nothing is reported.
     */
    void setClickListener(OnSelectOneAddonClickListener mOnSelectOneAddonClickListener) {
        this.mOnSelectOneAddonClickListener = mOnSelectOneAddonClickListener;
    }

    class SelectOneAddonsViewHolder extends RecyclerView.ViewHolder {

        RadioButton soAddonNameRb;
        CustomTextView soAddonPrice;

        SelectOneAddonsViewHolder(View itemView) {
            super(itemView);
        }
    }

}
