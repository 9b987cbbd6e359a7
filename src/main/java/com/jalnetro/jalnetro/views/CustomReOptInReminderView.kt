package com.jalnetro.jalnetro.views

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.Toast
import com.jalnetro.jalnetro.R
import com.jalnetro.jalnetro.beans.OptInOptionBean
import com.jalnetro.jalnetro.beans.requests.UserBean
import com.jalnetro.jalnetro.beans.response.UpdateUserInfoResponse
import com.jalnetro.jalnetro.network.NetworkService
import com.jalnetro.jalnetro.other.ProfileUtils
import rx.Observer
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Asks a user who is not opted in to every channel (SMS, push, e-mail) to opt in. "Yes" sends the
 * opt-in to the back end (PATCH User/UpdateUserInfo), stores it in the profile and hides the view.
 */
class CustomReOptInReminderView : LinearLayout {

    private lateinit var optInBtn: CustomButton
    private var subscription: Subscription? = null

    // Told after a successful opt-in, so the host can update its other reminders.
    var onOptedInListener: Runnable? = null

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        initView()
    }

    private fun initView() {
        inflate(context, R.layout.custom_reoptin_reminder_view, this)
        optInBtn = findViewById(R.id.reoptin_yes_btn)
        optInBtn.setOnClickListener { sendOptIn() }
    }

    /**
     * Shows the reminder when the host wants it and the user is not opted in already.
     */
    fun initReOptInView(show: Boolean) {
        // Hidden when the host does not want it or when the profile already shows a full opt-in.
        visibility = if (show && !ProfileUtils.isUserAlreadyOptedIn(context)) VISIBLE else GONE
    }

    private fun sendOptIn() {
        // All three channels at once, since the reminder asks for every one.
        val optInOptions = OptInOptionBean(sms = true, marketingPush = true, email = true)
        val userBean = UserBean()
        userBean.optIn = true
        userBean.optInOptions = optInOptions
        // Disabled while the request runs so a second tap cannot send it twice; onError and onNext
        // enable it again.
        optInBtn.isEnabled = false
        subscription = NetworkService.getInstance(context).updateReOpInData(userBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<UpdateUserInfoResponse> {
                    // onNext does all the work, so completion needs nothing.
                    override fun onCompleted() {}

                    override fun onError(e: Throwable) {
                        optInBtn.isEnabled = true
                        Toast.makeText(context, R.string.reoptin_failed, Toast.LENGTH_SHORT).show()
                    }

                    override fun onNext(response: UpdateUserInfoResponse) {
                        optInBtn.isEnabled = true
                        if (response.isResultIsOK) {
                            // Stored locally only after the server accepts, so the reminder keeps
                            // showing until then.
                            ProfileUtils.saveOptInOptions(context, optInOptions)
                            visibility = GONE
                            onOptedInListener?.run()
                        } else {
                            Toast.makeText(context, R.string.reoptin_failed, Toast.LENGTH_SHORT).show()
                        }
                    }
                })
    }

    override fun onDetachedFromWindow() {
        // Unsubscribing drops the pending callbacks that would touch this detached view.
        subscription?.unsubscribe()
        super.onDetachedFromWindow()
    }
}
