/*
 * Lists RestaurantBean rows in a row layout chosen by the caller. Each bind sets name and address,
 * and setupStatus decides open or closed at that moment. A distance is shown only when one is
 * known. The list can be swapped later with updateList, which redraws every row. A tap on a row
 * passes its restaurant to the listener, if one was given.
 */
package com.jalnetro.jalnetro.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.beans.RestaurantBean;
import com.jalnetro.jalnetro.other.FamilyUtils;
import com.jalnetro.jalnetro.other.RestaurantUtils;
import com.jalnetro.jalnetro.views.CustomTextView;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The family's restaurants, one row each with name, address, whether it takes orders now and,
 * once known, the distance to the user.
 */
public class RestaurantsListAdapter extends RecyclerView.Adapter<RestaurantsListAdapter.RestaurantViewHolder> {

    private final Context mContext;
    /**
     * Layout resource inflated for every row; it must contain the four view ids looked up in
     * onCreateViewHolder.
     */
    private final int mRowLayout;
    /**
     * Not final, so that updateList can replace it.
     */
    private ArrayList<RestaurantBean> mRestaurants;
    private final OnRestaurantSelectedListener mListener;

    public RestaurantsListAdapter(Context context, int rowLayout, ArrayList<RestaurantBean> restaurants,
                                  OnRestaurantSelectedListener listener) {
        mContext = context;
        mRowLayout = rowLayout;
        mRestaurants = restaurants;
        mListener = listener;
    }

    @NonNull
    @Override
    public RestaurantViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(mRowLayout, parent, false);
        RestaurantViewHolder holder = new RestaurantViewHolder(view);
        holder.nameTv = view.findViewById(R.id.restaurant_name_tv);
        holder.addressTv = view.findViewById(R.id.restaurant_address_tv);
        holder.statusTv = view.findViewById(R.id.restaurant_status_tv);
        holder.distanceTv = view.findViewById(R.id.restaurant_distance_tv);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RestaurantViewHolder holder, int position) {
        final RestaurantBean restaurant = mRestaurants.get(position);
        holder.nameTv.setText(restaurant.getName());
        holder.addressTv.setText(restaurant.getAddress());
        // Status is worked out anew on each bind, so it reflects the time of binding rather than
        // the time the list was loaded.
        setupStatus(holder, restaurant);
        // A negative distance means the user's location is not known.
        if (restaurant.getDistanceToUser() >= 0) {
            // The distance is divided by 1000 and printed with one decimal in the device's default
            // locale.
            holder.distanceTv.setText(mContext.getString(R.string.restaurants_list_distance_km,
                    String.format(Locale.getDefault(), "%.1f", restaurant.getDistanceToUser() / 1000)));
            holder.distanceTv.setVisibility(View.VISIBLE);
        } else {
            // Hidden explicitly, so a recycled row does not keep the previous restaurant's
            // distance.
            holder.distanceTv.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(v -> {
            // The listener may be null; in that case taps do nothing.
            if (mListener != null) {
                mListener.onRestaurantSelectedListener(restaurant);
            }
        });
    }

    private void setupStatus(RestaurantViewHolder holder, RestaurantBean restaurant) {
        // The same timestamp is passed to both availability checks, so they judge the same moment.
        int now = new FamilyUtils().getCurrentTimeMillsNow();
        // A restaurant counts as open if it currently offers either collection or delivery.
        boolean open = RestaurantUtils.isCollectionAvailableNow(restaurant, mContext, now)
                || RestaurantUtils.isDeliveryAvailableNow(restaurant, mContext, now);
        holder.statusTv.setText(open ? R.string.restaurants_list_open : R.string.restaurants_list_closed);
        // Green for open, the closed red otherwise; text and colour are always set together, so
        // recycled rows stay consistent.
        holder.statusTv.setTextColor(mContext.getResources().getColor(open ? R.color.iwaiter_green : R.color.iwaiter_closed_red));
    }

    @Override
    public int getItemCount() {
        return mRestaurants.size();
    }

    public void updateList(ArrayList<RestaurantBean> restaurants) {
        // The new list replaces the old one, and every row is rebound because no finer change
        // notice is sent.
        mRestaurants = restaurants;
        notifyDataSetChanged();
    }

    public interface OnRestaurantSelectedListener {
        void onRestaurantSelectedListener(RestaurantBean restaurantBean);
    }

    class RestaurantViewHolder extends RecyclerView.ViewHolder {

        CustomTextView nameTv;
        CustomTextView addressTv;
        CustomTextView statusTv;
        CustomTextView distanceTv;

        RestaurantViewHolder(View itemView) {
            super(itemView);
        }
    }
}
