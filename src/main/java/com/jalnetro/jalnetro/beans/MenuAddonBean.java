/*
 * A Gson-mapped addon group with its nested addon items. The item class is non-static, so each
 * item reads its owning group's select-one flag, price-level-one flag and item list. The copy
 * constructors build new items bound to the copying group. Prices come from five level fields
 * chosen by a 0 to 4 position, or from the base price. Groups sort price-level-one first, then by
 * orderBy.
 */
package com.jalnetro.jalnetro.beans;

import android.os.Parcel;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.jalnetro.jalnetro.other.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

public class MenuAddonBean implements Comparable<MenuAddonBean>, Serializable {

    @Expose
    @SerializedName("restaurantMenuCategoryAddonId")
    private Integer restaurantMenuCategoryAddonId;
    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("orderBy")
    private Integer orderBy;
    @Expose
    @SerializedName("restaurantMenuCategoryId")
    private Integer restaurantMenuCategoryId;
    @Expose
    @SerializedName("restaurantMenuAddonItems")
    private ArrayList<MenuAddonItem> restaurantMenuAddonItems;
    @Expose
    @SerializedName("isSelectOne")
    private Boolean isSelectOne;
    @Expose
    @SerializedName("isPriceLevelOne")
    private Boolean isPriceLevelOne;

    /**
     * Not exposed to Gson. It is kept by the copy constructor but left false by the Parcel
     * constructor.
     */
    private boolean isAlreadyShowed;

    public MenuAddonBean() {
        restaurantMenuAddonItems = new ArrayList<>();
    }

    /**
     * A deep copy: each item is rebuilt inside this new group, so choosing a copied item leaves
     * the original's flags alone.
     */
    public MenuAddonBean(MenuAddonBean menuAddon) {
        this.restaurantMenuCategoryAddonId = menuAddon.restaurantMenuCategoryAddonId;
        this.title = menuAddon.title;
        this.orderBy = menuAddon.orderBy;
        this.restaurantMenuCategoryId = menuAddon.restaurantMenuCategoryId;
        this.isSelectOne = menuAddon.isSelectOne;
        this.isPriceLevelOne = menuAddon.isPriceLevelOne;
        this.restaurantMenuAddonItems = new ArrayList<>();
        this.isAlreadyShowed = menuAddon.isAlreadyShowed;

        for (MenuAddonItem addon : menuAddon.restaurantMenuAddonItems) {
            restaurantMenuAddonItems.add(new MenuAddonItem(addon));
        }
    }

