/*
 * Holds one menu item as mapped by Gson, plus a per-session tally of how many units were ordered
 * with each addon selection. addItemWithAddon and decreaseItemQuantity keep two structures in
 * step: orderedAddons counts units per addon list, and orderedAddonsHistory records every added
 * unit in order so that a null decrease undoes the latest one. getQuantity and getTotalPriceCents
 * read the counts, and the price helpers turn the base price plus a selection's addons into a unit
 * price in cents. Identity in equals and hashCode is the item id alone, while compareTo orders by
 * orderBy.
 */
package com.jalnetro.jalnetro.beans;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.jalnetro.jalnetro.beans.MenuAddonBean.MenuAddonItem;
import com.jalnetro.jalnetro.other.PriceUtils;
import com.jalnetro.jalnetro.other.Util;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class MenuItemBean implements Comparable<MenuItemBean>, Serializable, Cloneable {

	private static final String TAG = "MenuItemBean";

	@Expose
	@SerializedName("restaurantMenuItemId")
	private long restaurantMenuItemId;
	@Expose
	@SerializedName("title")
	private String title;
	@Expose
	@SerializedName("description")
	private String description;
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
	private int orderBy;
	@Expose
	@SerializedName("addons")
	private ArrayList<MenuAddonBean> addons = new ArrayList<>();
	@Expose
	@SerializedName("restaurantMenuCategoryId")
	private long restaurantMenuCategoryId;
	@Expose
	@SerializedName("hasOwnAddons")
	private boolean hasOwnAddons;

	/**
	 * Keys are whole addon lists, so lookups use List.equals and hashCode, which compare element
	 * by element; a list must not be changed after it becomes a key or its count can no longer be
	 * found.
	 */
	private transient HashMap<List<MenuAddonItem>, Integer> orderedAddons = new HashMap<>();
	/**
	 * One entry per unit added, newest last; adding quantity 3 appends the same list instance
	 * three times.
	 */
	private transient List<List<MenuAddonItem>> orderedAddonsHistory = new ArrayList<>();
	/**
	 * Not transient, so Java serialization keeps it, unlike the two order structures.
	 */
	private boolean isPriceLvl;

	public MenuItemBean() {

	}

	/**
	 * Java serialization leaves the transient fields null, so a read copy starts with nothing
	 * ordered.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		orderedAddons = new HashMap<>();
		orderedAddonsHistory = new ArrayList<>();
	}

	/**
	 * Scalars are copied, but addons, orderedAddons and orderedAddonsHistory are the same objects
	 * as in item, so ordering through the copy also changes the original's counts.
	 */
	public MenuItemBean(MenuItemBean item) {
		this.restaurantMenuItemId = item.restaurantMenuItemId;
		this.title = item.title;
		this.description = item.description;
		this.price = item.price;
		this.priceLevel1 = item.priceLevel1;
		this.priceLevel2 = item.priceLevel2;
		this.priceLevel3 = item.priceLevel3;
		this.priceLevel4 = item.priceLevel4;
		this.priceLevel5 = item.priceLevel5;
		this.orderBy = item.orderBy;
		this.restaurantMenuCategoryId = item.restaurantMenuCategoryId;
		this.hasOwnAddons = item.hasOwnAddons;
		this.addons = item.addons;
		this.isPriceLvl = item.isPriceLvl;
		this.orderedAddons = item.orderedAddons;
		this.orderedAddonsHistory = item.orderedAddonsHistory;
	}

	public long getRestaurantMenuItemId() {
		return restaurantMenuItemId;
	}

	public void setRestaurantMenuItemId(long restaurantMenuItemId) {
		this.restaurantMenuItemId = restaurantMenuItemId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description == null ? "" : description;
	}

	/**
	 * Passes the key straight to getPriceByPosition; -1, as the addon pricing uses, falls to the
	 * base price.
	 */
	public double getPrice(int priceLvlKey) {
		return getPriceByPosition(priceLvlKey);
	}

	public boolean isHasOwnAddons() {
		return hasOwnAddons;
	}

	// Keys 0..4 select priceLevel1..priceLevel5; any other key uses the base price
	private double getPriceByPosition(int priceLvlKey) {
		double price;
		switch (priceLvlKey) {
			case 0:
				price = getPriceByPriceLevel(priceLevel1);
				break;
			case 1:
				price = getPriceByPriceLevel(priceLevel2);
				break;
			case 2:
				price = getPriceByPriceLevel(priceLevel3);
				break;
			case 3:
				price = getPriceByPriceLevel(priceLevel4);
				break;
			case 4:
				price = getPriceByPriceLevel(priceLevel5);
				break;
			default:
				price = this.price;
				break;
		}
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public int getOrderBy() {
		return orderBy;
	}

	/**
	 * Sums the per-selection counts, e.g. {[]=2, [cheese]=1} gives 3.
	 */
	public int getQuantity() {
		int count = 0;
		for (List<MenuAddonItem> addons : orderedAddons.keySet()) {
			count += orderedAddons.get(addons);
		}
		return count;
	}

	/**
	 * A null selection becomes a new empty list, which equals any other empty list, so add(2,
	 * null) then add(1, null) leaves one key with count 3.
	 */
	public void addItemWithAddon(int quantity, List<MenuAddonItem> addons) {
		if (addons == null) {
			addons = new ArrayList<>();
		}
		for (int i = 0; i < quantity; i++) {
			orderedAddonsHistory.add(addons);
		}
		Integer currentCount = orderedAddons.get(addons);
		if (currentCount == null) {
			orderedAddons.put(addons, quantity);
		} else {
			orderedAddons.put(addons, currentCount + quantity);
		}
	}

	/**
	 * With null, the newest history entry is popped and its key decremented; a non-null list is
	 * decremented without touching the history. A count that would reach 0 removes the key, so
	 * isOrdered and getOrderedAddonsSet stop seeing it.
	 */
	public void decreaseItemQuantity(List<MenuAddonItem> addons) {
		if (addons == null) {
			if (orderedAddonsHistory.isEmpty()) {
				throw new IllegalArgumentException("Could not decreaseItemQuantity");
			}
			addons = orderedAddonsHistory.get(orderedAddonsHistory.size() - 1);
			orderedAddonsHistory.remove(orderedAddonsHistory.size() - 1);
		}
		Integer currentCount = orderedAddons.get(addons);
		if (currentCount != null) {
			if (currentCount - 1 > 0) {
				orderedAddons.put(addons, currentCount - 1);
			} else {
				orderedAddons.remove(addons);
			}
		}

	}

	public long getRestaurantMenuCategoryId() {
		return restaurantMenuCategoryId;
	}

	@Override
	public String toString() {
		return "MenuItemBean{" +
			"restaurantMenuItemId=" + restaurantMenuItemId +
			", title='" + title + '\'' +
			", description='" + description + '\'' +
			", price=" + price +
			", priceLevel1=" + priceLevel1 +
			", priceLevel2=" + priceLevel2 +
			", priceLevel3=" + priceLevel3 +
			", priceLevel4=" + priceLevel4 +
			", priceLevel5=" + priceLevel5 +
			", orderBy=" + orderBy +
			", quantity=" + this.getQuantity() +
			", restaurantMenuCategoryId=" + restaurantMenuCategoryId +
			'}';
	}

	public void clearOrdered() {
		orderedAddons.clear();
		orderedAddonsHistory.clear();
	}

	public boolean isOrdered() {
		return !orderedAddons.isEmpty();
	}


	/**
	 * A select-one addon with a price position replaces the base price; other select-one addons
	 * add their delta, and all remaining addons add their price. Base 5 with such an addon priced
	 * 7 gives 5 - 5 + 7 = 7, plus a plain addon at 1 gives 8, then converted by
	 * Util.doubleToCents.
	 */
	public double getPriceWithAddonWithoutDiscountCents(List<MenuAddonItem> addons) {
		float price = this.price;
		for (MenuAddonItem addon : addons) {
			if (addon.isSelectOne()) {
				if (addon.getPricePosition() != -1) {
					price -= this.price;
					price += addon.getPrice(-1);
				} else {
					price += addon.getDeltaPrice();
				}
			} else {
				price += addon.getPrice(-1);
			}
		}
		return Util.doubleToCents(price);
	}

	/**
	 * Same addon sum as the undiscounted version, converted to cents first and then discounted:
	 * 800 cents at 10 percent is 800 - 80 = 720 before PriceUtils.priceRound to 0 places.
	 */
	public double getPriceWithAddonWithDiscountCents(List<MenuAddonItem> addons, int discountPercent) {
		float price = this.price;
		for (MenuAddonItem addon : addons) {
			if (addon.isSelectOne()) {
				if (addon.getPricePosition() != -1) {
					price -= this.price;
					price += addon.getPrice(-1);
				} else {
					price += addon.getDeltaPrice();
				}
			} else {
				price += addon.getPrice(-1);
			}
		}
		price = Util.doubleToCents(price);
		price = price - (discountPercent * price / 100.0F);
		return (PriceUtils.priceRound(price, 0));
	}

	/**
	 * Count times discounted unit price per selection, e.g. 2 × 720 + 1 × 500 = 1940, accumulated
	 * in a float.
	 */
	public double getTotalPriceCents(int discountPercent) {
		float price = 0;
		for (List<MenuAddonItem> addons : orderedAddons.keySet()) {
			price += orderedAddons.get(addons) * getPriceWithAddonWithDiscountCents(addons, discountPercent);
		}
		return price;
	}

	/**
	 * Returns the map's live key set, so removing from it removes those orders.
	 */
	public Set<List<MenuAddonItem>> getOrderedAddonsSet() {
		return orderedAddons.keySet();
	}

	public int getQuantityForOrderedAddons(List<MenuAddonItem> addons) {
		Integer quantity = orderedAddons.get(addons);
		return quantity != null ? quantity : 0;
	}

	/**
	 * HashMap iteration order decides which selection comes first, not insertion order; with no
	 * orders a new empty list is returned.
	 */
	public List<MenuAddonItem> getFirstAddons() {
		return !orderedAddons.isEmpty() ? orderedAddons.keySet().iterator().next() : new ArrayList<>();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		MenuItemBean menuItemBean = (MenuItemBean) o;
		return restaurantMenuItemId == menuItemBean.restaurantMenuItemId;
	}

	/**
	 * Nulls are removed from the stored list in place, and that same list is returned rather than
	 * a copy.
	 */
	public ArrayList<MenuAddonBean> getAddons() {
		if (addons != null && !addons.isEmpty()) {
			this.removeBadAddons();
		}
		return this.addons;
	}

	public void setAddons(ArrayList<MenuAddonBean> addons) {
		this.addons = addons;
	}

	private void removeBadAddons() {
		Iterator<MenuAddonBean> iterator = addons.iterator();
		while (iterator.hasNext()) {
			if (iterator.next() == null) {
				iterator.remove();
			}
		}
	}

	/**
	 * Flattens each addon group's copied items into one new list; no addons gives an empty list.
	 */
	public List<MenuAddonItem> getAllAddonItems() {
		List<MenuAddonItem> result = new ArrayList<>();
		if (addons != null && !addons.isEmpty()) {
			for (MenuAddonBean addon : getAddons()) {
				result.addAll(addon.getCopyOfMenuAddonItems());
			}
		}
		return result;
	}

	@Override
	public int hashCode() {
		// Folds the 64-bit id into an int the same way Long.hashCode does, matching equals.
		return (int) (restaurantMenuItemId ^ (restaurantMenuItemId >>> 32));
	}

	public boolean isPriceLvl() {
		return isPriceLvl;
	}

	public void setPriceLvl(boolean priceLvl) {
		isPriceLvl = priceLvl;
	}

	@Override
	public int compareTo(@NonNull MenuItemBean item) {
		return this.orderBy - item.getOrderBy();
	}

	/**
	 * Returns the level unchanged, widened from float to double.
	 */
	private double getPriceByPriceLevel(double priceLvl) {
		return priceLvl;
	}


}
