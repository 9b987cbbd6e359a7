package com.jalnetro.jalnetro.other;

import android.content.Context;
import android.text.TextUtils;

import com.jalnetro.jalnetro.beans.MenuAddonBean;
import com.jalnetro.jalnetro.beans.MenuCategoryBean;
import com.jalnetro.jalnetro.beans.MenuItemBean;
import com.jalnetro.jalnetro.beans.NewOrderBean;
import com.jalnetro.jalnetro.beans.RestaurantBean;
import com.jalnetro.jalnetro.models.CreditCardOrder;
import com.jalnetro.jalnetro.models.Item;
import com.jalnetro.jalnetro.models.PaymentMethod;
import com.jalnetro.jalnetro.models.PromoCodeResponse;
import com.jalnetro.jalnetro.models.SpecialOffer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Builds the order request from the basket kept in IWaiterApplication, clears the basket after an
 * order, and prepares a menu received from the server.
 */
public class OrderUtils {

    /**
     * The order for the basket of the current restaurant. Money is in currency units: amount is
     * the basket after category discounts, special offer and promo code, plus the payment fee
     * (serviceFee) and, for delivery, the delivery fee. mobilePayResult is always null: this build
     * offers no MobilePay payment, so the mobilePay fields stay empty.
     */
    public static NewOrderBean createNewOrderBean(Context context, CreditCardOrder cardOrder, PaymentMethod method,
                                                  Double serviceFee, Object mobilePayResult) {
        IWaiterApplication application = IWaiterApplication.getInstance();
        RestaurantBean restaurant = application.getRestaurantBean();
        ArrayList<MenuCategoryBean> orderedMenu = PriceUtils.createOrderedMenu(application.getRestaurantMenu());
        // A null fee counts as no payment fee.
        double paymentFee = serviceFee != null ? serviceFee : 0;
        boolean delivery = application.isWantDelivery();
        double deliveryFee = delivery ? application.getDeliveryFee() : 0;

        NewOrderBean order = new NewOrderBean(createItems(orderedMenu));
        order.setRestaurantId(restaurant.getId());
        // The menu total comes in cents and is turned into units before the delivery fee, already
        // in units, is added: 2350 cents and a 2.50 fee give 26.0.
        double total = PriceUtils.calculateTotalInCents(orderedMenu, paymentFee, true, true) / 100.0 + deliveryFee;
        order.setAmount(Util.priceToString(total));
        order.setDelivery(delivery);
        order.setTakeaway(application.isWantTakeaway());
        if (delivery) {
            setDeliveryAddress(context, order, application, restaurant);
        }
        // The number typed on the order screens wins over the profile's; null when both are empty.
        order.setDeliveryPhone(firstNotEmpty(application.getDeliveryTelephone(), ProfileUtils.getProfilePhone(context)));
        order.setDeliveryAmount(deliveryFee);
        order.setPaymentFee(paymentFee);
        order.setTable(application.getTable());
        order.setCustomizeOrder(application.getAdditionalInfo());

        // A negative hour (orderWasCreatedClearData sets -1) means no time was chosen, so the
        // order is ASAP even when the ASAP button was not pressed.
        boolean asap = application.isUserPressAssapButton() || application.getPickUpHour() < 0;
        order.setAsap(asap);
        if (!asap) {
            // A chosen hour with a negative minute is sent as the full hour.
            order.setPickupTime(pickupTime(application.getPickUpHour(), Math.max(application.getPickUpMinute(), 0)));
        }

        if (method != null) {
            order.setPaymentTypeId(method.getPaymentTypeId());
            order.setPaymentSubType(method.getSubtype());
        }
        if (cardOrder != null) {
            order.setCvv(cardOrder.getCvv());
            order.setPaymentMethodToken(cardOrder.getPaymentMethodToken());
            order.setPaymentMethodNonce(cardOrder.getPaymentMethodNonce());
            order.setThreeDs(cardOrder.isThreeDs());
            order.setDeviceData(cardOrder.getDeviceData());
        }

        PromoCodeResponse promoCodeResponse = application.getPromoCodeResponse();
        if (promoCodeResponse != null && promoCodeResponse.getPromoCode() != null) {
            order.setPromoCodeId(promoCodeResponse.getPromoCode().getId());
            // The promo value is in cents and is sent in units, rounded to two decimals.
            order.setPromoCodeDiscountAmount(PriceUtils.priceRound(PriceUtils.promoCodeCentsValue(orderedMenu) / 100, 2));
        }

        // Only the first special offer counts, and only once the basket reaches its minimum, as in
        // PriceUtils and IWaiterApplication.getDeliveryFee.
        if (restaurant.getSpecialOffers() != null && !restaurant.getSpecialOffers().isEmpty()) {
            SpecialOffer offer = restaurant.getSpecialOffers().get(0);
            // The offer's minimum is in units and the subtotal in cents: a minimum of 15 needs a
            // subtotal of at least 1500 cents.
            if (PriceUtils.calculateSubTotalSumCents(orderedMenu) >= offer.getMinimumAmount() * 100) {
                order.setSpecialOfferId(offer.getSpecialOfferId());
                // Only offer type 2 sends a discount percent; any other type sends the offer id
                // alone.
                if (offer.getOfferTypeId() == 2L) {
                    order.setSpecialOfferDiscount(offer.getDiscountPercent());
                }
            }
        }
        return order;
    }

