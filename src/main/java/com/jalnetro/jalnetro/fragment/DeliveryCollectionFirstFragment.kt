/*
 * Builds the start screen, where the user picks delivery or collection for the family's
 * restaurants. The view is styled from the application's customization bean, and then a chain of
 * requests runs: an optional version check, then a push-token or bundle-id registration, then the
 * family's restaurant list. DeviceTokenSuccessListener and UpdateBundleIdCallback hold this
 * fragment and call back into updateBundleId or requestAllRestaurants. When the list arrives it is
 * stored on the application and handed to a new FamilyUtils. The fragment then either jumps to an
 * order named in its arguments, or fills the rows, notice box and tap handlers and asks for
 * reorder data.
 */
package com.jalnetro.jalnetro.fragment

import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.jalnetro.jalnetro.BuildConfig
import com.jalnetro.jalnetro.R
import com.jalnetro.jalnetro.beans.RestaurantBean
import com.jalnetro.jalnetro.beans.response.FamilyBean
import com.jalnetro.jalnetro.beans.response.NeedUpdateBean
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener
import com.jalnetro.jalnetro.network.NetworkService
import com.jalnetro.jalnetro.other.AnalyticsHelper
import com.jalnetro.jalnetro.other.FamilyUtils
import com.jalnetro.jalnetro.other.IWLogs
import com.jalnetro.jalnetro.other.MixpanelHelper
import com.jalnetro.jalnetro.other.ProfileUtils
import com.jalnetro.jalnetro.other.Util
import com.jalnetro.jalnetro.other.getBikeIcon
import com.jalnetro.jalnetro.other.getClockIcon
import com.jalnetro.jalnetro.other.getCollectionButton
import com.jalnetro.jalnetro.other.getDeliveryButton
import com.jalnetro.jalnetro.other.getOrderFromColor
import com.jalnetro.jalnetro.other.getRadius
import com.jalnetro.jalnetro.other.getReorderBackground
import com.jalnetro.jalnetro.other.getReorderThunderboltIcon
import com.jalnetro.jalnetro.other.getSeeMenuArrow
import com.jalnetro.jalnetro.other.getSeeMenuButton
import com.jalnetro.jalnetro.other.getTextColor
import com.jalnetro.jalnetro.other.implementBackground
import com.jalnetro.jalnetro.other.implementLogo

import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

/**
 * Start screen: delivery or collection for the family's restaurants. MainActivity shows it outside
 * the screen list (index -1) with the intent extras as arguments; index 23 holds a copy.
 */
class DeliveryCollectionFirstFragment : BaseFragment(), OnBackButtonPressedListener {

    /**
     * Assigned only in onRestaurantsReceived. openPushedOrder, setupOrderViews and the tap
     * handlers read it, and the handlers are attached only after the assignment. Reading it before
     * the restaurant list has arrived throws UninitializedPropertyAccessException.
     */
    lateinit var familyUtils: FamilyUtils

