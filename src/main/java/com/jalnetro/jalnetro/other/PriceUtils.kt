/*
 * Prices an order, held as menu categories, in cents. It keeps the categories that have ordered
 * items and sums each item's price after its category discount. It can then apply the restaurant's
 * first special offer and the current promo code, and adds the service fee last. Restaurant data
 * and the promo code are read from the IWaiterApplication singleton, so the totals depend on its
 * state at call time. Service fees are in whole currency units and are scaled by 100.
 */
@file:JvmName("PriceUtils")

package com.jalnetro.jalnetro.other

import com.jalnetro.jalnetro.beans.MenuAddonBean
import com.jalnetro.jalnetro.beans.MenuCategoryBean
import com.jalnetro.jalnetro.beans.MenuItemBean
import com.jalnetro.jalnetro.beans.RestaurantBean
import com.jalnetro.jalnetro.models.PromoCode
import com.jalnetro.jalnetro.models.SpecialOffer
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * A category is kept whole, unordered items included, once any of its items has a positive
 * quantity. The break stops it from being added twice. A null menu yields an empty list.
 */
fun createOrderedMenu(restaurantMenu: List<MenuCategoryBean>?): ArrayList<MenuCategoryBean> {
    val orderedMenu = ArrayList<MenuCategoryBean>()
    restaurantMenu?.let { menu ->
        for (menuCategoryBean in menu) {
            for (menuItemBean in menuCategoryBean.menuItems) {
                if (menuItemBean.quantity > 0) {
                    orderedMenu.add(menuCategoryBean)
                    break
                }
            }
        }
    }
    return orderedMenu
}

/**
 * Only items flagged isOrdered count, each priced by its own getTotalPriceCents with the category
 * discount. The fee is added afterwards and is never discounted.
 */
fun calculateTotalSumCents(orderedMenu: ArrayList<MenuCategoryBean>, serviceFee: Double): Float {
    var totalSumCents = 0.0
    for (category in orderedMenu) {
        for (item in category.menuItems) {
            if (item.isOrdered) {
                totalSumCents += item.getTotalPriceCents(category.discount)
            }
        }
    }
    return totalSumCents.toFloat() + serviceFee.toFloat() * 100
}

fun calculateTotalSumCents(orderedMenu: ArrayList<MenuCategoryBean>) =
    calculateTotalSumCents(orderedMenu, 0.0)

fun calculateSubTotalSumCents(orderedMenu: ArrayList<MenuCategoryBean>): Float {
    var totalSumCents = 0.0
    for (category in orderedMenu) {
        for (item in category.menuItems) {
            if (item.isOrdered) {
                totalSumCents += item.getTotalPriceCents(category.discount)
            }
        }
    }
    return totalSumCents.toFloat()
}

/**
 * Rounds HALF_UP to whole cents, so 1234 at 15% gives 1234 - 185.1 = 1048.9, returned as 1049.0.
 */
fun calculateTotalSumCentsWithSpecialOfferDiscount(totalSumCents: Double, specialOfferDiscount: Int): Double {
    return priceRound(
        totalSumCents - specialOfferDiscount * totalSumCents / 100,
        0
    )
}

fun calculateTotalSumCentsWithPromoCodeDiscount(
    totalSumCents: Double,
    promoCode: PromoCode?
): Double {
    var subTotalSumCents = totalSumCents
    if (promoCode != null) {
        // Works in currency units at two decimals and then scales back. 1234 cents at 10% gives
        // 12.34 - 1.23 = 11.11, about 1111 cents. A null promo code returns the input unchanged.
        subTotalSumCents = priceRound(
            priceRound(
                subTotalSumCents / 100,
                2
            ) - priceRound(
                subTotalSumCents * promoCode.discountPercent / 100 / 100,
                2
            ),
            2
        ) * 100
    }
    return subTotalSumCents
}

fun formattedPriceWithDiscount(price: Double, discount: Int): String {
    return Util.getFormattedPrice(priceRound(price - discount * price / 100, 2))
}

