/*
 * Wires the search-addresses layout into its binding. A static map gives thirteen view ids their
 * slots in the bindings array, and the constructor hands those views to the parent class.
 * executeBindings shows or hides the clear-addresses button based on isPostcodeEmpty.
 * setIsPostcodeEmpty and invalidateAll set dirty bits and request a rebind; executeBindings takes
 * and clears the bits under the lock before applying them.
 */
package com.jalnetro.jalnetro.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.jalnetro.jalnetro.BR;
import com.jalnetro.jalnetro.R;

public class DeliverySearchAdrressesFragmentBindingImpl extends DeliverySearchAdrressesFragmentBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slots 2 to 14 are found by view id. Slot 0 is the root, and slot 1, the clear button,
        // has no entry in this map.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.delivery_areas_frame_layout, 2);
        sViewsWithIds.put(R.id.delivery_areas_addresses, 3);
        sViewsWithIds.put(R.id.my_current_position_layout, 4);
        sViewsWithIds.put(R.id.my_location_ic, 5);
        sViewsWithIds.put(R.id.textView2, 6);
        sViewsWithIds.put(R.id.please_street_number_ll, 7);
        sViewsWithIds.put(R.id.delivery_addresses_warning, 8);
        sViewsWithIds.put(R.id.no_street_number_ll, 9);
        sViewsWithIds.put(R.id.delivery_addresses_press_continue, 10);
        sViewsWithIds.put(R.id.delivery_addresses_continue_tv, 11);
        sViewsWithIds.put(R.id.delivery_addresses_cant_find, 12);
        sViewsWithIds.put(R.id.delivery_areas_list, 13);
        sViewsWithIds.put(R.id.delivery_areas_progress_bar, 14);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    public DeliverySearchAdrressesFragmentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Fifteen slots match indices 0 through 14, as used by the casts below.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }
    private DeliverySearchAdrressesFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageButton) bindings[1]
            , (com.jalnetro.jalnetro.views.CustomTextView) bindings[12]
            , (com.jalnetro.jalnetro.views.CustomTextView) bindings[11]
            , (com.jalnetro.jalnetro.views.CustomTextView) bindings[10]
            , (com.jalnetro.jalnetro.views.CustomTextView) bindings[8]
            , (android.widget.EditText) bindings[3]
            , (android.widget.FrameLayout) bindings[2]
            , (androidx.recyclerview.widget.RecyclerView) bindings[13]
            , (android.widget.ProgressBar) bindings[14]
            , (android.widget.RelativeLayout) bindings[4]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.LinearLayout) bindings[9]
            , (android.widget.LinearLayout) bindings[7]
            , (android.widget.TextView) bindings[6]
            );
        // Resets the clear button's tag to null now that the view has been collected into its
        // slot.
        this.deliaveryAreasClearAddressesButton.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Setting flag 0x2 makes the first binding pass apply the button's visibility even if
        // setIsPostcodeEmpty is never called. With the default false value, the button starts
        // VISIBLE.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Unboxing a null argument for isPostcodeEmpty would throw.
        if (BR.isPostcodeEmpty == variableId) {
            setIsPostcodeEmpty((boolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setIsPostcodeEmpty(boolean IsPostcodeEmpty) {
        this.mIsPostcodeEmpty = IsPostcodeEmpty;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.isPostcodeEmpty);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The local field count is 0, so there are no observed fields to handle.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Zeroing the flags inside the lock lets a change made during this pass set a new bit
            // and schedule another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean isPostcodeEmpty = mIsPostcodeEmpty;
        int ifIsPostcodeEmptyVisibileGoneBooleanVisibleGone = 0;

        // Enters when the value changed (0x1) or everything was invalidated (0x2). With neither
        // bit set, the visibility is left as it is.
        if ((dirtyFlags & 0x3L) != 0) {

            if((dirtyFlags & 0x3L) != 0) {
                if(isPostcodeEmpty) {
                        // Bits 0x8 and 0x4 record which branch was taken, but only on the local
                        // copy. The later checks test only 0x3, so these bits do not change what
                        // is applied.
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }


                // read isPostcodeEmpty ? View.GONE : View.VISIBLE
                ifIsPostcodeEmptyVisibileGoneBooleanVisibleGone = ((isPostcodeEmpty) ? (View.GONE) : (View.VISIBLE));
        }
        // batch finished
        if ((dirtyFlags & 0x3L) != 0) {
            // Example: setIsPostcodeEmpty(true) sets 0x1, so the next pass computes View.GONE and
            // hides the button. A value of false yields View.VISIBLE instead.
            this.deliaveryAreasClearAddressesButton.setVisibility(ifIsPostcodeEmptyVisibileGoneBooleanVisibleGone);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): isPostcodeEmpty
        flag 1 (0x2L): null
        flag 2 (0x4L): isPostcodeEmpty ? View.GONE : View.VISIBLE
        flag 3 (0x8L): isPostcodeEmpty ? View.GONE : View.VISIBLE
    flag mapping end*/
}
