/*
 * Binds the delivery areas layout to one variable, isPostcodeEmpty, which decides whether the
 * clear-postcode button is shown. The constructor maps the layout's views into nine slots, hands
 * them to the superclass and calls invalidateAll to schedule the first pass. setIsPostcodeEmpty
 * stores the value, sets a dirty bit and requests a rebind. executeBindings later takes and clears
 * the dirty bits under the lock, then sets the button to GONE when the postcode is empty and
 * VISIBLE otherwise. The bits in mDirtyFlags are the only state shared between the setters and the
 * binding pass.
 */
package com.jalnetro.jalnetro.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnetro.jalnetro.BR;
import com.jalnetro.jalnetro.R;

public class FragmentDeliveryAreasBindingImpl extends FragmentDeliveryAreasBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Each view id maps to the slot in the bindings array that the constructor casts. Slots 0
        // and 1 are not listed because mapBindings finds the root and the clear button by their
        // binding tags, which the constructor then clears with setTag(null).
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.delivery_areas_frame_layout, 2);
        sViewsWithIds.put(R.id.delivery_areas_postcode, 3);
        sViewsWithIds.put(R.id.my_current_position_layout, 4);
        sViewsWithIds.put(R.id.my_location_ic, 5);
        sViewsWithIds.put(R.id.textView2, 6);
        sViewsWithIds.put(R.id.delivery_areas_list, 7);
        sViewsWithIds.put(R.id.delivery_areas_progress_bar, 8);
    }
    // views
    @NonNull
    private final RelativeLayout mboundView0;

    public FragmentDeliveryAreasBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Nine slots: 0 is the root, 1 is the clear button, and 2 to 8 come from sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private FragmentDeliveryAreasBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (ImageButton) bindings[1]
            , (FrameLayout) bindings[2]
            , (RecyclerView) bindings[7]
            , (EditText) bindings[3]
            , (ProgressBar) bindings[8]
            , (RelativeLayout) bindings[4]
            , (ImageView) bindings[5]
            , (TextView) bindings[6]
            );
        this.deliaveryAreasClearPostcodeButton.setTag(null);
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Starts with the all-variables bit, so the first pass sets the button's visibility even
        // if no setter was ever called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 is the all bit and 0x1 is the isPostcodeEmpty bit; assigning rather than
                // or-ing also drops the all-ones start value from the field initializer.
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
        // Only isPostcodeEmpty is known; any other id returns false, so the caller can tell that
        // the variable is not part of this layout.
        if (BR.isPostcodeEmpty == variableId) {
            setIsPostcodeEmpty((Boolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setIsPostcodeEmpty(boolean IsPostcodeEmpty) {
        this.mIsPostcodeEmpty = IsPostcodeEmpty;
        synchronized(this) {
            // The field is written before the lock and the dirty bit inside it, so a pass that
            // sees the bit also reads the new value.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.isPostcodeEmpty);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are watched, so only the setter and invalidateAll trigger a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and clearing under the lock means a setter call during this pass sets a
            // fresh bit and schedules another pass, so it is not lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean isPostcodeEmpty = mIsPostcodeEmpty;
        int isPostcodeEmptyViewGONEViewVISIBLE = 0;

        // 0x3 covers both the variable bit and the all bit. Example: setIsPostcodeEmpty(true)
        // leaves 0x1, so the button becomes GONE; false makes it VISIBLE.
        if ((dirtyFlags & 0x3L) != 0) {
            if((dirtyFlags & 0x3L) != 0) {
                if(isPostcodeEmpty) {
                        // 0x8 and 0x4 record which branch of the choice was taken, and only in the
                        // local copy.
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }


                // read isPostcodeEmpty ? View.GONE : View.VISIBLE
                isPostcodeEmptyViewGONEViewVISIBLE = ((isPostcodeEmpty) ? (View.GONE) : (View.VISIBLE));
        }
        if ((dirtyFlags & 0x3L) != 0) {

            this.deliaveryAreasClearPostcodeButton.setVisibility(isPostcodeEmptyViewGONEViewVISIBLE);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
