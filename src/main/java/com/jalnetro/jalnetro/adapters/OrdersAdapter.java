/*
 * Shows a list of Order objects in a RecyclerView. onCreateViewHolder inflates a row once and
 * looks up its views into an OrderViewHolder. onBindViewHolder fills that holder from the order at
 * the given position, using getItemsText for the dish lines. The list is kept by reference, so its
 * size and contents at bind time decide what appears. A tap on "order again" hands the bound order
 * to the listener given at construction.
 */
package com.jalnetro.jalnetro.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.models.Item;
import com.jalnetro.jalnetro.models.Order;
import com.jalnetro.jalnetro.other.IWaiterApplication;
import com.jalnetro.jalnetro.other.ReorderUtils;
import com.jalnetro.jalnetro.other.Util;
import com.jalnetro.jalnetro.views.CustomCancellationView;
import com.jalnetro.jalnetro.views.CustomTextView;

import java.util.ArrayList;

/**
 * The user's past orders, one row each: restaurant, date, dishes with their addons, total, the
 * cancellation line for a cancelled or refunded order, and a button to order it again.
 */
public class OrdersAdapter extends RecyclerView.Adapter<OrdersAdapter.OrderViewHolder> {

    /**
     * Told which order the user wants to place again; the adapter calls it without a null check,
     * so one must be supplied.
     */
    public interface OnOrderAgainListener {
        void onOrderAgain(Order order);
    }

    private final Context mContext;
    private final ArrayList<Order> mOrders;
    private final OnOrderAgainListener mListener;

    public OrdersAdapter(Context context, ArrayList<Order> orders, OnOrderAgainListener listener) {
        mContext = context;
        // Stored as given, not copied, so changes to the caller's list show up on the next bind or
        // refresh.
        mOrders = orders;
        mListener = listener;
    }

    @NonNull
    @Override
    public OrderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_orders_list_item, parent, false);
        OrderViewHolder holder = new OrderViewHolder(view);
        // The lookups happen once per inflated row rather than on every bind, since holders are
        // reused.
        holder.restaurantTv = view.findViewById(R.id.order_restaurant_tv);
        holder.dateTv = view.findViewById(R.id.order_date_tv);
        holder.itemsTv = view.findViewById(R.id.order_items_tv);
        holder.totalTv = view.findViewById(R.id.order_total_tv);
        holder.statusTv = view.findViewById(R.id.order_status_tv);
        holder.cancellationView = view.findViewById(R.id.order_cancellation_view);
        holder.orderAgainTv = view.findViewById(R.id.order_again_tv);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull OrderViewHolder holder, int position) {
        final Order order = mOrders.get(position);
        holder.restaurantTv.setText(order.getRestaurantName());
        holder.dateTv.setText(ReorderUtils.getFormattedDate(order.getCreationDate()));
        holder.itemsTv.setText(getItemsText(order));
        holder.totalTv.setText(Util.getFormattedPrice(order.getOrderTotal()));

        // An order counts as cancelled or refunded if the flag is set or any refund amount above
        // zero exists.
        boolean canceledOrRefunded = order.isCancel() || order.getRefund() > 0;
        holder.statusTv.setVisibility(canceledOrRefunded ? View.VISIBLE : View.GONE);
        // Both views are set on every bind, because a recycled holder may still show them from an
        // earlier cancelled order.
        holder.cancellationView.setVisibility(canceledOrRefunded ? View.VISIBLE : View.GONE);
        if (canceledOrRefunded) {
            // A refund wins over a plain cancel: an order with the flag set and a refund above
            // zero shows the refunded text with the amount.
            holder.statusTv.setText(order.getRefund() > 0
                    ? mContext.getString(R.string.my_orders_refunded, Util.getFormattedPrice(order.getRefund()))
                    : mContext.getString(R.string.my_orders_cancelled));
            // The cancellation view is set up from the restaurant currently held by the
            // application, not from data on the order.
            holder.cancellationView.initCancellationView(IWaiterApplication.getInstance().getRestaurantBean(), true);
        }
        // The lambda captures this bind's order, so a reused row reports the order it shows now.
        holder.orderAgainTv.setOnClickListener(v -> mListener.onOrderAgain(order));
    }

    /**
     * One line per dish, e.g. "2x Margherita (Family, Extra cheese)".
     */
    private String getItemsText(Order order) {
        ArrayList<String> lines = new ArrayList<>();
        for (Item item : order.getItems()) {
            // Quantity comes first, formatted through the number_of_items_sign string, followed by
            // the dish title.
            String line = mContext.getString(R.string.number_of_items_sign, String.valueOf(item.getQuantity())) + " " + item.getTitle();
            // The parenthesised addon list is added only when the item has at least one addon
            // title; a null list is treated as none.
            if (item.getAddonTitles() != null && !item.getAddonTitles().isEmpty()) {
                line += " (" + TextUtils.join(", ", item.getAddonTitles()) + ")";
            }
            lines.add(line);
        }
        // An order with no items gives an empty string.
        return TextUtils.join("\n", lines);
    }

    @Override
    public int getItemCount() {
        return mOrders.size();
    }

    static class OrderViewHolder extends RecyclerView.ViewHolder {
        CustomTextView restaurantTv;
        CustomTextView dateTv;
        CustomTextView itemsTv;
        CustomTextView totalTv;
        CustomTextView statusTv;
        CustomCancellationView cancellationView;
        CustomTextView orderAgainTv;

        OrderViewHolder(View itemView) {
            super(itemView);
        }
    }
}