    override fun onBackButtonPressed() {
        if (isAdded) {
            // finishAffinity closes this activity and the ones below it in its task, so back from
            // the start screen leaves the app instead of showing an earlier screen.
            mainActivity.finishAffinity()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        AnalyticsHelper.getInstance(activity).sendScreenName(SCREEN_NAME)
        MixpanelHelper.getInstance(context).trackScreenNameFirebase(mainActivity, SCREEN_NAME)
        sendCrashliticLog("$TAG onCreateView called")

        // A new CompositeSubscription for each view. checkUpdate, requestAllRestaurants and
        // requestReorder add to it, so it must exist before onViewCreated starts the chain.
        subscriptions = CompositeSubscription()
        mainActivity.hideToolbar()
        // MyOrdersFragment reads this flag to choose where back leads. Clearing it on each visit
        // keeps a true value from an earlier visit from sending back to the start screen.
        application.isReorderBtnClicked = false

        return inflater.inflate(R.layout.fragment_delivery_collection_first, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // implementCustomization calls requireView, so it can only run once onCreateView has
        // returned the inflated layout.
        implementCustomization()

        // The bar goes up before either branch. It comes down in the update branch of checkUpdate
        // or in the callbacks of requestAllRestaurants.
        mainActivity.showProgressBar()
        // If the flag is true and the response reports no update, the path is checkUpdate, then
        // registerDevice, then requestAllRestaurants. If the flag is false, the check is skipped
        // and the path starts at registerDevice.
        if (application.isNeedMakeUpdateRequest) {
            checkUpdate()
        } else {
            registerDevice()
        }
    }

    /**
     * Only looks are set here: drawables, text colour and the notice background. Which rows are
     * visible waits until the restaurant list is in, in setupOrderViews.
     */
    private fun implementCustomization() {
        val bean = application.appCustomizationBean
        val view = requireView()
        implementBackground(context, bean, view.findViewById(R.id.containerCl))
        implementLogo(context, bean, view.findViewById(R.id.familyLogoIv))

        view.findViewById<ImageButton>(R.id.deliveryIb).setImageDrawable(getDeliveryButton(context, bean))
        view.findViewById<ImageButton>(R.id.collectionIb).setImageDrawable(getCollectionButton(context, bean))
        view.findViewById<ImageButton>(R.id.seeMenuIb).setImageDrawable(getSeeMenuButton(context, bean))
        view.findViewById<ImageView>(R.id.seeMenuArrowIv).setImageDrawable(getSeeMenuArrow(context, bean))
        view.findViewById<LinearLayout>(R.id.reorderLl).background = getReorderBackground(context, bean)
        view.findViewById<ImageView>(R.id.reorderIv).setImageDrawable(getReorderThunderboltIcon(context, bean))
        view.findViewById<TextView>(R.id.deliveryInfoTv).setCompoundDrawablesWithIntrinsicBounds(getBikeIcon(context, bean), null, null, null)
        view.findViewById<TextView>(R.id.collectionInfoTv).setCompoundDrawablesWithIntrinsicBounds(getClockIcon(context, bean), null, null, null)

        val textColor = getTextColor(context, bean)
        // All nine text views share the single colour from getTextColor.
        for (id in intArrayOf(R.id.startTitleTv, R.id.deliveryTv, R.id.deliveryInfoTv, R.id.collectionTv,
                R.id.collectionInfoTv, R.id.infoTv, R.id.seeMenuTv, R.id.seeMenuSmallTv, R.id.reorderTv)) {
            view.findViewById<TextView>(id).setTextColor(textColor)
        }

        // The notice box takes the family's first gradient colour and the corners of its icons.
        val infoBackground = GradientDrawable()
        infoBackground.setColor(getOrderFromColor(context, bean))
        infoBackground.cornerRadius = getRadius(context, bean)
        view.findViewById<TextView>(R.id.infoTv).background = infoBackground
    }

    /**
     * The version check runs while the application asks for it; UpdateFragment clears and sets
     * that flag itself. A failed check goes on as if no update were needed.
     */
    private fun checkUpdate() {
        // The check is keyed by this build's version name, the platform string and the family id
        // resource.
        val query = HashMap<String, String>()
        query["appVersion"] = BuildConfig.VERSION_NAME
        query["platform"] = PLATFORM
        query["familyId"] = getString(R.string.family_id)

        // The request runs on the io scheduler and its results arrive on the main thread, so the
        // callbacks can touch views and mainActivity. The subscription joins the fragment's
        // CompositeSubscription.
        subscriptions.add(NetworkService.getInstance(context).checkUpdate(query)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<NeedUpdateBean> {
                    override fun onCompleted() {
                    }

                    // The update flags on the application stay as they were, including
                    // isNeedMakeUpdateRequest. The next time this fragment is created it therefore
                    // runs the check again.
                    override fun onError(e: Throwable) {
                        if (isAdded) {
                            registerDevice()
                        }
                    }

                    override fun onNext(needUpdateBean: NeedUpdateBean) {
                        // The flags are stored before the isAdded test, so the answer is kept even
                        // if the fragment has been detached meanwhile. Clearing the request flag
                        // stops later visits from checking again until something sets it.
                        application.setNeedUpdate(needUpdateBean.needUpdate)
                        application.isNeedForceUpdate = needUpdateBean.needForceUpdate
                        application.isNeedMakeUpdateRequest = false
                        if (isAdded) {
                            // Either flag is enough. For example, needUpdate true with
                            // needForceUpdate false still switches screens, and the restaurant
                            // chain is not started from here.
                            if (needUpdateBean.needUpdate || needUpdateBean.needForceUpdate) {
                                mainActivity.hideProgressBar()
                                mainActivity.selectFragment(26)
                            } else {
                                registerDevice()
                            }
                        }
                    }
                }))
    }

    /**
     * On the first open the push token is sent (DeviceTokenSuccessListener); later opens update
     * the bundle id. Both paths end in requestAllRestaurants.
     */
    private fun registerDevice() {
        // Fetching the instance id is asynchronous, and only a success listener is attached. The
        // listener holds this fragment and carries the token on from there.
        if (ProfileUtils.isFirstTimeAppOpen(context)) {
            FirebaseInstanceId.getInstance().instanceId
                    .addOnSuccessListener(DeviceTokenSuccessListener<InstanceIdResult>(this))
        } else {
            updateBundleId()
        }
    }

    /**
     * Public because the callback classes call it. The request is queued with enqueue, and its
     * result goes to UpdateBundleIdCallback, which holds this fragment.
     */
    fun updateBundleId() {
        val bundleId = HashMap<String, String>()
        bundleId["BundleId"] = BuildConfig.APPLICATION_ID
        NetworkService.getInstance(context).updateBundle(bundleId).enqueue(UpdateBundleIdCallback(this))
    }

    fun requestAllRestaurants() {
        // This is reached from asynchronous callbacks that may fire after the fragment has left
        // its activity. Returning here avoids getString, which throws when the fragment is not
        // attached, and avoids touching mainActivity.
        if (!isAdded) {
            return
        }
        // Shown again here so that the bar is up whichever path led to this call.
        mainActivity.showProgressBar()
        subscriptions.add(NetworkService.getInstance(context)
                .getRestaurantsById(getString(R.string.family_id))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<FamilyBean> {
                    override fun onCompleted() {
                    }

                    override fun onError(e: Throwable) {
                        if (isAdded) {
                            mainActivity.hideProgressBar()
                            checkApiCallError(getString(R.string.select_restaurant_getting_restaurant_list_error))
                        }
                    }

                    override fun onNext(familyBean: FamilyBean) {
                        if (isAdded) {
                            mainActivity.hideProgressBar()
                            onRestaurantsReceived(familyBean)
                        }
                    }
                }))
    }

