/*
 * Turns the geocode address components stored on a user address into two display lines, picks a
 * country-specific hint string resource for delivery areas, and answers simple delivery questions
 * about a restaurant. Both address builders go through one private lookup that scans every
 * component's type list for a single type name and returns that component's long name, or an empty
 * string when nothing matches or no geocode data is attached.
 */
package com.jalnetro.jalnetro.other;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.beans.RestaurantBean;
import com.jalnetro.jalnetro.beans.response.GeocodeBean;
import com.jalnetro.jalnetro.beans.response.UserAddressesBean;

import java.util.ArrayList;

import org.jetbrains.annotations.Contract;

public class DeliveryUtils {

    /**
     * Delivery mode value that isZoneBaseDeliveryMode treats as zone-based; any other int counts
     * as not zone-based.
     */
    private static final int ZONE_BASE_DELIVERY_MODE = 1;

    /**
     * Builds the street line as route, space, street number, space; for example route "Main
     * Street" and number "12" give "Main Street 12 ", and a null argument gives two spaces.
     */
    public static String createZoneBaseAddress1(UserAddressesBean data) {
        String deliveryAddress1 = "";
        String streetNumber = "";
        if (data != null) {
            deliveryAddress1 = getZoneBaseDeliveryAddressesInfo(data, "route");
            streetNumber = getZoneBaseDeliveryAddressesInfo(data, "street_number");
        }
        return deliveryAddress1 + " " + streetNumber + " ";
    }

    public static String createZoneBaseAddress2(UserAddressesBean data) {
        String postCode = "";
        String deliveryAddress2 = "";
        if (data != null) {
            postCode = getZoneBaseDeliveryAddressesInfo(data, "postal_code");
            String area = getZoneBaseDeliveryAddressesInfo(data, "sublocality");
            // A component typed sublocality is preferred; locality is used only when no
            // sublocality was found.
            if (area.isEmpty()) {
                area = getZoneBaseDeliveryAddressesInfo(data, "locality");
            }
            deliveryAddress2 = area;
        }
        // Postcode comes first, so postcode "1000" and area "Centre" give "1000 Centre"; null data
        // gives a single space.
        return postCode + " " + deliveryAddress2;
    }

    private static String getZoneBaseDeliveryAddressesInfo(UserAddressesBean data, String componentType) {

        String deliveryAddressesInfo = "";
        if (data.getGeocodeBean() != null) {

            ArrayList<GeocodeBean.AddressComponent> addressComponents =
                    data.getGeocodeBean().getAddressComponents();
            for (int i = 0; i < addressComponents.size(); i++) {
                ArrayList<String> typeList = addressComponents.get(i).getTypes();
                for (int j = 0; j < typeList.size(); j++) {
                    // The loops do not stop at the first hit, so when several components carry the
                    // type, the last one in the list wins.
                    if (typeList.get(j).equals(componentType)) {
                        deliveryAddressesInfo = addressComponents.get(i).getLongName();
                    }
                }
            }
        }

        return deliveryAddressesInfo;
    }

    public static int getHint(RestaurantBean restaurantBean) {
        // A missing restaurant or a restaurant without a country falls back to the Danish hint.
        if (restaurantBean == null || restaurantBean.getCountry() == null) {
            return R.string.delivery_areas_danish_hint;
        }
        String code = restaurantBean.getCountry().getCode();
        switch (code) {
            case "DK": // denmark
                return R.string.delivery_areas_danish_hint;
            case "GB": //UK
                return R.string.delivery_areas_great_britain_hint;
            case "DE": //DE
                return R.string.delivery_areas_denmark_hint;
            case "IE": //IE
                return R.string.delivery_areas_ireland_hint;
            case "SE": //SE
                return R.string.delivery_areas_sweden_hint;
            case "FR": //FR
                return R.string.delivery_areas_france_hint;
            case "AT": //AT
                return R.string.delivery_areas_austrian_hint;
        }
        // Country codes not matched by any case above also fall back to the Danish hint.
        return R.string.delivery_areas_danish_hint;
    }

    @Contract("null -> false")
    public static boolean isDeliveryPossible(RestaurantBean restaurantBean) {

        boolean isDeliveryPossible = false;
        if (restaurantBean != null) {
            isDeliveryPossible = restaurantBean.isCanDelivery();
        }
        return isDeliveryPossible;
    }

    /**
     * @param deliveryMode restaurant delivery mode
     * @return true if the mode is the zone base delivery mode
     */

    public static boolean isZoneBaseDeliveryMode(int deliveryMode) {
        return deliveryMode == ZONE_BASE_DELIVERY_MODE;
    }
}
