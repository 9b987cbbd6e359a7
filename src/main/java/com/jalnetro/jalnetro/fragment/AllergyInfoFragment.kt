/*
 * Shows the allergen list screen. onCreateView inflates the layout, reports the screen to
 * analytics and logs, and hides the main toolbar. onViewCreated then colours the title banner,
 * fills the list, and wires the more-info link and the close control. The back button and the
 * close control both leave through goToPreviousScreen, which asks the main activity to select
 * fragment 1.
 */
package com.jalnetro.jalnetro.fragment

import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalnetro.jalnetro.R
import com.jalnetro.jalnetro.adapters.AllergensRecycleViewAdapter
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener
import com.jalnetro.jalnetro.other.AnalyticsHelper
import com.jalnetro.jalnetro.other.IWLogs
import com.jalnetro.jalnetro.other.MixpanelHelper
import com.jalnetro.jalnetro.other.getBannerColor
import com.jalnetro.jalnetro.other.initAllergensData

class AllergyInfoFragment : BaseFragment(), OnBackButtonPressedListener {

    companion object {

        const val TAG = "Allergy Info"

        fun newInstance() = AllergyInfoFragment()

    }

    override fun onBackButtonPressed() {
        goToPreviousScreen()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_alergy_info, container, false)
        // The screen name is reported each time the view is created, so every return to this
        // screen counts as a new view.
        AnalyticsHelper.getInstance(context).sendScreenName(TAG)
        MixpanelHelper.getInstance(context).trackScreenNameFirebase(mainActivity as AppCompatActivity, TAG)
        IWLogs.d(TAG, "onCreateView() called")
        checkRestaurantBean("Allergy Info")
        mainActivity.hideToolbar()
        sendCrashliticLog("$TAG onCreateView called")
        return view
    }

    /**
     * The isAdded check stops a tap or back press that arrives after the fragment is detached from
     * touching mainActivity.
     */
    private fun goToPreviousScreen(){
        if (isAdded){
            mainActivity.selectFragment(1)
        }
    }
    /**
     * Each helper called here uses requireView(), which only works once onCreateView has returned
     * a view, so they run here and not in onCreateView.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        implementCustomizations()
        initRecycleView()
        implementMoreInfoView()
        initCloseView()
    }

    private fun initCloseView(){
        requireView().findViewById<View>(R.id.closeView).setOnClickListener {
            goToPreviousScreen()
        }
    }

    private fun implementMoreInfoView() {
        val moreInfoTv = requireView().findViewById<TextView>(R.id.moreInfoTv)
        moreInfoTv.paintFlags = moreInfoTv.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        moreInfoTv.setOnClickListener {
            openLink("https://files.example/german-allergies/List%20allergens.pdf")
        }
    }

    private fun initRecycleView(){
        val linearLayoutManager = LinearLayoutManager(context)
        // Auto-measure lets the list size itself around its rows. Nested scrolling is turned off
        // below, so the list takes no part in nested scrolling with its parents.
        linearLayoutManager.isAutoMeasureEnabled = true
        val allergensRv = requireView().findViewById<RecyclerView>(R.id.allergensRv)
        allergensRv.layoutManager = linearLayoutManager
        // The rows come from initAllergensData each time the view is built, and nothing here keeps
        // or refreshes them.
        val list = initAllergensData()
        allergensRv.adapter = AllergensRecycleViewAdapter(list, allergensRv.context)
        allergensRv.isNestedScrollingEnabled = false
    }

    private fun implementCustomizations() {
        requireView().findViewById<View>(R.id.titleRl).setBackgroundColor(getBannerColor(context, application.appCustomizationBean))
    }

}
