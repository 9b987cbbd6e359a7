/*
 * When Firebase returns an instance ID, sends its token with the family id to the server on an IO
 * thread. The result is delivered on the main thread to a DeviceTokenObserver, which goes on to
 * request restaurants.
 */
package com.jalnetro.jalnetro.fragment

import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.iid.InstanceIdResult
import com.jalnetro.jalnetro.R
import com.jalnetro.jalnetro.network.NetworkService
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class DeviceTokenSuccessListener<TResult>(val fragment: DeliveryCollectionFirstFragment) : OnSuccessListener<InstanceIdResult> {

    override fun onSuccess(instanceIdResult: InstanceIdResult) {
        if (fragment.isAdded) {
            val newToken = instanceIdResult.token
            NetworkService.getInstance(fragment.context)
                    .sendDeviceToken(fragment.getString(R.string.family_id).toInt(), newToken)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(DeviceTokenObserver(this))
        }
    }
}
