package com.jalnetro.jalnetro.fragment

import android.os.CountDownTimer

/**
 * Sends the bundle-id update again once the countdown ends (UpdateBundleIdCallback starts it after
 * an HTTP 500).
 */
class RetryTimer(private val callback: UpdateBundleIdCallback, millisInFuture: Long, countDownInterval: Long)
    : CountDownTimer(millisInFuture, countDownInterval) {

    /**
     * Only the end of the countdown matters.
     */
    override fun onTick(millisUntilFinished: Long) {
    }

    override fun onFinish() {
        // No retry once the fragment has left its activity.
        if (callback.fragment.isAdded) {
            callback.fragment.updateBundleId()
        }
    }
}
