/*
 * Holds the parsed geocode of one place as a Serializable object, so it can travel with
 * UserAddressesBean. Address parts are read from the components list by their type tags.
 * Coordinates are reached through geometry, then location, then lat and lng.
 */
package com.jalnetro.jalnetro.beans.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Geocode of a place: its address parts, each tagged with types such as route, street_number,
 * postal_code, sublocality or locality, and its coordinates.
 */
public class GeocodeBean implements Serializable {
    /**
     * Starts as an empty list, so code can loop over the components without a null check when none
     * were set.
     */
    @Expose
    @SerializedName("address_components")
    private ArrayList<AddressComponent> mAddressComponents = new ArrayList<>();
    /**
     * May be null; callers check it before reading a location.
     */
    @Expose
    @SerializedName("geometry")
    private Geometry mGeometry;

    public ArrayList<AddressComponent> getAddressComponents() {
        return mAddressComponents;
    }

    public Geometry getGeometry() {
        return mGeometry;
    }

    /**
     * One part of the address, such as a street or a postcode; a part can carry several type tags
     * at once.
     */
    public static class AddressComponent implements Serializable {
        @Expose
        @SerializedName("long_name")
        private String mLongName;
        @Expose
        @SerializedName("types")
        private ArrayList<String> mTypes = new ArrayList<>();

        public String getLongName() {
            return mLongName;
        }

        public ArrayList<String> getTypes() {
            return mTypes;
        }
    }

    /**
     * Wraps the location object that holds the place's coordinates.
     */
    public static class Geometry implements Serializable {
        @Expose
        @SerializedName("location")
        private Location mLocation;

        public Location getLocation() {
            return mLocation;
        }
    }

    /**
     * Latitude and longitude are boxed Doubles, so a missing value reads as null rather than 0.
     */
    public static class Location implements Serializable {
        @Expose
        @SerializedName("lat")
        private Double mLat;
        @Expose
        @SerializedName("lng")
        private Double mLng;

        public Double getLat() {
            return mLat;
        }

        public Double getLng() {
            return mLng;
        }
    }
}
