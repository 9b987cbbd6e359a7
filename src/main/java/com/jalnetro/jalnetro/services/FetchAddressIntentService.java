/*
 * Handles one request intent at a time on the IntentService worker thread. It reads the receiver,
 * the location and the mode flag from the extras, asks the platform Geocoder for one address at
 * that point, and takes either a street line or the postcode from it. Once a receiver is found,
 * every path ends in exactly one deliverResult call. Without a receiver nothing can be answered,
 * so it only logs.
 */
package com.jalnetro.jalnetro.services;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.other.IWLogs;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Turns the device location into the street address (IS_ADDRESS true) or the postcode (false) of
 * that place, and always answers the caller's ResultReceiver: SUCCESS_RESULT with the text, or
 * FAILURE_RESULT with a message, under RESULT_DATA_KEY.
 */
public class FetchAddressIntentService extends IntentService {

    private static final String TAG = "FetchAddressService";

    /**
     * The extra keys are these exact prefixed strings. They are private, so a sender must put its
     * extras under the same text.
     */
    private static final String PACKAGE_NAME = "com.google.android.gms.location.sample.locationaddress";
    private static final String RECEIVER = PACKAGE_NAME + ".RECEIVER";
    private static final String LOCATION_DATA_EXTRA = PACKAGE_NAME + ".LOCATION_DATA_EXTRA";
    private static final String IS_ADDRESS = PACKAGE_NAME + ".IS_ADDRESS";
    private static final String RESULT_DATA_KEY = PACKAGE_NAME + ".RESULT_DATA_KEY";

    /**
     * Passed as the resultCode of ResultReceiver.send, and the receiver tells success from failure
     * by it.
     */
    private static final int SUCCESS_RESULT = 0;
    private static final int FAILURE_RESULT = 1;

    /**
     * IntentService needs a no-argument constructor, and the name given to super names its worker
     * thread.
     */
    public FetchAddressIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) return;
        ResultReceiver receiver = intent.getParcelableExtra(RECEIVER);
        if (receiver == null) {
            IWLogs.e(TAG, "No receiver to answer");
            return;
        }
        Location location = intent.getParcelableExtra(LOCATION_DATA_EXTRA);
        // When the extra is missing the mode is postcode.
        boolean isAddress = intent.getBooleanExtra(IS_ADDRESS, false);
        if (location == null) {
            deliverResult(receiver, FAILURE_RESULT, getString(R.string.delivery_areas_no_results_found_error));
            return;
        }
        // With no geocoder backend on the device, the service answers at once instead of calling
        // getFromLocation.
        if (!Geocoder.isPresent()) {
            deliverResult(receiver, FAILURE_RESULT, getString(R.string.no_geocoder_available));
            return;
        }

        List<Address> addresses;
        try {
            // With maxResults 1 only the best match is read. It throws IOException when the
            // service or network fails, and IllegalArgumentException for a latitude or longitude
            // out of range.
            addresses = new Geocoder(this, Locale.getDefault())
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
        } catch (IOException | IllegalArgumentException e) {
            IWLogs.e(TAG, "Geocoder failed: " + e.getMessage());
            deliverResult(receiver, FAILURE_RESULT, getString(R.string.no_geocoder_available));
            return;
        }

        // Stays null when no address comes back. That case and an address lacking the wanted part
        // both lead to the same failure message.
        String result = null;
        if (addresses != null && !addresses.isEmpty()) {
            Address address = addresses.get(0);
            result = isAddress ? getStreetAddress(address) : address.getPostalCode();
        }
        if (TextUtils.isEmpty(result)) {
            deliverResult(receiver, FAILURE_RESULT, getString(R.string.delivery_areas_no_results_found_error));
        } else {
            deliverResult(receiver, SUCCESS_RESULT, result);
        }
    }

    /**
     * The first address line, or street and house number when the geocoder gives no lines.
     */
    private String getStreetAddress(Address address) {
        if (address.getMaxAddressLineIndex() >= 0 && !TextUtils.isEmpty(address.getAddressLine(0))) {
            return address.getAddressLine(0);
        }
        // No street gives null, which the caller reports as a failure. With street "Main Street"
        // and number "5" the result is "Main Street 5".
        if (TextUtils.isEmpty(address.getThoroughfare())) return null;
        return TextUtils.isEmpty(address.getSubThoroughfare())
                ? address.getThoroughfare()
                : address.getThoroughfare() + " " + address.getSubThoroughfare();
    }

    /**
     * A new Bundle is made for each reply. Under RESULT_DATA_KEY it holds the found text or the
     * error string.
     */
    private void deliverResult(ResultReceiver receiver, int resultCode, String message) {
        Bundle bundle = new Bundle();
        bundle.putString(RESULT_DATA_KEY, message);
        receiver.send(resultCode, bundle);
    }
}
