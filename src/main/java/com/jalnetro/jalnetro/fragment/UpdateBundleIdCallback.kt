/*
 * Handles the bundle id update response. A 500 status shows the server's message and starts a
 * RetryTimer with this callback. Any other status, success or error, and any network failure move
 * straight on to requesting all restaurants.
 */
package com.jalnetro.jalnetro.fragment

import android.widget.Toast
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UpdateBundleIdCallback(val fragment: DeliveryCollectionFirstFragment) : Callback<String> {

    override fun onResponse(call: Call<String>, response: Response<String>) {
        if (response.code() == 500) {
            Toast.makeText(fragment.context, response.message(), Toast.LENGTH_SHORT).show()
            RetryTimer(this, 3000L, 1000L).start()
        } else {
            fragment.requestAllRestaurants()
        }
    }

    override fun onFailure(call: Call<String>, t: Throwable) {
        fragment.requestAllRestaurants()
    }

}