fun roundedPriceWithDiscount(price: Double, discount: Int): Float {
    return priceRound(price - discount * price / 100, 2).toFloat()
}

/**
 * BigDecimal.valueOf goes through the double's decimal string, so 2.675 at two places rounds up to
 * 2.68 rather than following its binary value.
 */
fun priceRound(price: Double, decimalPlace: Int): Double {
    val bd = BigDecimal.valueOf(price)
    return bd.setScale(decimalPlace, RoundingMode.HALF_UP).toDouble()
}

fun calculateTotalInCents(
    orderedMenu: ArrayList<MenuCategoryBean>?,
    serviceFee: Double,
    isNeedIncludeSpecialOffer: Boolean,
    isNeedIncludePromoCode: Boolean
): Float {
    var totalSumCents = 0.0
    orderedMenu?.let { menu ->
        totalSumCents = calculateTotalSumCents(menu, 0.0).toDouble()

        var specialOffer: SpecialOffer? = null
        val restaurantBean: RestaurantBean = IWaiterApplication.getInstance().restaurantBean
        restaurantBean.specialOffers?.let {
            if (!it.isEmpty()) {
                specialOffer = it[0]
            }
        }
        specialOffer?.let {
            // Only the first offer is considered, and only with type id 2. minimumAmount is in
            // currency units, so it is scaled to cents before the comparison.
            if (isNeedIncludeSpecialOffer && it.offerTypeId == 2L) {
                if (totalSumCents >= it.minimumAmount * 100) {
                    // if discount Offer and minimum amount is overcome
                    totalSumCents = calculateTotalSumCentsWithSpecialOfferDiscount(
                        totalSumCents, it.discountPercent
                    )
                }
            }
        }

        // Applied after the special offer, so the promo percentage acts on the already reduced
        // total.
        if (isNeedIncludePromoCode) {
            if (IWaiterApplication.getInstance().promoCodeResponse?.promoCode != null) {
                val promoCode: PromoCode = IWaiterApplication.getInstance().promoCodeResponse.promoCode
                totalSumCents = calculateTotalSumCentsWithPromoCodeDiscount(
                    totalSumCents, promoCode
                )
            }
        }
    }
    return totalSumCents.toFloat() + serviceFee.toFloat() * 100
}


fun categoryDiscountCentsValue(
    menuItemBean: MenuItemBean,
    orderedAddons: List<MenuAddonBean.MenuAddonItem>,
    discount: Int,
    quantity: Int
): Double {
    // Takes the per-unit gap between the addon-inclusive prices without and with the category
    // discount, then multiplies it by quantity.
    return (menuItemBean.getPriceWithAddonWithoutDiscountCents(orderedAddons) - menuItemBean
        .getPriceWithAddonWithDiscountCents(
            orderedAddons,
            discount
        )) * quantity
}

fun specialOfferDiscountCentsValue(orderedMenu: ArrayList<MenuCategoryBean>?): Double {
    var offerBonus = 0.0
    orderedMenu?.let {
        if (orderedMenu.isNotEmpty()) {
            // The offer's value is the gap between the totals without and with the offer, with the
            // promo excluded from both. Null or empty input gives 0.
            offerBonus = (calculateTotalInCents(orderedMenu, 0.0, false, false) -
                    calculateTotalInCents(orderedMenu, 0.0, true, false)).toDouble()
        }
    }
    return offerBonus
}

fun promoCodeCentsValue(orderedMenu: ArrayList<MenuCategoryBean>?): Double {
    var offerBonus = 0.0
    orderedMenu?.let {
        if (orderedMenu.isNotEmpty()) {
            // Both totals include the offer, so this measures only the promo code's further
            // reduction.
            offerBonus = (calculateTotalInCents(orderedMenu, 0.0, true, false) -
                    calculateTotalInCents(orderedMenu, 0.0, true, true)).toDouble()
        }
    }
    return offerBonus
}
