/*
 * Receives the result of the device-token upload. On success, if the fragment is still attached,
 * it clears the first-time-open flag before requesting restaurants. On error it requests
 * restaurants too, so loading goes on either way.
 */
package com.jalnetro.jalnetro.fragment

import com.jalnetro.jalnetro.other.ProfileUtils
import rx.Observer

class DeviceTokenObserver(private val listener: DeviceTokenSuccessListener<*>) : Observer<Void> {

    override fun onCompleted() {

    }

    override fun onError(e: Throwable) {
        listener.fragment.requestAllRestaurants()
    }

    override fun onNext(t: Void?) {
        if (listener.fragment.isAdded) {
            ProfileUtils.setIsFirstTimeOpen(listener.fragment.application, false)
            listener.fragment.requestAllRestaurants()
        }
    }

}