    /**
     * After a successful order: empties the basket and forgets this order's choices (time, note,
     * promo code, payment method and fee), keeping the restaurant, its menu and the delivery
     * details for the next order.
     */
    public static void orderWasCreatedClearData(IWaiterApplication application) {
        application.setZeroQuantityInMenu();
        application.setOrderedMenu(null);
        application.getOrderedIds().clear();
        application.setTotalOrderSum(0);
        application.setAdditionalInfo(null);
        application.setPickUpHour(-1);
        application.setPickUpMinute(-1);
        application.setNextDayOrder(false);
        application.setUserPressChooseTimeButton(false);
        // The ASAP flag together with the -1 hour and minute makes the next order start as ASAP in
        // createNewOrderBean.
        application.setUserPressAssapButton(true);
        application.setPromoCodeResponse(null);
        application.setSpecialOfferId(0);
        application.setMethod(null);
        // An empty list, not null, so later code can iterate it straight away.
        application.setPaymentMethods(new ArrayList<>());
        application.setServiceFee(null);
        application.setMyFavouritesDishesSelected(false);
        application.setMyOrdersDishesSelected(false);
        application.setReorderBtnClicked(false);
    }

    /**
     * The server's menu ready for the screens: categories and their dishes in orderBy order,
     * categories without dishes left out, and every addon group rebuilt with new MenuAddonBean(group)
     * so that its items know their group (items parsed from JSON have none).
     */
    public static ArrayList<MenuCategoryBean> reformatMenu(ArrayList<MenuCategoryBean> menu) {
        // The categories and dishes of the input are changed in place and reused; only the list
        // objects are new.
        ArrayList<MenuCategoryBean> result = new ArrayList<>();
        for (MenuCategoryBean category : menu) {
            // A category whose dish list is null is dropped without its addons being touched.
            if (category == null || category.getMenuItems() == null) continue;
            ArrayList<MenuItemBean> items = new ArrayList<>();
            for (MenuItemBean item : category.getMenuItems()) {
                if (item == null) continue;
                item.setAddons(reparentAddons(item.getAddons()));
                items.add(item);
            }
            // Checked after dropping null dishes, so a category of null entries only is left out
            // too.
            if (items.isEmpty()) continue;
            // Sorted by the beans' own compareTo.
            Collections.sort(items);
            category.setMenuItems(items);
            category.setMenuAddonBeans(reparentAddons(category.getMenuAddonBeans()));
            result.add(category);
        }
        Collections.sort(result);
        return result;
    }

    private static ArrayList<MenuAddonBean> reparentAddons(ArrayList<MenuAddonBean> groups) {
        ArrayList<MenuAddonBean> result = new ArrayList<>();
        // A null list becomes an empty one, so dishes and categories never end up with null
        // addons.
        if (groups == null) return result;
        for (MenuAddonBean group : groups) {
            if (group != null) {
                result.add(new MenuAddonBean(group));
            }
        }
        return result;
    }

