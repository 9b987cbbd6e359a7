/*
 * Shows a list of user addresses in a RecyclerView, writing each row's description with the
 * current search words passed through Util.makeSectionOfTextBold, and reports row taps to a
 * listener. onCreateViewHolder inflates the supplied row layout, stores the holder as the view's
 * tag and attaches a click handler. The click handler maps the holder's current adapter position
 * back to the bean in addresses. setSearchString only stores the text, and rows use it the next
 * time they bind. A nested item decoration draws a divider under every visible child.
 */
package com.jalnetro.jalnetro.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.beans.response.UserAddressesBean;
import com.jalnetro.jalnetro.listeners.OnAddressesSelectedListener;
import com.jalnetro.jalnetro.other.IWaiterFonts;
import com.jalnetro.jalnetro.other.Util;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class AddressesRecycleViewAdapter extends RecyclerView.Adapter<AddressesRecycleViewAdapter.AddressesViewHolder> {

    private Context context;
    private OnAddressesSelectedListener listener;
    /**
     * Layout id inflated for each row; it must contain a TextView with id addresses_name_row, or
     * addressesName stays null and binding fails.
     */
    private int resource;
    private ArrayList<UserAddressesBean> addresses;
    private String searchString;

    public AddressesRecycleViewAdapter(Context context, OnAddressesSelectedListener listener,
                                       int resource, ArrayList<UserAddressesBean> addresses) {
        this.context = context;
        this.listener = listener;
        this.resource = resource;
        this.addresses = addresses;
    }

    @NonNull
    @Override
    public AddressesViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        // The context is cast to Activity to reach its inflater, so the adapter must be built with
        // an Activity; any other Context throws ClassCastException here.
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        View v = inflater.inflate(resource, parent, false);
        AddressesViewHolder holder = new AddressesViewHolder(v);
        holder.addressesName = v.findViewById(R.id.addresses_name_row);
        // The holder is kept as the tag so the click handler can get it back from the clicked view
        // alone.
        v.setTag(holder);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddressesSelected(v);
            }
        });
        return holder;
    }

    private void onAddressesSelected(View v) {
        AddressesViewHolder holder = (AddressesViewHolder) v.getTag();
        if (holder != null && listener != null) {
            // NO_POSITION comes back when the row was removed or the adapter has not laid it out
            // yet; such taps are ignored rather than indexing addresses with -1.
            if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                listener.onAddressesSelected(addresses.get(holder.getAdapterPosition()));
            }
        }
    }

    @Override
    public void onBindViewHolder(@NotNull AddressesViewHolder holder, int position) {
        holder.addressesName.setTypeface(IWaiterFonts.get(context).getRobotoRegular());

        UserAddressesBean address = addresses.get(position);
        // Nothing is set for a null entry, so a recycled row keeps the text from its previous
        // bind.
        if (address != null) {
            String addressName = address.getDescription();
            if (searchString != null && !searchString.isEmpty()) {
                // The search text is split on single spaces, so "main st" gives ["main", "st"],
                // and "main  st" gives ["main", "", "st"] with an empty term in the middle.
                String[] search = searchString.split(" ");
                SpannableStringBuilder spannableStringBuilder = Util.makeSectionOfTextBold(addressName, search);
                holder.addressesName.setText(spannableStringBuilder);
            } else {
                holder.addressesName.setText(addressName);
            }
        }
    }

    @Override
    public int getItemCount() {
        return addresses.size();
    }

    /**
     * No refresh is triggered here; the caller must notify the adapter for visible rows to pick up
     * the new terms.
     */
    public void setSearchString(String searchString) {
        this.searchString = searchString;
    }

    static class AddressesViewHolder extends RecyclerView.ViewHolder {
        TextView addressesName;

        AddressesViewHolder(View itemView) {
            super(itemView);
        }
    }
    public static class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {
        private Drawable mDivider;

        public SimpleDividerItemDecoration(Context context) {
            mDivider = context.getResources().getDrawable(R.drawable.line_devider);
        }

        @Override
        public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
            // The divider spans the parent's width inside its left and right padding, the same for
            // every row.
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();

            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);

                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                // Each divider starts below the child's bottom margin and is as tall as the
                // drawable; a child with bottom 200 and margin 8 and a 2px drawable gets a divider
                // from 208 to 210. It is drawn in onDrawOver, so it paints on top of the row
                // content.
                int top = child.getBottom() + params.bottomMargin;
                int bottom = top + mDivider.getIntrinsicHeight();

                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }
        }
    }
}
