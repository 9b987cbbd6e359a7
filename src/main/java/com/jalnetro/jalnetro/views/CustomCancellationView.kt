/*
 * Shows a support-call line under an order and opens the dialer with a support number when tapped.
 * Construction inflates the layout and prepares the shared Firebase Remote Config instance, and
 * initCancellationView then builds the text. The number comes from getSupportNumber, which picks a
 * Remote Config key by the restaurant's country. A tap reads the restaurant from the application
 * singleton, not the one passed to initCancellationView.
 */
package com.jalnetro.jalnetro.views

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import android.widget.LinearLayout
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.jalnetro.jalnetro.R
import com.jalnetro.jalnetro.beans.RestaurantBean
import com.jalnetro.jalnetro.other.IWaiterApplication
import com.jalnetro.jalnetro.other.RestaurantUtils

class CustomCancellationView: LinearLayout {

    private lateinit var cancellationInfoTv: CustomTextView
    private lateinit var remoteConfig: FirebaseRemoteConfig

    companion object {
        private const val UK_REMOTE_CONFIG_KEY = "english_support_phone"
        private const val IE_REMOTE_CONFIG_KEY = "irish_support_phone"
        private const val DE_REMOTE_CONFIG_KEY = "german_support_phone"
        private const val DANISH_REMOTE_CONFIG_KEY = "danish_support_phone"

        // Support phone number for the restaurant's country, Danish number as fallback
        fun getSupportNumber(restaurantBean: RestaurantBean?, remoteConfig: FirebaseRemoteConfig?): String? {
            // Branches are tried from top to bottom, so a restaurant matched by several checks
            // gets the first matching key; a null remoteConfig makes the result null whatever the
            // country.
            return when {
                RestaurantUtils.isGermanRestaurant(restaurantBean) -> {
                    remoteConfig?.getString(DE_REMOTE_CONFIG_KEY)
                }
                RestaurantUtils.isIrelandRest(restaurantBean) -> {
                    remoteConfig?.getString(IE_REMOTE_CONFIG_KEY)
                }
                RestaurantUtils.isEnglandRest(restaurantBean) -> {
                    remoteConfig?.getString(UK_REMOTE_CONFIG_KEY)
                }
                else -> {
                    remoteConfig?.getString(DANISH_REMOTE_CONFIG_KEY)
                }
            }
        }
    }

    /**
     * The only constructor runs initView, so both lateinit fields are set before any other method
     * can read them.
     */
    constructor(context: Context, attributeSet: AttributeSet): super(context, attributeSet) {
        initView()
    }

    private fun initView() {
        inflate(context, R.layout.custom_cancellation_view, this)

        cancellationInfoTv = findViewById(R.id.cancellation_info_tv)

        initFirebaseRemoteConfig()

        cancellationInfoTv.setOnClickListener {
            val supportNumber = getSupportNumber(IWaiterApplication.getInstance().restaurantBean, remoteConfig)

            // The number becomes the scheme-specific part of a tel: URI, and ACTION_DIAL opens the
            // dialer with it filled in rather than placing the call.
            val intent = Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", supportNumber, null))
            // startActivity would throw ActivityNotFoundException if nothing handled the intent,
            // so the intent is started only when some activity resolves it.
            if (intent.resolveActivity(context.packageManager) != null) {
                context.startActivity(intent)
            }
        }
    }

    private fun initFirebaseRemoteConfig() {
        remoteConfig = FirebaseRemoteConfig.getInstance()
        val configSettings = FirebaseRemoteConfigSettings.Builder()
            .setDeveloperModeEnabled(false)
            .setMinimumFetchIntervalInSeconds(3600)
            .build()

        remoteConfig.setConfigSettings(configSettings)
        // getString returns these XML defaults for a key until fetched values are activated.
        remoteConfig.setDefaults(R.xml.remote_config_defaults)
    }

    private fun getCancellationInfoText(context: Context,restaurantBean: RestaurantBean?, isCanceledOrRefunded: Boolean): String {
        if (isCanceledOrRefunded) {
            return context.getString(R.string.for_info_regarding_cancellation_call, getSupportNumber(restaurantBean, remoteConfig))
        } else {
            return context.getString(R.string.to_cancel_change_order_call, getSupportNumber(restaurantBean, remoteConfig))
        }
    }

    fun initCancellationView(restaurantBean: RestaurantBean?, isCanceledOrRefunded: Boolean) {
        cancellationInfoTv.text = getCancellationInfoText(context, restaurantBean, isCanceledOrRefunded)
    }
}
