/*
 * Holds the fields of one order, such as ids, table, delivery, take-away and cancel flags,
 * payment, promo, special-offer values and its menu categories, filled in through setters. equals
 * compares a subset of these: the promo code and its percent, payment fee and subtype, and the
 * three special-offer fields are left out. hashCode mixes exactly the fields equals reads, so
 * equal orders hash alike, and toString prints that same subset with the delay labelled as delay.
 */
package com.jalnetro.jalnetro.beans;

import java.util.ArrayList;

public class OrderBean {

	private long mOrderId;
	private String mCreationDate;
	/**
	 * Has no setter here; still read by equals, hashCode and toString.
	 */
	private int mTableNumber;
	private boolean mCustomizeOrder;
	private boolean mIsDelivery;
	private boolean mIsTakeAway;
	private boolean mIsCancel;
	private int mRestaurantId;
	/**
	 * Has no setter here; still read by equals, hashCode and toString.
	 */
	private int mVisitorId;
	private String promoCode;
	/**
	 * Kept as text, not a number, and ignored by equals and hashCode.
	 */
	private String promoCodeDiscountPercent;
	private double paymentFee;
	private int specialOfferTypeId;
	private int specialofferDiscountPercent;
	private double specialOfferDiscountAmount;
	private String mCustomizeMassage;
	private double mOrderTotal;
	private double mDeliveryAmount;
	/**
	 * Starts as an empty list; setCategories replaces the reference, and null is handled by equals
	 * and hashCode.
	 */
	private ArrayList<MenuCategoryBean> mCategories = new ArrayList<>();
	private String pickupTime;
	private int mPaymentType;
	private String paymentSubType;
	private double refund;
	private int orderDelay;
	/**
	 * Never set here; read only by equals and hashCode.
	 */
	private boolean asap;


	//region Accessors
	public void setOrderId(long orderId) {
		// The id and most other setters change fields that equals and hashCode read, so an order
		// already stored in a hash set or map key should not be modified.
		mOrderId = orderId;
	}


	public void setCreationDate(String date) {
		mCreationDate = date;
	}

	public boolean isCustomizeOrder() {
		return mCustomizeOrder;
	}

	public void setCustomizeOrder(boolean customizeOrder) {
		mCustomizeOrder = customizeOrder;
	}

	public int getRestaurantId() {
		return mRestaurantId;
	}

	public void setRestaurantId(int restaurantId) {
		mRestaurantId = restaurantId;
	}

	public ArrayList<MenuCategoryBean> getCategories() {
		// Returns the stored list itself, so callers can add or remove categories directly.
		return mCategories;
	}

	public void setCategories(ArrayList<MenuCategoryBean> menuCategories) {
		mCategories = menuCategories;
	}

	public void setDeliveryAmount(double deliveryAmount) {
		this.mDeliveryAmount = deliveryAmount;
	}


	public void setOrderTotal(double orderTotal) {
		this.mOrderTotal = orderTotal;
	}

	public void setPickupTime(String pickupTime) {
		this.pickupTime = pickupTime;
	}

	public void setPaymentType(int paymentType) {
		this.mPaymentType = paymentType;
	}


	public boolean isDelivery() {
		return mIsDelivery;
	}

	public void setIsDelivery(boolean isDelivery) {
		this.mIsDelivery = isDelivery;
	}

	public void setIsTakeAway(boolean isTakeAway) {
		this.mIsTakeAway = isTakeAway;
	}

	public String getCustomizeMassage() {
		return mCustomizeMassage;
	}

	public void setCustomizeMassage(String customizeMassage) {
		this.mCustomizeMassage = customizeMassage;
	}

	public void setCancel(boolean cancel) {
		this.mIsCancel = cancel;
	}

	public void setRefund(double refund) {
		this.refund = refund;
	}

	public void setPromoCodeDiscountPercent(String promoCodeDiscountPercent) {
		this.promoCodeDiscountPercent = promoCodeDiscountPercent;
	}

	public void setPromoCode(String promoCode) {
		this.promoCode = promoCode;
	}

	public void setPaymentFee(double paymentFee) {
		this.paymentFee = paymentFee;
	}

	public void setPaymentSubType(String paymentSubType) {
		this.paymentSubType = paymentSubType;
	}

	public void setSpecialOfferTypeId(int specialOfferTypeId) {
		this.specialOfferTypeId = specialOfferTypeId;
	}

	public void setSpecialofferDiscountPercent(int specialofferDiscountPercent) {
		this.specialofferDiscountPercent = specialofferDiscountPercent;
	}

	public void setSpecialOfferDiscountAmount(double specialOfferDiscountAmount) {
		this.specialOfferDiscountAmount = specialOfferDiscountAmount;
	}

