/*
 * Shows the addons of one group as check boxes and keeps each addon's chosen flag on the
 * MenuAddonItem objects of the caller's list. A tap on a box or on its price goes through
 * itemSelected. itemSelected first updates mNeedToCallNextIteration from the flags as they stood
 * before the tap. It then flips the tapped addon, redraws all rows and passes that flag to the
 * listener. Prices come from a single price level and are lowered by the discount when it is above
 * zero.
 */
package com.jalnetro.jalnetro.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.beans.MenuAddonBean;
import com.jalnetro.jalnetro.listeners.OnSelectManyAddonClickListener;
import com.jalnetro.jalnetro.other.AnalyticsHelper;
import com.jalnetro.jalnetro.other.AppCustomizationUtils;
import com.jalnetro.jalnetro.other.IWaiterApplication;
import com.jalnetro.jalnetro.other.IWaiterFonts;
import com.jalnetro.jalnetro.other.PriceUtils;
import com.jalnetro.jalnetro.other.Util;
import com.jalnetro.jalnetro.views.CustomTextView;

import java.util.ArrayList;

/**
 * Adapter for a group where any number of addons may be picked; a tap toggles the item's chosen
 * flag, so the list it is given is changed in place.
 */
public class SelectManyAddonsAdapter extends RecyclerView.Adapter<SelectManyAddonsAdapter.SelectManyAddonsViewHolder> {

    /**
     * Shared with the caller, who reads the chosen flags after the user is done.
     */
    private final ArrayList<MenuAddonBean.MenuAddonItem> mSelectManyAddons;

    /**
     * Optional; when it is null, taps still toggle the addons but nobody is told.
     */
    private OnSelectManyAddonClickListener mOnSelectManyAddonClickListener;
    /**
     * Sent to the listener; it starts true and becomes false once a tap finds an addon of the
     * group already chosen.
     */
    private boolean mNeedToCallNextIteration = true;
    /**
     * Index of the price level shown for every row, as in SelectOneAddonsAdapter.
     */
    private final int mPriceLvlPosition;
    private final Context mContext;
    /**
     * Any value above zero switches every row to the discounted price and the banner colour.
     */
    private final int discount;

    /**
     * Package-private, so only code in this package creates it.
     */
    SelectManyAddonsAdapter(Context context, ArrayList<MenuAddonBean.MenuAddonItem> selectManyAddons,
                            int priceLvlPosition, int discount) {
        mContext = context;
        mSelectManyAddons = selectManyAddons;
        mPriceLvlPosition = priceLvlPosition;
        this.discount = discount;
    }

    @Override
    @NonNull
    public SelectManyAddonsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_addon_select_many, parent, false);
        SelectManyAddonsViewHolder holder = new SelectManyAddonsViewHolder(view);
        holder.smAddonNameCb = view.findViewById(R.id.addon_name_cb);
        holder.smAddonPrice = view.findViewById(R.id.addon_price);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull SelectManyAddonsViewHolder holder, int position) {
        final MenuAddonBean.MenuAddonItem menuAddonItem = mSelectManyAddons.get(position);

        holder.smAddonNameCb.setTypeface(IWaiterFonts.get(mContext).getRobotoRegular());
        holder.smAddonNameCb.setText(menuAddonItem.getTitle());
        // Set from the model on every bind, so a recycled check box shows this addon's state and
        // not the last one's.
        holder.smAddonNameCb.setChecked(menuAddonItem.isChoosed());
        initAddonPrice(holder, menuAddonItem);

        // The check box and the price text both toggle the same addon.
        holder.smAddonNameCb.setOnClickListener(v -> itemSelected(menuAddonItem));
        // Without this, a tap on the price would not change the selection.
        holder.smAddonPrice.setOnClickListener(v -> itemSelected(menuAddonItem));
    }

    private void itemSelected(MenuAddonBean.MenuAddonItem menuAddonItem) {
        // Must run before the toggle, or it would see this tap's own choice.
        checkThatAddonWasSelectedPrev();
        // Flips the flag on the shared list item, so the caller sees the change without any copy.
        menuAddonItem.setChoosed(!menuAddonItem.isChoosed());
        // The analytics event is sent only when an addon becomes chosen, not when it is cleared.
        if (menuAddonItem.isChoosed()) {
            AnalyticsHelper.getInstance(mContext)
                    .logEvent("Addons Screen",
                            "Select Many",
                            menuAddonItem.getTitle());
        }
        // Redraws every row, so each check box again reflects its item's flag.
        notifyDataSetChanged();

        if (mOnSelectManyAddonClickListener != null) {
            // Example: the first tap in a group where nothing is chosen yet sends true. Any later
            // tap made while some addon is chosen sends false.
            mOnSelectManyAddonClickListener.onClick(mNeedToCallNextIteration);
        }
    }

    private void initAddonPrice(SelectManyAddonsViewHolder holder, @NonNull MenuAddonBean.MenuAddonItem menuAddonItem) {
        // The price is read at mPriceLvlPosition, which is the same for every row.
        float addonPrice = menuAddonItem.getPrice(mPriceLvlPosition);
        if (discount > 0) {
            holder.smAddonPrice.setTextColor(AppCustomizationUtils
                    .getBannerColor(mContext, IWaiterApplication.getInstance().getAppCustomizationBean()));
            // The discounted price replaces the list price before formatting, so the row shows
            // only the reduced amount.
            addonPrice = PriceUtils.roundedPriceWithDiscount(addonPrice, discount);
        } else {
            // Both colour branches are needed, because a recycled row may still carry the other
            // colour.
            holder.smAddonPrice.setTextColor(mContext.getResources().getColor(R.color.iwaiter_black));
        }
        holder.smAddonPrice.setText(Util.getFormattedPrice(addonPrice));
    }

    private void checkThatAddonWasSelectedPrev() {
        // The flag is only ever set to false here and no code sets it back to true, so once any
        // tap finds a chosen addon, every later call sends false, even after all addons are
        // cleared.
        for (MenuAddonBean.MenuAddonItem addon : mSelectManyAddons) {
            if (addon.isChoosed()) {
                mNeedToCallNextIteration = false;
            }
        }
    }

    @Override
    public int getItemCount() {
        return mSelectManyAddons.size();
    }

    /**
     * Can be set or replaced at any time; the next tap uses whatever listener is set then.
     */
    void setOnSelectManyAddonClickListener(OnSelectManyAddonClickListener listener) {
        this.mOnSelectManyAddonClickListener = listener;
    }

    class SelectManyAddonsViewHolder extends RecyclerView.ViewHolder {

        CheckBox smAddonNameCb;
        CustomTextView smAddonPrice;

        SelectManyAddonsViewHolder(View itemView) {
            super(itemView);
        }
    }

}
