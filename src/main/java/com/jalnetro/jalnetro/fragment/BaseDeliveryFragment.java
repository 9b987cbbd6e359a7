/*
 * Gives delivery screens a tap target that fills an address field from the device's location. A
 * tap sets the pending flag, then checks for location permission or asks for it. getAddress checks
 * the location settings, reads the last known location and starts FetchAddressIntentService with
 * it. The service answers through AddressResultReceiver, which writes the text into inputText on
 * success and ends the pending state. Subclasses supply inflaterView, inputText, progressBar and
 * isAddressRequest, and the progress bar and the enabled state of the tap target follow
 * mAddressRequested. A denied permission, or location services that are off, leads to a Snackbar
 * whose action opens location settings.
 */
package com.jalnetro.jalnetro.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.other.AppCustomizationUtils;
import com.jalnetro.jalnetro.other.IWaiterApplication;
import com.jalnetro.jalnetro.services.FetchAddressIntentService;

import org.jetbrains.annotations.NotNull;

public class BaseDeliveryFragment extends BaseFragment{

    private static final String TAG = "BaseDeliveryFragment";
    /**
     * onRequestPermissionsResult matches this code to tell this request apart from any other the
     * fragment makes.
     */
    private static final int REQUEST_PERMISSIONS_REQUEST_CODE = 34;

    /**
     * Bundle keys for the pending flag and the last address text saved in onSaveInstanceState.
     */
    private final static String ADDRESS_REQUESTED_KEY = "address-request-pending";
    private final static String LOCATION_ADDRESS_KEY = "location-address";

    protected View inflaterView;
    private AddressResultReceiver mResultReceiver;
    private FusedLocationProviderClient mFusedLocationClient;
    protected RelativeLayout myCurrentPositionLayout;
    /**
     * Passed to FetchAddressIntentService as the IS_ADDRESS extra; subclasses set it.
     */
    protected Boolean isAddressRequest;
    protected EditText inputText;
    private String mAddressOutput;
    /**
     * True from the tap until a result arrives. While true, the progress bar shows, the tap target
     * is disabled, and a found location is sent for lookup.
     */
    private boolean mAddressRequested;
    protected ProgressBar progressBar;

    private LocationRequest locationRequest;

    private Location mLastLocation;

