/*
 * A Gson-mapped menu category that holds its menu items and addon groups. Categories are equal by
 * category id and sort by orderBy. The copy constructor copies each menu item but shares the addon
 * group list. Reading the addon groups first removes null entries from the stored list, and
 * getAllAddonItems flattens copies of every group's items into one list.
 */
package com.jalnetro.jalnetro.beans;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MenuCategoryBean implements Comparable<MenuCategoryBean>, Serializable, Cloneable {
    @Expose
    @SerializedName("restaurantMenuItems")
    private ArrayList<MenuItemBean> restaurantMenuItems;
    @Expose
    @SerializedName("restaurantMenuAddons")
    private ArrayList<MenuAddonBean> restaurantMenuAddons;
    @Expose
    @SerializedName("restaurantMenuCategoryId")
    private long restaurantMenuCategoryId;
    @Expose
    @SerializedName("restaurantId")
    private long restaurantId;
    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("orderBy")
    private int orderBy;
    @Expose
    @SerializedName("discount")
    private int discount;

    /**
     * Not exposed to Gson. Only the copy constructor carries it across.
     */
    private boolean isVisibleMenuItems;

    public MenuCategoryBean() {
        restaurantMenuItems = new ArrayList<>();
        restaurantMenuAddons = new ArrayList<>();
    }

    /**
     * Sets only the id, with both lists empty.
     */
    public MenuCategoryBean(long categoryId) {
        restaurantMenuItems = new ArrayList<>();
        restaurantMenuAddons = new ArrayList<>();
        restaurantMenuCategoryId = categoryId;
    }

    /**
     * Menu items are rebuilt one by one, but the addon list is the same object, so removing nulls
     * through either category changes both.
     */
    public MenuCategoryBean(MenuCategoryBean menuCategory) {
        this.restaurantMenuItems = new ArrayList<>();
        this.restaurantMenuCategoryId = menuCategory.restaurantMenuCategoryId;
        this.restaurantId = menuCategory.restaurantId;
        this.title = menuCategory.title;
        this.orderBy = menuCategory.orderBy;
        this.discount = menuCategory.discount;
        this.restaurantMenuAddons = menuCategory.restaurantMenuAddons;
        this.isVisibleMenuItems = menuCategory.isVisibleMenuItems;

        for (MenuItemBean item : menuCategory.restaurantMenuItems) {
            restaurantMenuItems.add(new MenuItemBean(item));
        }
    }

    public int getDiscount() {
        return discount;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    public long getId() {
        return restaurantMenuCategoryId;
    }

    public void setId(long id) {
        this.restaurantMenuCategoryId = id;
    }

    public int getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(int orderBy) {
        this.orderBy = orderBy;
    }

    public ArrayList<MenuItemBean> getMenuItems() {
        return restaurantMenuItems;
    }

    public void setMenuItems(ArrayList<MenuItemBean> menuItems) {
        this.restaurantMenuItems = menuItems;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getRestaurantId() {
        return restaurantId;
    }

    public void setRestaurantId(long restaurantId) {
        this.restaurantId = restaurantId;
    }

    public boolean isVisibleMenuItems() {
        return isVisibleMenuItems;
    }

    public void setVisibleMenuItems(boolean visibleMenuItems) {
        isVisibleMenuItems = visibleMenuItems;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass())
            return false;

        MenuCategoryBean that = (MenuCategoryBean) o;
        // Title, items and order are ignored, so two categories with the same id are equal.
        return restaurantMenuCategoryId == that.restaurantMenuCategoryId;
    }

    @Override
    public int hashCode() {
        // Folds the high 32 bits of the long id into the low 32 bits, in line with equals.
        return (int) (restaurantMenuCategoryId ^ (restaurantMenuCategoryId >>> 32));
    }

    @Override
    public String toString() {
        return "MenuCategoryBean{"
                + "restaurantMenuCategoryId="
                + restaurantMenuCategoryId
                + ", title='"
                + title
                + '\''
                + ", orderBy="
                + orderBy
                + ", restaurantId="
                + restaurantId
                + ", restaurantMenuItems="
                + restaurantMenuItems
                + '}';
    }

    /**
     * This getter changes state: each call first strips null groups from the stored list.
     */
    public ArrayList<MenuAddonBean> getMenuAddonBeans() {
        removeBadAddons();
        return restaurantMenuAddons;
    }

    private void removeBadAddons() {
        // Uses the iterator's own remove, because removing from the list inside the loop would
        // throw ConcurrentModificationException.
        for (Iterator<MenuAddonBean> iterator = restaurantMenuAddons.iterator(); iterator.hasNext(); ) {
            final MenuAddonBean menuAddonBean = iterator.next();
            if (menuAddonBean == null) {
                iterator.remove();
            }
        }
    }

    public void setMenuAddonBeans(ArrayList<MenuAddonBean> menuAddons) {
        this.restaurantMenuAddons = menuAddons;
    }

    /**
     * Example: groups with 2 and 3 items give 5 copies in group order. The copies are separate
     * objects, so changing their flags does not touch the stored items.
     */
    public List<MenuAddonBean.MenuAddonItem> getAllAddonItems() {
        final List<MenuAddonBean.MenuAddonItem> addons = new ArrayList<>();
        // Guards against a null list set through setMenuAddonBeans.
        if (restaurantMenuAddons != null) {
            for (MenuAddonBean addon : getMenuAddonBeans()) {
                addons.addAll(addon.getCopyOfMenuAddonItems());
            }
        }
        return addons;
    }

    /**
     * Sorts by ascending orderBy through subtraction.
     */
    @Override
    public int compareTo(@NonNull com.jalnetro.jalnetro.beans.MenuCategoryBean menuCategoryBean) {
        return this.orderBy - menuCategoryBean.getOrderBy();
    }
}
