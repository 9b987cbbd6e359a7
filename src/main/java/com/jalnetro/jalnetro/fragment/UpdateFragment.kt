/*
 * Tells the user an app update is available. The link opens the store page, and continue or back
 * returns to fragment 0. When an update is forced, continue is hidden and back finishes the
 * activity instead.
 */
package com.jalnetro.jalnetro.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jalnetro.jalnetro.R
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener

class UpdateFragment : BaseFragment(), OnBackButtonPressedListener {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Cleared while this screen is showing, and set true again only when a forced update makes
        // back close the app.
        application.isNeedMakeUpdateRequest = false

        val view = inflater.inflate(R.layout.update_fragment_layout, container, false)

        val linkTv = view.findViewById<TextView>(R.id.update_fragment_link_tv)
        val continueTv = view.findViewById<TextView>(R.id.update_fragment_continue_tv)

        if (application.isNeedForceUpdate) {
            continueTv.visibility = View.GONE
        }

        linkTv.setOnClickListener { openLink("https://play.google.com/store/apps/details?id=YOUR_APPLICATION_ID&hl=en") }

        continueTv.setOnClickListener { onBackButtonPressed() }

        return view
    }

    override fun onBackButtonPressed() {
        if (!application.isNeedForceUpdate) {
            mainActivity.selectFragment(0)
        } else {
            application.isNeedMakeUpdateRequest = true
            if (mainActivity != null) {
                mainActivity.finish()
            }
        }
    }

    companion object {

        fun newInstance() =
            UpdateFragment().apply {
                // An empty Bundle is attached so that arguments is never null.
                arguments = Bundle()
            }
    }
}