    /**
     * One line per dish and addon combination, with the unit price after the category discount.
     */
    private static ArrayList<Item> createItems(ArrayList<MenuCategoryBean> orderedMenu) {
        ArrayList<Item> items = new ArrayList<>();
        for (MenuCategoryBean category : orderedMenu) {
            for (MenuItemBean menuItem : category.getMenuItems()) {
                // Each distinct addon combination of a dish becomes its own line, with that
                // combination's quantity.
                for (List<MenuAddonBean.MenuAddonItem> addons : menuItem.getOrderedAddonsSet()) {
                    ArrayList<Integer> addonIds = new ArrayList<>();
                    for (MenuAddonBean.MenuAddonItem addon : addons) {
                        addonIds.add(addon.getRestaurantMenuAddonItemId());
                    }
                    // Cents turned into units for the request.
                    double unitPrice = menuItem.getPriceWithAddonWithDiscountCents(addons, category.getDiscount()) / 100;
                    items.add(new Item(menuItem.getRestaurantMenuItemId(), category.getId(),
                            menuItem.getQuantityForOrderedAddons(addons), unitPrice, addonIds));
                }
            }
        }
        return items;
    }

    /**
     * Zone mode sends the geocoded street and postcode lines of the chosen address; postcode mode
     * the typed address and postcode. The profile fills what the order screens left empty, and
     * the profile's floor follows the street.
     */
    private static void setDeliveryAddress(Context context, NewOrderBean order, IWaiterApplication application,
                                           RestaurantBean restaurant) {
        String address1;
        String address2;
        // Zone mode also needs a chosen address; without one the typed address and postcode are
        // sent.
        if (DeliveryUtils.isZoneBaseDeliveryMode(restaurant.getDeliveryPriceModeId()) && application.getUserAddressesBean() != null) {
            address1 = DeliveryUtils.createZoneBaseAddress1(application.getUserAddressesBean()).trim();
            address2 = DeliveryUtils.createZoneBaseAddress2(application.getUserAddressesBean()).trim();
        } else {
            address1 = firstNotEmpty(application.getDeliveryAddress(), ProfileUtils.getProfileAddress(context));
            // Priority is the typed postcode, then the delivery area's postcode, then the
            // profile's.
            address2 = firstNotEmpty(application.getDeliveryPostcode(), application.getDeliveryAreasPostCode(),
                    ProfileUtils.getProfilePostcode(context));
        }
        String floor = ProfileUtils.getProfileFloor(context);
        // The floor is added only when there is a street to add it to: street plus ", " plus
        // floor.
        if (!TextUtils.isEmpty(floor) && !TextUtils.isEmpty(address1)) {
            address1 = address1 + ", " + floor;
        }
        order.setDeliveryAddress1(address1);
        order.setDeliveryAddress2(address2);
    }

    /**
     * The chosen hour and minute as a local date-time: today, or tomorrow when that time of day
     * has already passed.
     */
    private static String pickupTime(int hour, int minute) {
        Calendar now = Calendar.getInstance();
        // Seconds are zeroed so that a time equal to the current minute is not before now and
        // stays today: at 21:30, 21:30 is today and 21:15 is tomorrow.
        now.set(Calendar.SECOND, 0);
        now.set(Calendar.MILLISECOND, 0);
        Calendar pickup = (Calendar) now.clone();
        pickup.set(Calendar.HOUR_OF_DAY, hour);
        pickup.set(Calendar.MINUTE, minute);
        if (pickup.before(now)) {
            pickup.add(Calendar.DAY_OF_MONTH, 1);
        }
        // Locale.US keeps the digits and pattern fixed whatever the device language; the string
        // carries no zone offset.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(pickup.getTime());
    }

    /**
     * Arguments are in priority order; the first one not empty by Util.isEmptyProfileString is
     * returned, null when none is.
     */
    private static String firstNotEmpty(String... values) {
        for (String value : values) {
            if (!Util.isEmptyProfileString(value)) return value;
        }
        return null;
    }
}