	//endregion


	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		OrderBean orderBean = (OrderBean) o;

		if (mOrderId != orderBean.mOrderId) return false;
		if (mTableNumber != orderBean.mTableNumber) return false;
		if (mCustomizeOrder != orderBean.mCustomizeOrder) return false;
		if (mIsDelivery != orderBean.mIsDelivery) return false;
		if (mIsTakeAway != orderBean.mIsTakeAway) return false;
		if (mIsCancel != orderBean.mIsCancel) return false;
		if (asap != orderBean.asap) return false;
		if (orderDelay != orderBean.orderDelay) return false;
		if (mRestaurantId != orderBean.mRestaurantId) return false;
		if (mVisitorId != orderBean.mVisitorId) return false;
		// Double.compare counts NaN as equal to NaN and 0.0 as different from -0.0, unlike ==,
		// which keeps equals consistent with the doubleToLongBits values in hashCode.
		if (Double.compare(orderBean.mOrderTotal, mOrderTotal) != 0) return false;
		if (Double.compare(orderBean.mDeliveryAmount, mDeliveryAmount) != 0) return false;
		if (mPaymentType != orderBean.mPaymentType) return false;
		if (Double.compare(orderBean.refund, refund) != 0) return false;
		// Null-safe: two null dates are equal, one null and one set are not.
		if (mCreationDate != null ? !mCreationDate.equals(orderBean.mCreationDate) : orderBean.mCreationDate != null)
			return false;
		if (mCustomizeMassage != null ? !mCustomizeMassage.equals(orderBean.mCustomizeMassage) : orderBean.mCustomizeMassage != null)
			return false;
		// List.equals compares the categories pairwise in order, so the same categories in another
		// order are unequal.
		if (mCategories != null ? !mCategories.equals(orderBean.mCategories) : orderBean.mCategories != null)
			return false;
		//noinspection SimplifiableIfStatement
		if (pickupTime != null ? !pickupTime.equals(orderBean.pickupTime) : orderBean.pickupTime != null)
			return false;

		return true;
	}

	/**
	 * Mixes in the fields that equals compares.
	 */
	@Override
	public int hashCode() {
		int result;
		long temp;
		// Folds the 64-bit id into an int as Long.hashCode does.
		result = (int) (mOrderId ^ (mOrderId >>> 32));
		// Each field shifts the running value by a factor of 31 before adding, so field order
		// affects the result.
		result = 31 * result + (mCreationDate != null ? mCreationDate.hashCode() : 0);
		result = 31 * result + mTableNumber;
		result = 31 * result + (mCustomizeOrder ? 1 : 0);
		result = 31 * result + (mIsDelivery ? 1 : 0);
		result = 31 * result + (mIsTakeAway ? 1 : 0);
		result = 31 * result + (mIsCancel ? 1 : 0);
		result = 31 * result + (asap ? 1 : 0);
		result = 31 * result + mRestaurantId;
		result = 31 * result + mVisitorId;
		result = 31 * result + (mCustomizeMassage != null ? mCustomizeMassage.hashCode() : 0);
		// Doubles are hashed through their bit pattern, folded to an int like the id.
		temp = Double.doubleToLongBits(mOrderTotal);
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(mDeliveryAmount);
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		result = 31 * result + (mCategories != null ? mCategories.hashCode() : 0);
		result = 31 * result + (pickupTime != null ? pickupTime.hashCode() : 0);
		result = 31 * result + mPaymentType;
		result = 31 * result + orderDelay;
		temp = Double.doubleToLongBits(refund);
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		return result;
	}

	@Override
	public String toString() {
		return "OrderBean{" +
			"mOrderId=" + mOrderId +
			", mCreationDate='" + mCreationDate + '\'' +
			", mTableNumber=" + mTableNumber +
			", mCustomizeOrder=" + mCustomizeOrder +
			", mIsDelivery=" + mIsDelivery +
			", mIsTakeAway=" + mIsTakeAway +
			", mIsCancel=" + mIsCancel +
			", mRestaurantId=" + mRestaurantId +
			", mVisitorId=" + mVisitorId +
			", mCustomizeMassage='" + mCustomizeMassage + '\'' +
			", mOrderTotal=" + mOrderTotal +
			", mDeliveryAmount=" + mDeliveryAmount +
			", mCategories=" + mCategories +
			", pickupTime='" + pickupTime + '\'' +
			", mPaymentType=" + mPaymentType +
			", refund=" + refund +
			", delay=" + orderDelay +
			'}';
	}

	public void setOrderDelay(int delay) {
		// The delay takes part in equals and hashCode.
		orderDelay = delay;
	}
}
