/*
 * Shows the user's favourite dishes in a RecyclerView, taking the rows from the first category of
 * the favourites list, and lets the user change how many of each are ordered. On construction,
 * each favourite's stored addons are replaced by the current addon records found in its matching
 * menu category and menu item, and addon prices are refreshed from the item's price levels. Each
 * row reads its price and quantity from the matching item in the application's restaurant menu.
 * The plus and minus buttons change the quantity on that menu item, not on the favourite. After
 * registration, every bind and every click, the menu is scanned and the OnDishOrderedListener is
 * told whether any item has a non-zero quantity.
 */
package com.jalnetro.jalnetro.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.beans.MenuAddonBean;
import com.jalnetro.jalnetro.beans.MenuCategoryBean;
import com.jalnetro.jalnetro.beans.MenuItemBean;
import com.jalnetro.jalnetro.other.AdapterTools;
import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.IWaiterApplication;
import com.jalnetro.jalnetro.other.Util;
import com.jalnetro.jalnetro.views.CustomTextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class MyFavouritesListAdapter extends RecyclerView.Adapter<MyFavouritesListAdapter.ViewHolder> {

    private static final String TAG = "MyFavouritesListAdapter";

    /**
     * Receives the result of checkOrderedItems: exactly one of the two methods is called per
     * check, and only while a listener is set.
     */
    public interface OnDishOrderedListener {

        void onIfAtLeastOneDishOrdered(ArrayList<MenuCategoryBean> favDishes);
        void onNothingOrdered();
    }

    private OnDishOrderedListener listener;

    /**
     * Runs a check at once, so a newly set listener learns the current ordered state without
     * waiting for a bind or click.
     */
    public void setListener(OnDishOrderedListener listener) {
        this.listener = listener;
        checkOrderedItems();
    }

    /**
     * Only the category at index 0 supplies rows; the whole list is handed to the listener when
     * something is ordered.
     */
    private ArrayList<MenuCategoryBean> mFavDishes;
    /**
     * Searched by getOriginCategory and scanned for non-zero quantities by checkOrderedItems.
     */
    private final ArrayList<MenuCategoryBean> mMenu;
    private Context mContext;
    private int mResource;
    /**
     * Passed to every AdapterTools.showMinusAndQuantity call, so all rows share this one set.
     */
    private HashSet<Long> mOrderedIds = new HashSet<>();

    /**
     * The context must be an AppCompatActivity, because row inflation and getRestaurantMenu cast
     * it to one.
     */
    public MyFavouritesListAdapter(Context context, int resource, ArrayList<MenuCategoryBean> mFavDishes, ArrayList<MenuCategoryBean> mMenu) {
        this.mContext = context;
        this.mResource = resource;
        this.mFavDishes = mFavDishes;
        this.mMenu = mMenu;

        // Fix favDishes addons, because they are not up to date
        fixFavouritesAddons();
    }

    @Nullable
    private MenuCategoryBean getOriginCategory(MenuItemBean menuItemBean) {
        // indexOf compares with equals, so this probe category built only from the item's category
        // id must equal the real menu category.
        MenuCategoryBean compareCategory = new MenuCategoryBean(menuItemBean.getRestaurantMenuCategoryId());

        int originCategoryIdx = mMenu.indexOf(compareCategory);
        if(originCategoryIdx < 0) {
            IWLogs.e(TAG, "Could not find category with id: " + menuItemBean.getRestaurantMenuCategoryId());
            return null;
        }

        return mMenu.get(originCategoryIdx);
    }

    /**
     * Takes original category addons and special item addons and puts them in one place.
     * Iterating through favDish's addons, it finds the actual addon record (could be price or quantity changed) and stores it to 'foundAddons'.
     * ClearOrdered deletes 'old' addon records and adds 'found' ones, which are up to date.
     */
    private void fixFavouritesAddons() {
        // Favourites whose category or item is missing from the menu are skipped and keep their
        // old addons.
        for (MenuCategoryBean favCat : mFavDishes) {
            for (MenuItemBean favItemBean : favCat.getMenuItems()) {
                MenuCategoryBean originalCategory = getOriginCategory(favItemBean);

                if(originalCategory == null) {
                    continue;
                }

                MenuItemBean originalItemBean = getOriginItem(favItemBean);
                if(originalItemBean == null) {
                    IWLogs.e(TAG, "Could not find origin item: " + favItemBean.toString());
                    continue;
                }

                // Refreshes the origin addon prices first, so the addon records copied into
                // foundAddons below carry current prices.
                updatePriceByMenuItem(getMenuAddonBeans(originalItemBean, originalCategory), originalItemBean);
                List<MenuAddonBean.MenuAddonItem> categoryAddons = originalCategory.getAllAddonItems();
                List<MenuAddonBean.MenuAddonItem> itemAddons = originalItemBean.getAllAddonItems();

                // Category addons come first, then item addons; an id present in both lists is
                // matched twice below.
                List<MenuAddonBean.MenuAddonItem> allAddons = new ArrayList<>();
                allAddons.addAll(categoryAddons);
                allAddons.addAll(itemAddons);

                List<MenuAddonBean.MenuAddonItem> finalAddons = favItemBean.getFirstAddons();
                List<MenuAddonBean.MenuAddonItem> foundAddons = new ArrayList<>(); // FINAL, AKTUALISER ADDONY

                // Each stored addon is matched by addon item id. Every match is saved, and an
                // addon with no match is logged and dropped.
                for (MenuAddonBean.MenuAddonItem addon : finalAddons) {
                    // With no current addons, foundAddons stays empty, and the favourite is
                    // re-added below with no addons at all.
                    if(allAddons.isEmpty()) {
                        continue;
                    }

                    boolean found = false;
                    for (int i = 0; i < allAddons.size(); i++) {
                        if(addon.getRestaurantMenuAddonItemId().equals(allAddons.get(i).getRestaurantMenuAddonItemId())) {
                            foundAddons.add(allAddons.get(i)); // Save the newly found addon item
                            found = true;
                        }
                    }

                    if(!found) {
                        IWLogs.e(TAG, "Could not find addon with id: " + addon.getRestaurantMenuAddonItemId());
                    }
                }

                // Smaz vsechny addony, a pridej jen ty, ktere jsou uz platne, aka jsou v allAddons
                favItemBean.clearOrdered();
                favItemBean.addItemWithAddon(1, foundAddons); // Vez v uvahu jen validni addony,...
            }
        }
    }

    /**
     * Searches the application's restaurant menu, not mMenu, and returns the first item whose menu
     * item id matches.
     */
    @Nullable
    private MenuItemBean getOriginItem(MenuItemBean favItem) {
        for (MenuCategoryBean menuCat : getRestaurantMenu()) {

            for (MenuItemBean menuItem : menuCat.getMenuItems()) {

                if (favItem.getRestaurantMenuItemId() == menuItem.getRestaurantMenuItemId()) {
                    return menuItem;
                }
            }
        }

        return null;
    }

    private ArrayList<MenuCategoryBean> getRestaurantMenu() {
        return ((IWaiterApplication) ((AppCompatActivity) mContext).getApplication()).getRestaurantMenu(); // TODO get rid of this
    }

    /**
     * Writes the price data onto the addon items themselves, and may mark localCopy as
     * price-levelled, so later readers of those objects see the change.
     */
    private void updatePriceByMenuItem(List<MenuAddonBean> menuAddonBeans, MenuItemBean localCopy) {
        if(menuAddonBeans == null) {
            return;
        }

        for (MenuAddonBean addons : menuAddonBeans) {
            final List<MenuAddonBean.MenuAddonItem> addonList = addons.getMenuAddonItems();
            for (int i = 0; i < addonList.size(); i++) {

                if(addons.isPriceLevelOne()) {
                    // Example: an addon with orderBy 2 gets position 1, and its price becomes
                    // localCopy.getPrice(1).
                    int ourAddonPricePosition = addonList.get(i).getOrderBy() - 1; // Because price list starts at zero
                    localCopy.setPriceLvl(true);
                    addonList.get(i).setPrice((float) localCopy.getPrice(ourAddonPricePosition));
                    addonList.get(i).setPricePosition(ourAddonPricePosition);
                } else {
                    // Marks addons of groups without price level one, so they take no position in
                    // the item's price list.
                    addonList.get(i).setPricePosition(-1); // Because price lvl 1 was not detected
                }
            }
        }
    }

    /**
     * Called on every bind, so each bind replaces the listeners on a recycled holder with ones for
     * the current row.
     */
    private void addPlusMinusBtnClickListeners(MenuItemBean menuItemBean, MenuItemBean originalItemBean, ImageView plusBtn, ImageView minusBtn, TextView quantityTv) {
        plusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IWLogs.d(TAG + ".Plus", String.valueOf(menuItemBean.getTitle()));

                // The unit is added to the menu item with this favourite's addon set, so
                // quantities are kept per addon combination.
                originalItemBean.addItemWithAddon(1, menuItemBean.getFirstAddons()); // + 1 Item to a local instance of Menu(MenuItemBean)
                plusBtn.setVisibility(View.INVISIBLE);

                AdapterTools.showMinusAndQuantity(originalItemBean, minusBtn, quantityTv, mOrderedIds, menuItemBean.getFirstAddons(), false);

                plusBtn.setVisibility(View.VISIBLE);
                // Rebinds every row, so each visible row rereads its quantity from the menu items.
                notifyDataSetChanged();

                checkOrderedItems();
            }
        });


        minusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IWLogs.d(TAG + ".Minus", String.valueOf(menuItemBean.getTitle()));
                // Removes one unit of the same addon combination that the plus button added.
                originalItemBean.decreaseItemQuantity(menuItemBean.getFirstAddons()); // - 1 Item to a local instance of Menu(MenuItemBean)
                minusBtn.setVisibility(View.INVISIBLE);

                AdapterTools.showMinusAndQuantity(originalItemBean, minusBtn, quantityTv, mOrderedIds, menuItemBean.getFirstAddons(), false);

                notifyDataSetChanged();

                checkOrderedItems();
            }
        });
    }

    /**
     *  Checks if all items in a menu are set to quantity '0'
     *  It's synchronous function, therefore every favourite's MenuItemBean must have updated quantity
     */
    public void checkOrderedItems() {

        // Stays true only if every item in every category of mMenu has a quantity of 0 or less; an
        // empty menu counts as nothing ordered.
        boolean allItemsAreZero = true;

        for (MenuCategoryBean menuCategory : mMenu) {

            for (MenuItemBean menuItem : menuCategory.getMenuItems()) {

                if(menuItem.getQuantity() > 0) {
                    allItemsAreZero = false;
                    // Leaves only the inner loop; later categories are still scanned, but the flag
                    // cannot turn back to true.
                    break;
                }
            }
        }

        if(listener != null) {

            if(!allItemsAreZero) {
                listener.onIfAtLeastOneDishOrdered(mFavDishes);
            } else {
                listener.onNothingOrdered();
            }
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates through the activity's inflater without attaching, as RecyclerView attaches the
        // row itself.
        View view = ((Activity) mContext).getLayoutInflater().inflate(mResource, parent, false);
        ViewHolder holder = new ViewHolder(view);

        holder.itemQuantity = view.findViewById(R.id.menu_item_quantity_tv);
        holder.itemName = view.findViewById(R.id.menu_item_tv);
        holder.itemDescr = view.findViewById(R.id.menu_item_description_tv);
        holder.itemPrice = view.findViewById(R.id.menu_item_price_tv);
        holder.itemPlus = view.findViewById(R.id.menu_item_plus_btn);
        holder.itemMinus = view.findViewById(R.id.menu_item_minus_btn);

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        String name = "";
        String description = "";
        double price = 0.0;

        // Rows map one-to-one to items of the first favourites category, matching getItemCount.
        final MenuItemBean menuItemBean = mFavDishes.get(0).getMenuItems().get(position);

        price = getOriginItemPrice(menuItemBean);

        // Price text is the formatted base price followed by one line per addon, each showing that
        // addon's price for position -1.
        StringBuilder addonsSign = new StringBuilder(Util.getFormattedPrice(price));

        for (MenuAddonBean.MenuAddonItem addon : menuItemBean.getFirstAddons()) {
            addonsSign.append("\n");
            addonsSign.append(" ");
            addonsSign.append(addon.getPrice(-1)); // TODO chytit view dropdownListView addonu, a zjistit ktery addon je/byl vybran
        }

        holder.itemMinus.setVisibility(View.VISIBLE);

        holder.itemPrice.setText(addonsSign.toString());

        holder.itemPlus.setColorFilter(mContext.getResources().getColor(R.color.iwaiter_theme_color_3));
        holder.itemMinus.setColorFilter(mContext.getResources().getColor(R.color.iwaiter_theme_color_3));

        name = menuItemBean.getTitle();
        holder.itemName.setText(name);

        if(!menuItemBean.getDescription().isEmpty()) {
            holder.itemDescr.setVisibility(View.VISIBLE);
            description = menuItemBean.getDescription();
            holder.itemDescr.setText(description);
        } else {
            holder.itemDescr.setVisibility(View.GONE);
        }

        // Without an origin item the quantity and the click listeners a recycled holder may keep
        // from an earlier row are cleared.
        final MenuItemBean originalItemBeanObject = getOriginItem(menuItemBean);
        if(originalItemBeanObject == null) {
            holder.itemQuantity.setText("");
            holder.itemPlus.setOnClickListener(null);
            holder.itemMinus.setOnClickListener(null);
            IWLogs.e(TAG, "Could not find origin item for favorite's item: " + menuItemBean.getRestaurantMenuItemId());
            return;
        }

        // The count shown is for this favourite's addon combination only, not the menu item's
        // total.
        String quantity = String.valueOf(originalItemBeanObject.getQuantityForOrderedAddons(menuItemBean.getFirstAddons()));
        holder.itemQuantity.setText(mContext.getString(R.string.number_of_items_sign, quantity));

        addPlusMinusBtnClickListeners(menuItemBean, originalItemBeanObject, holder.itemPlus, holder.itemMinus, holder.itemQuantity);
        AdapterTools.showMinusAndQuantity(originalItemBeanObject, holder.itemMinus, holder.itemQuantity, mOrderedIds, menuItemBean.getFirstAddons(), false);

        // Runs on every bind, so notifyDataSetChanged after a click makes the listener fire once
        // per rebound row.
        checkOrderedItems();
    }

    /**
     * Example: for a price-level item whose first favourite addon has orderBy 3, the price is
     * originalItemBean.getPrice(2); otherwise getPrice(-1) is used.
     */
    private double getOriginItemPrice(MenuItemBean favItemBean) {
        MenuCategoryBean originalCategory = getOriginCategory(favItemBean);
        MenuItemBean originalItemBean = getOriginItem(favItemBean);

        // A null origin item gives a null list here, so updatePriceByMenuItem returns early
        // instead of dereferencing it.
        List<MenuAddonBean> menuAddons = getMenuAddonBeans(originalItemBean, originalCategory);
        updatePriceByMenuItem(menuAddons, originalItemBean);
        int addonIndex;

        // isPriceLvl can only be set by the updatePriceByMenuItem call just above or by earlier
        // calls on the same item.
        if(originalItemBean != null && originalItemBean.isPriceLvl()) {

            if(favItemBean.getFirstAddons().size() > 0) {
                addonIndex = favItemBean.getFirstAddons().get(0).getOrderBy() - 1; // Because price list starts at zero
            } else {
                addonIndex = -1;
            }

        } else {
            addonIndex = -1;
        }

        if (originalItemBean != null) {
            return originalItemBean.getPrice(addonIndex);
        }

        // Shown as the row's price when the favourite has no matching menu item.
        return 0.00;
    }

    /**
     * Addons defined on the item take precedence; the category's addon groups are used only when
     * the item has none.
     */
    @Nullable
    private List<MenuAddonBean> getMenuAddonBeans(MenuItemBean originMenuItemBean, MenuCategoryBean originCategory) {
        if(originMenuItemBean == null) {
            return null;
        }

        if (!originMenuItemBean.getAddons().isEmpty()) {
            return originMenuItemBean.getAddons();
        } else if (originCategory != null) {
            return originCategory.getMenuAddonBeans();
        }
        return null;
    }

    /**
     * An empty favourites list gives 0 rows; otherwise only the first category's items count.
     */
    @Override
    public int getItemCount() {
        if(mFavDishes.size() > 0) {
            return mFavDishes.get(0).getMenuItems().size();
        } else {
            return 0;
        }
    }

    /**
     * Views are looked up once in onCreateViewHolder and reused by every later bind of this
     * holder.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView itemQuantity;
        private TextView itemName;
        private CustomTextView itemDescr;
        private TextView itemPrice;
        private ImageView itemPlus;
        private ImageView itemMinus;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