    /**
     * At this point allFamilyRestaurants and restaurantList refer to the same list object.
     * deliveryClicked and goToRestaurants later replace restaurantList with a narrower list, while
     * allFamilyRestaurants keeps the whole family.
     */
    private fun onRestaurantsReceived(familyBean: FamilyBean) {
        val restaurants = familyBean.restaurants
        // The response carries the delivery price mode once for the whole family.
        for (restaurant in restaurants) {
            restaurant.deliveryPriceModeId = familyBean.deliveryPriceModeId
        }
        application.allFamilyRestaurants = restaurants
        application.restaurantList = restaurants
        application.familyName = familyBean.name

        // A new FamilyUtils is built for each response and fed the list with the current time. Its
        // restaurant lists, vacation checks and time strings are what the rest of this fragment
        // reads.
        familyUtils = FamilyUtils()
        familyUtils.restaurantSorting(restaurants, context, familyUtils.getCurrentTimeMillsNow())

        // When a pushed order was handled, the screen has already switched, so the rows and the
        // reorder request are skipped.
        if (openPushedOrder()) {
            return
        }
        setupOrderViews()
        requestReorder()
    }

    /**
     * A tap on an order notification (IwaiterPushListenerService) starts the app with the order's
     * extras. When its restaurant belongs to the family, that restaurant is chosen and the orders
     * screen opens.
     */
    private fun openPushedOrder(): Boolean {
        val arguments = arguments
        // Arguments can be null when the activity gave no extras. Only the restaurant id key
        // decides whether this path is taken.
        if (arguments == null || !arguments.containsKey(EXTRA_DELAYED_RESTAURANT_ID)) {
            return false
        }
        // Widened to Long because it is compared with the bean's Long id. For example, an extra of
        // 42 becomes 42L.
        val restaurantId = arguments.getInt(EXTRA_DELAYED_RESTAURANT_ID).toLong()
        // Bundle.getInt gives 0 for a missing order id, and getIntegerArrayList gives null for a
        // missing list, so the log line shows those values in such cases.
        IWLogs.i(TAG, "Order " + arguments.getInt(EXTRA_DELAYED_ORDER_ID) + " at " + restaurantId
                + ", orders at " + arguments.getIntegerArrayList(ORDERS_AT))
        // A restaurant id that is not in this family returns false, and the normal start screen is
        // built instead.
        val restaurant = familyUtils.allRestaurants.firstOrNull { it.id == restaurantId } ?: return false
        application.restaurantBean = restaurant
        mainActivity.selectFragment(3)
        return true
    }