    /**
     * Parcel values come back in the order they were written, so this read sequence has to match
     * the writing side. isSelectOne is read as a byte, where any nonzero value means true, and
     * isAlreadyShowed stays false.
     */
    protected MenuAddonBean(Parcel in) {
        this.restaurantMenuCategoryAddonId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.title = in.readString();
        this.orderBy = (Integer) in.readValue(Integer.class.getClassLoader());
        this.restaurantMenuCategoryId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.isSelectOne = in.readByte() != 0;
        this.isPriceLevelOne = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.restaurantMenuAddonItems = new ArrayList<MenuAddonItem>();
        in.readList(this.restaurantMenuAddonItems, MenuAddonItem.class.getClassLoader());
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean getIsSelectOne() {
        return isSelectOne;
    }

    /**
     * Returns the live list, so callers that edit it change this group.
     */
    public ArrayList<MenuAddonItem> getMenuAddonItems() {
        return restaurantMenuAddonItems;
    }

    /**
     * The item class needs an enclosing group, and this factory provides it. The new item is bound
     * to this group but is not added to its list.
     */
    public MenuAddonItem newItemInstance(int menuAddonItemId,
                                         String title,
                                         float price) {
        return new MenuAddonItem(menuAddonItemId, title, price);
    }

    /**
     * The copies stay bound to this group, but their flags are separate from the stored items.
     */
    public Collection<? extends MenuAddonItem> getCopyOfMenuAddonItems() {
        final ArrayList<MenuAddonItem> addonItems = new ArrayList<>();
        for (MenuAddonItem addonItem : restaurantMenuAddonItems) {
            addonItems.add(new MenuAddonItem(addonItem));
        }
        return addonItems;
    }

    public boolean isRestaurantMenuAddonItemsEmpty() {
        return restaurantMenuAddonItems.isEmpty();
    }

    @Override
    public int compareTo(@NonNull com.jalnetro.jalnetro.beans.MenuAddonBean menuAddonBean) {
        // A null argument orders this group first.
        if (menuAddonBean == null) {
            return -1;
        }
        if (menuAddonBean.isPriceLevelOne && !isPriceLevelOne) {
            return 1;
        }
        if (isPriceLevelOne && !menuAddonBean.isPriceLevelOne) {
            return -1;
        }
        // Example: orderBy 2 against 5 gives -3, so this group comes first.
        return this.orderBy - menuAddonBean.orderBy;
    }

    public Boolean isPriceLevelOne() {
        return isPriceLevelOne;
    }

    /**
     * Non-static so that select-one checks, delta prices and price lookups can read the owning
     * group's fields.
     */
    public class MenuAddonItem implements Comparable<MenuAddonItem>, Serializable {

        @Expose
        @SerializedName("restaurantMenuAddonItemId")
        private Integer restaurantMenuAddonItemId;
        @Expose
        @SerializedName("title")
        private String title;
        @Expose
        @SerializedName("price")
        private float price;
        @Expose
        @SerializedName("priceLevel1")
        private float priceLevel1;
        @Expose
        @SerializedName("priceLevel2")
        private float priceLevel2;
        @Expose
        @SerializedName("priceLevel3")
        private float priceLevel3;
        @Expose
        @SerializedName("priceLevel4")
        private float priceLevel4;
        @Expose
        @SerializedName("priceLevel5")
        private float priceLevel5;
        @Expose
        @SerializedName("orderBy")
        private Integer orderBy;
        @Expose
        @SerializedName("restaurantMenuCategoryAddonId")
        private Integer restaurantMenuCategoryAddonId;

        /**
         * Transient, so Java serialization drops it and it comes back false. Gson also skips
         * transient fields by default.
         */
        private transient boolean isChoosed = false;
        /**
         * -1 by default. getPrice takes its own position argument and does not read this field.
         */
        private int mPricePosition = -1;
        private boolean needToBeHide = false;
        private boolean isAlreadyShowed = false;

        public MenuAddonItem() {
        }

        public MenuAddonItem(int menuAddonItemId,
                             String title,
                             float price) {
            this.restaurantMenuAddonItemId = menuAddonItemId;
            this.title = title;
            this.price = price;
        }

        public MenuAddonItem(MenuAddonItem menuAddonItem) {
            this.restaurantMenuAddonItemId = menuAddonItem.restaurantMenuAddonItemId;
            this.title = menuAddonItem.title;
            this.price = menuAddonItem.price;
            this.priceLevel1 = menuAddonItem.priceLevel1;
            this.priceLevel2 = menuAddonItem.priceLevel2;
            this.priceLevel3 = menuAddonItem.priceLevel3;
            this.priceLevel4 = menuAddonItem.priceLevel4;
            this.priceLevel5 = menuAddonItem.priceLevel5;
            this.mPricePosition = menuAddonItem.mPricePosition;
            this.orderBy = menuAddonItem.orderBy;
            this.isChoosed = menuAddonItem.isChoosed;
            this.needToBeHide = menuAddonItem.needToBeHide;
            this.isAlreadyShowed = menuAddonItem.isAlreadyShowed;
            this.restaurantMenuCategoryAddonId = menuAddonItem.restaurantMenuCategoryAddonId;
        }

        /**
         * Reads in a fixed order that must match the writing side. The chosen, hide and shown
         * flags are not read and keep their defaults.
         */
        public MenuAddonItem(Parcel in) {
            this.restaurantMenuAddonItemId = (Integer) in.readValue(Integer.class.getClassLoader());
            this.title = in.readString();
            this.price = in.readFloat();
            this.priceLevel1 = in.readFloat();
            this.priceLevel2 = in.readFloat();
            this.priceLevel3 = in.readFloat();
            this.priceLevel4 = in.readFloat();
            this.priceLevel5 = in.readFloat();
            this.orderBy = (Integer) in.readValue(Integer.class.getClassLoader());
            this.restaurantMenuCategoryAddonId = (Integer) in.readValue(Integer.class.getClassLoader());
            this.mPricePosition = in.readInt();
        }

        /**
         * True only when the screen-grab check is off and the owning group is select-one.
         */
        public boolean isSelectOne() {
            return !Util.isScreenGrab() && getIsSelectOne();
        }

        /**
         * In a select-one group the first item adds nothing and every other item adds its full
         * base price. Example: A at 2 and B at 3 give A 0 and B 3. The check compares by identity,
         * so only the exact object at index 0 counts as first, and a copy of it does not.
         */
        public float getDeltaPrice() {
            if (isSelectOne()) {
                MenuAddonItem first = null;
                if (restaurantMenuAddonItems != null && !restaurantMenuAddonItems.isEmpty()) {
                    first = restaurantMenuAddonItems.get(0);
                }
                if (first != this && first != null) {
                    return this.price;
                }
            }
            return 0;
        }

        public float getPrice(int pricePosition) {
            return getPriceByPosition(pricePosition);
        }

        /**
         * Level -1 falls to the default branch, so this writes the base price.
         */
        public void setPrice(float price) {
            setPrice(price, -1);
        }

        /**
         * Positions 0 to 4 write priceLevel1 to priceLevel5, and any other value writes the base
         * price.
         */
        public void setPrice(float price, int priceLevel) {
            switch (priceLevel) {
                case 0:
                    priceLevel1 = price;
                    break;
                case 1:
                    priceLevel2 = price;
                    break;
                case 2:
                    priceLevel3 = price;
                    break;
                case 3:
                    priceLevel4 = price;
                    break;
                case 4:
                    priceLevel5 = price;
                    break;
                default:
                    this.price = price;
            }
        }

        public void setPricePosition(int pricePosition) {
            mPricePosition = pricePosition;
        }

        public int getPricePosition() {
            return mPricePosition;
        }

        /**
         * Same mapping as setPrice. Out-of-range positions return the base price without the level
         * lookup.
         */
        private float getPriceByPosition(int pricePosition) {
            switch (pricePosition) {
                case 0:
                    return getPriceByPriceLevel(this.priceLevel1);
                case 1:
                    return getPriceByPriceLevel(this.priceLevel2);
                case 2:
                    return getPriceByPriceLevel(this.priceLevel3);
                case 3:
                    return getPriceByPriceLevel(this.priceLevel4);
                case 4:
                    return getPriceByPriceLevel(this.priceLevel5);
                default:
                    return price;
            }
        }

        /**
         * When the owning group is price-level-one, every level returns the base price and the
         * level fields are ignored.
         */
        private float getPriceByPriceLevel(float price) {
            return isPriceLevelOne ? this.price : price;
        }

        /**
         * Equality uses only the item id, so two items with null ids are equal and title or price
         * differences are ignored. This matches hashCode.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (o == null || getClass() != o.getClass())
                return false;

            MenuAddonItem that = (MenuAddonItem) o;

            return restaurantMenuAddonItemId != null ?
                    restaurantMenuAddonItemId.equals(that.restaurantMenuAddonItemId)
                    : that.restaurantMenuAddonItemId == null;
        }

        @Override
        public String toString() {
            return "MenuAddonItem{" +
                    "restaurantMenuAddonItemId=" + restaurantMenuAddonItemId +
                    ", title='" + title + '\'' +
                    ", price=" + price +
                    ", priceLevel1=" + priceLevel1 +
                    ", priceLevel2=" + priceLevel2 +
                    ", priceLevel3=" + priceLevel3 +
                    ", priceLevel4=" + priceLevel4 +
                    ", priceLevel5=" + priceLevel5 +
                    ", mPricePosition=" + mPricePosition +
                    ", orderBy=" + orderBy +
                    ", restaurantMenuCategoryAddonId=" + restaurantMenuCategoryAddonId +
                    ", isChoosed=" + isChoosed +
                    '}';
        }

        @Override
        public int hashCode() {
            return restaurantMenuAddonItemId != null ? restaurantMenuAddonItemId.hashCode() : 0;
        }

        public Integer getRestaurantMenuAddonItemId() {
            return restaurantMenuAddonItemId;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public Integer getOrderBy() {
            return orderBy;
        }

        public boolean isChoosed() {
            return isChoosed;
        }

        public void setChoosed(boolean choosed) {
            isChoosed = choosed;
        }

        public boolean getNeedToBeHide() {
            return needToBeHide;
        }

        public void setNeedToBeHide(boolean needToBeHide) {
            this.needToBeHide = needToBeHide;
        }

        public boolean isAlreadyShowed() {
            return isAlreadyShowed;
        }

        public void setAlreadyShowed(boolean alreadyShowed) {
            isAlreadyShowed = alreadyShowed;
        }

        /**
         * The copy is bound to the same group as this item.
         */
        public MenuAddonItem copy() {
            return new MenuAddonItem(this);
        }

        /**
         * Sorts by ascending orderBy.
         */
        @Override
        public int compareTo(@NonNull MenuAddonItem menuAddonItem) {
            return this.orderBy - menuAddonItem.orderBy;
        }

    }
}