    /**
     * Must run after the subclass has assigned progressBar, because updateUIWidgets uses it at the
     * end. inputText and inflaterView are needed later, when results or messages arrive.
     */
    protected void initLocationService(View inflaterView, Context context) {
        // new Handler() binds to the calling thread's looper, so results from the service are
        // delivered on that thread, which is the UI thread when this runs during view setup.
        mResultReceiver = new AddressResultReceiver(new Handler());
        myCurrentPositionLayout = inflaterView.findViewById(R.id.my_current_position_layout);
        myCurrentPositionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before the permission check so the flag survives a permission dialog;
                // getAddress, called later from onRequestPermissionsResult, then still sends the
                // location for lookup.
                mAddressRequested = true;

                if (checkPermissions()) {
                    getAddress();
                } else {
                    requestPermissions();
                }
            }
        });

        // Set defaults.
        mAddressRequested = false;
        mAddressOutput = "";
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
        updateUIWidgets();
    }


    /**
     * The extra keys must match those FetchAddressIntentService reads. The receiver travels in the
     * Intent so the service can post its result back.
     */
    private void startIntentService() {
        Intent intent = new Intent(getActivity(), FetchAddressIntentService.class);
        intent.putExtra("com.google.android.gms.location.sample.locationaddress.RECEIVER", mResultReceiver);
        intent.putExtra("com.google.android.gms.location.sample.locationaddress.LOCATION_DATA_EXTRA", mLastLocation);
        intent.putExtra("com.google.android.gms.location.sample.locationaddress.IS_ADDRESS", isAddressRequest);

        getMainActivity().startService(intent);
    }


    @SuppressLint("MissingPermission")
    private void getAddress() {

        closeKeyboard();

        // This request is used only to ask the settings client whether the current device settings
        // can meet high accuracy with 10 s and 5 s intervals.
        locationRequest = new LocationRequest();
        locationRequest.setInterval(10 * 1000);
        locationRequest.setFastestInterval(5 * 1000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);

        Task<LocationSettingsResponse> task = LocationServices.getSettingsClient(getMainActivity()).checkLocationSettings(builder.build());
        task.addOnSuccessListener(new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {

                // Accepts either fine or coarse permission, while checkPermissions looks only at
                // fine; with neither, it asks again and stops.
                if (ActivityCompat.checkSelfPermission(getMainActivity(),
                        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(getMainActivity(),
                        Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions();
                    return;
                }
                // Uses the cached last location, which can be null when the device has no recent
                // fix.
                mFusedLocationClient.getLastLocation()
                        .addOnSuccessListener(getMainActivity(), new OnSuccessListener<Location>() {
                            @Override
                            public void onSuccess(Location location) {
                                if (location == null) {
                                    showSnackbar(getString(R.string.no_geocoder_available));
                                    return;
                                }
                                mLastLocation = location;
                                // Without a Geocoder backend the service could not turn the
                                // location into an address, so the lookup stops here, though
                                // mLastLocation is already stored.
                                if (!Geocoder.isPresent()) {
                                    showSnackbar(getString(R.string.no_geocoder_available));
                                    return;
                                }
                                if (mAddressRequested) {
                                    startIntentService();
                                }
                            }
                        })
                        .addOnFailureListener(getMainActivity(), new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                showSnackbar(getString(R.string.no_geocoder_available));
                            }
                        });
            }
        });
        task.addOnFailureListener(getMainActivity(), new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // A ResolvableApiException means the settings could be changed to satisfy the
                // request, so the user is pointed to location settings; other failures show
                // nothing.
                if (e instanceof ResolvableApiException) {
                    goToLocationServicesSnackBar(R.string.location_services_off);
                }
            }
        });
    }


    /**
     * Receives the lookup result on the Handler's thread and ends the pending state.
     */
    private class AddressResultReceiver extends ResultReceiver {

        AddressResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // The text is kept even on failure, so onSaveInstanceState saves it as well, but it
            // reaches the input field only on success.
            mAddressOutput = resultData.getString("com.google.android.gms.location.sample.locationaddress.RESULT_DATA_KEY");
            // 0 marks a successful lookup
            if (resultCode == 0) {
                // isAdded guards the view write, since the result can arrive after the fragment is
                // detached.
                if (isAdded()) {
                    search();
                }
            }
            // Cleared for every result code, so the progress bar hides and the tap target is
            // enabled again even after a failed lookup.
            mAddressRequested = false;
            updateUIWidgets();
        }
    }

    private void updateUIWidgets() {
        if (mAddressRequested) {
            progressBar.setVisibility(View.VISIBLE);
            myCurrentPositionLayout.setEnabled(false);
        } else {
            progressBar.setVisibility(View.GONE);
            myCurrentPositionLayout.setEnabled(true);
        }
    }

    private void search() {
        inputText.setText(mAddressOutput);
    }

    @Override
    public void onSaveInstanceState(@NotNull Bundle savedInstanceState) {
        savedInstanceState.putBoolean(ADDRESS_REQUESTED_KEY, mAddressRequested);
        savedInstanceState.putString(LOCATION_ADDRESS_KEY, mAddressOutput);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Does nothing if the subclass never set inflaterView.
     */
    private void showSnackbar(final String text) {
        if (inflaterView != null) {
            Snackbar.make(inflaterView, text, Snackbar.LENGTH_LONG).show();
        }
    }

    private void showSnackbar(final int mainTextStringId, final int actionStringId,
                              View.OnClickListener listener) {

        closeKeyboard();

        // setDuration(5000) replaces the LENGTH_INDEFINITE passed to make, so the bar with its
        // action stays for five seconds.
        Snackbar.make(inflaterView, getString(mainTextStringId), Snackbar.LENGTH_INDEFINITE)
                .setAction(getString(actionStringId), listener)
                .setActionTextColor(AppCustomizationUtils.getBannerColor(getMainActivity(),
                        IWaiterApplication.getInstance().getAppCustomizationBean()))
                .setDuration(5000)
                .show();
    }

    /**
     * Only fine location counts here, so a user with only coarse access is sent through
     * requestPermissions.
     */
    private boolean checkPermissions() {
        int permissionState = ActivityCompat.checkSelfPermission(getMainActivity(),
                android.Manifest.permission.ACCESS_FINE_LOCATION);
        return permissionState == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermissions() {
        requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                REQUEST_PERMISSIONS_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.i(TAG, "onRequestPermissionResult");
        if (requestCode == REQUEST_PERMISSIONS_REQUEST_CODE) {
            // An empty result means the request was interrupted before the user chose, and the
            // pending flag stays set. Only the first result is read, since only one permission is
            // requested.
            if (grantResults.length <= 0) {
                Log.i(TAG, "User interaction was cancelled.");
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getAddress();
            } else {
                goToLocationServicesSnackBar(R.string.permission_denied_explanation);
            }
        }
    }

    /**
     * The action opens the system location-source settings. isAdded is checked because the
     * Snackbar can still be tapped after the fragment has left.
     */
    private void goToLocationServicesSnackBar(int mainTextStringId) {
        showSnackbar(mainTextStringId, R.string.settings,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (isAdded()) {
                            Intent intent = new Intent();
                            intent.setAction(
                                    Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(intent);
                        }
                    }
                });
    }
}