    private fun setupOrderViews() {
        val view = requireView()
        // GONE rather than INVISIBLE, so the layout closes the gap left by a hidden row. Each
        // row's icon, title and info text share one visibility value.
        val deliveryVisibility = if (familyUtils.isDeliveryAvailable()) View.VISIBLE else View.GONE
        view.findViewById<View>(R.id.deliveryIb).visibility = deliveryVisibility
        view.findViewById<View>(R.id.deliveryTv).visibility = deliveryVisibility
        view.findViewById<View>(R.id.deliveryInfoTv).visibility = deliveryVisibility
        val collectionVisibility = if (familyUtils.possibleToCollection.isNotEmpty()) View.VISIBLE else View.GONE
        view.findViewById<View>(R.id.collectionIb).visibility = collectionVisibility
        view.findViewById<View>(R.id.collectionTv).visibility = collectionVisibility
        view.findViewById<View>(R.id.collectionInfoTv).visibility = collectionVisibility

        // The first matching branch wins, so "closed now" takes precedence over pre-order. For
        // example, open delivery restaurants that only take pre-orders show the pre-order text
        // with getMinimalDeliveryTime.
        view.findViewById<TextView>(R.id.deliveryInfoTv).text = when {
            !familyUtils.isHasDeliveryRestaurants() -> getString(R.string.start_closed_now)
            familyUtils.isDeliveryPreOrder() -> getString(R.string.start_pre_order_from, familyUtils.getMinimalDeliveryTime())
            else -> getString(R.string.start_approx_time, familyUtils.getApproxDeliveryTime())
        }
        view.findViewById<TextView>(R.id.collectionInfoTv).text = when {
            !familyUtils.isHasTakeawayRestaurants() -> getString(R.string.start_closed_now)
            familyUtils.isCollectionPreOrder() -> getString(R.string.start_pre_order_from, familyUtils.getMinimalCollectionTime())
            else -> getString(R.string.start_approx_time, familyUtils.getApproxCollectionTime())
        }

        // The order of checks matters. "All on vacation" is tested before "some", so one message
        // covers both cases. The next-open-day text appears only when neither kind of restaurant
        // is open and getNextOpenDayIndex is not -1. For example, two of three restaurants on
        // vacation give the "some" text with their names joined by ", ".
        val info = when {
            familyUtils.isAllRestaurantOnVacation() -> getString(R.string.start_all_on_vacation)
            familyUtils.isSomeOfRestaurantOnVacation() ->
                getString(R.string.start_some_on_vacation, TextUtils.join(", ", familyUtils.getRestaurantOnVacationList()))
            !familyUtils.isHasDeliveryRestaurants() && !familyUtils.isHasTakeawayRestaurants()
                    && familyUtils.getNextOpenDayIndex() != -1 ->
                getString(R.string.start_next_open_day, familyUtils.getNextOpenDayString())
            else -> null
        }
        val infoTv = view.findViewById<TextView>(R.id.infoTv)
        infoTv.text = info
        // A null message both clears the text and hides the box.
        infoTv.visibility = if (info == null) View.GONE else View.VISIBLE

        // The words under the icons answer a tap as the icons do.
        for (id in intArrayOf(R.id.deliveryIb, R.id.deliveryTv)) {
            view.findViewById<View>(id).setOnClickListener { deliveryClicked() }
        }
        for (id in intArrayOf(R.id.collectionIb, R.id.collectionTv)) {
            view.findViewById<View>(id).setOnClickListener { collectionClicked() }
        }
        for (id in intArrayOf(R.id.seeMenuIb, R.id.seeMenuTv, R.id.seeMenuLl)) {
            // "See menu" offers every family restaurant and leaves isWantTakeaway and
            // isWantDelivery as they are.
            view.findViewById<View>(id).setOnClickListener { goToRestaurants(familyUtils.allRestaurants) }
        }
    }

