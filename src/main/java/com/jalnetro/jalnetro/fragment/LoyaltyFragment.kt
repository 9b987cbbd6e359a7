/*
 * Presents a full-screen, transparent dialog for a promo code. The first tap on the apply button
 * sends the code for checking and switches the dialog to its applied state. A second tap, the
 * close icon or the back key closes the dialog. Closing reports to the target fragment through
 * sendResult before dismissing, and if closing throws, the app is restarted from its launch
 * activity.
 */
package com.jalnetro.jalnetro.fragment

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import com.jalnetro.jalnetro.R
import com.jalnetro.jalnetro.network.NetworkService
import com.jalnetro.jalnetro.other.IWaiterApplication
import com.jalnetro.jalnetro.views.CustomTextView
import rx.android.schedulers.AndroidSchedulers

class LoyaltyFragment : DialogFragment() {

    /**
     * Becomes true as soon as the request is sent, not when the answer arrives, so the second tap
     * closes the dialog even if the code was rejected.
     */
    private var isUserPressApply: Boolean = false

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs once the dialog exists, so its window can take the enter and exit animation style.
        dialog!!.window!!.attributes.windowAnimations = R.style.LoyaltyAnimation
    }

    override fun onStart() {
        super.onStart()

        val dialog = dialog
        if (dialog != null) {
            // Back is handled and consumed on key-up, so closing goes through closeLoyaltyDialog
            // and the result is sent. All other keys, and the key-down of back, return false.
            dialog.setOnKeyListener { _, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                    closeLoyaltyDialog()
                    true
                } else {
                    false
                }
            }
            val window = dialog.window
            // The size is set in onStart so the window fills the screen instead of keeping the
            // default dialog size.
            window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_loyalty, container, false)

        dialog?.window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    private fun initViews() {
        requireView().findViewById<ImageView>(R.id.closeIB).setOnClickListener {
            closeLoyaltyDialog()
        }

        requireView().findViewById<RelativeLayout>(R.id.applyContinueBtn).setOnClickListener {
            if (!isUserPressApply) {
                applyPromoCode()
                isUserPressApply = true
                // Applying hides the code text, shows the applied-info block, and changes the
                // button label to continue.
                requireView().findViewById<CustomTextView>(R.id.promoApplyContinueTv).text = getString(R.string.main_menu_dialog_continue)
                requireView().findViewById<CustomTextView>(R.id.promoCodeTv).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.appliedInfoLl).visibility = View.VISIBLE
            } else {
                closeLoyaltyDialog()
            }
        }
    }

    /**
     * Checks the code shown in the dialog for the chosen restaurant; a valid one is stored where
     * PriceUtils reads it, so the menu's totals include it once the result reaches the menu.
     */
    private fun applyPromoCode() {
        val restaurant = IWaiterApplication.getInstance().restaurantBean ?: return
        val code = requireView().findViewById<CustomTextView>(R.id.promoCodeTv).text.toString().trim()
        NetworkService.getInstance(context).checkPromoCode(code, restaurant.id)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response?.promoCode != null) {
                    IWaiterApplication.getInstance().promoCodeResponse = response
                } else {
                    showPromoCodeError()
                }
            }, { showPromoCodeError() })
    }

    private fun showPromoCodeError() {
        if (isAdded) {
            Toast.makeText(context, R.string.loyalty_promo_code_not_valid, Toast.LENGTH_LONG).show()
        }
    }

    private fun closeLoyaltyDialog() {
        if (isAdded) {
            try {
                // sendResult runs before dismiss, while the dialog is still showing. An exception
                // from either step, such as a missing target fragment, falls through to
                // recreateApp.
                if (dialog != null && dialog!!.isShowing) {
                    sendResult(true)
                    dialog!!.dismiss()
                }
            } catch (e: Exception) {
                recreateApp()
            }
        }
    }

    @Suppress("SameParameterValue")
    private fun sendResult(isHideLoyaltyIcon: Boolean) {
        val intent = Intent()
        intent.putExtra(LOYALTY_ICON, isHideLoyaltyIcon)

        // The caller must have set a target fragment, or the !! throws. The result code is 911,
        // and the extra under LOYALTY_ICON is true for the only caller.
        targetFragment!!.onActivityResult(targetRequestCode, 911, intent)
    }

    private fun recreateApp() {
        val packageManager = context!!.packageManager
        val intent = packageManager.getLaunchIntentForPackage(context!!.packageName)
        if (intent != null) {
            // CLEAR_TOP, together with finishing the current activity first, restarts the app from
            // its launch activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
        activity!!.finish()
        startActivity(intent)
    }

    companion object {

        const val LOYALTY_ICON = "Loyalty Icon"

    }
}