    /**
     * The restaurants this user ordered from are asked for only when logged in; ReorderObserver
     * shows the reorder row.
     */
    private fun requestReorder() {
        // A user who must log in has no order history to ask for, so only the new-user events are
        // sent.
        if (Util.isNeedLogin(context)) {
            sendNewUserAnalyticsEvents()
            return
        }
        mainActivity.showProgressBar()
        subscriptions.add(NetworkService.getInstance(context)
                .getReorder(getString(R.string.family_id).toLong())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ReorderObserver(this, ArrayList())))
    }

    /**
     * The delivery input screen narrows the list further by postcode or address.
     */
    private fun deliveryClicked() {
        // With no restaurant able to deliver, the tap does nothing. Only restaurantList is
        // replaced before the screen switches.
        if (familyUtils.possibleToDelivery.isNotEmpty()) {
            application.restaurantList = familyUtils.possibleToDelivery
            mainActivity.selectFragment(24)
        }
    }

    private fun collectionClicked() {
        if (familyUtils.possibleToCollection.isNotEmpty()) {
            // Both mode flags are set before navigating, so the next screens see takeaway chosen
            // and delivery cleared.
            application.isWantTakeaway = true
            application.isWantDelivery = false
            goToRestaurants(familyUtils.possibleToCollection)
        }
    }

    /**
     * One restaurant opens its menu; several open the restaurant list.
     */
    private fun goToRestaurants(restaurants: ArrayList<RestaurantBean>) {
        // This guard keeps restaurants[0] below from throwing on an empty list.
        if (restaurants.isEmpty()) {
            return
        }
        application.restaurantList = restaurants
        // Util.isScreenGrab forces the single-restaurant path. For example, three restaurants open
        // the list, and one restaurant opens its own menu with restaurantBean set to it.
        if (restaurants.size == 1 || Util.isScreenGrab()) {
            application.restaurantBean = restaurants[0]
            mainActivity.selectFragment(1)
        } else {
            mainActivity.selectFragment(0)
        }
    }

    fun sendExistingUserAnalyticsEvents() {
        AnalyticsHelper.getInstance(context).logEvent(EXISTING_USER_EVENT, null)
        MixpanelHelper.getInstance(context).logEventWithoutProps(EXISTING_USER_EVENT)
    }

    fun sendNewUserAnalyticsEvents() {
        AnalyticsHelper.getInstance(context).logEvent(NEW_USER_EVENT, null)
        MixpanelHelper.getInstance(context).logEventWithoutProps(NEW_USER_EVENT)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        sendCrashliticLog("$TAG onDestroyView called")
    }

    /**
     * TAG prefixes the crash log lines, and SCREEN_NAME is the screen name sent to both analytics
     * helpers.
     */
    companion object {
        const val TAG = "DeliveryCollectionFirst"
        const val SCREEN_NAME = "Delivery or collection"
        const val EXISTING_USER_EVENT = "Existing user"
        const val NEW_USER_EVENT = "New user"
        const val PLATFORM = "Android"

        // Keys of the order extras put by IwaiterPushListenerService.
        const val EXTRA_DELAYED_ORDER_ID = "EXTRA_DELAYED_ORDER_ID"
        const val EXTRA_DELAYED_RESTAURANT_ID = "EXTRA_DELAYED_RESTAURANT_ID"
        const val ORDERS_AT = "ORDERS_AT"
    }
}
