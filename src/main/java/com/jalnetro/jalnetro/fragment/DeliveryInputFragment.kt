/*
 * Collects a delivery destination and narrows the app's restaurant list to the restaurants that
 * can deliver there. The first restaurant's delivery price mode picks the input: an address field
 * checked by coordinates, or a postcode (town for IE restaurants) field checked by code. The field
 * is pre-filled from application state or the stored profile, fetching user info first when a
 * login is present, and then one price request is sent per check. A match replaces
 * application.restaurantList, turns the field green and enables Continue. No match turns it red
 * and reveals the collection option, plus a distance warning for addresses. Requests share one
 * CompositeSubscription, and familyUtils must be built in onCreateView before any response is
 * handled.
 */
package com.jalnetro.jalnetro.fragment

import android.content.DialogInterface
import android.graphics.Paint
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat

import com.jalnetro.jalnetro.R
import com.jalnetro.jalnetro.beans.RestaurantBean
import com.jalnetro.jalnetro.beans.UserInfoBean
import com.jalnetro.jalnetro.beans.response.GeocodeBean
import com.jalnetro.jalnetro.beans.response.GetDeliveryFamilyPriceBean
import com.jalnetro.jalnetro.beans.response.UserAddressesBean
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener
import com.jalnetro.jalnetro.network.NetworkService
import com.jalnetro.jalnetro.other.AnalyticsHelper
import com.jalnetro.jalnetro.other.DeliveryUtils
import com.jalnetro.jalnetro.other.FamilyUtils
import com.jalnetro.jalnetro.other.MixpanelHelper
import com.jalnetro.jalnetro.other.ProfileUtils
import com.jalnetro.jalnetro.other.Util
import com.jalnetro.jalnetro.other.getCollectionButton
import com.jalnetro.jalnetro.other.getContinueBackground
import com.jalnetro.jalnetro.other.getTextColor
import com.jalnetro.jalnetro.other.implementBackground
import com.jalnetro.jalnetro.other.implementLogo
import com.jalnetro.jalnetro.views.CustomButton
import com.jalnetro.jalnetro.views.CustomTextView

import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

/**
 * Screen state lives mostly on the shared application object (restaurantList, userAddressesBean,
 * deliveryAreasPostCode), so results written here are read by later screens.
 */
class DeliveryInputFragment : BaseFragment(), OnBackButtonPressedListener {
    /**
     * Stays 0 until initDeliveryView copies the first restaurant's deliveryPriceModeId; every
     * zone-versus-postcode branch reads it, so it must be set before those branches run.
     */
    private var deliveryMode: Int = 0
    /**
     * Created in sortRestaurants during onCreateView; its possibleToDelivery and
     * possibleToCollection lists are read in the response handlers and the collection click, which
     * would throw if the property were still uninitialised.
     */
    private lateinit var familyUtils: FamilyUtils

    /**
     * Does nothing once the fragment is detached, because mainActivity is only reached while
     * isAdded holds.
     */
    override fun onBackButtonPressed() {
        if (isAdded) {
            closeKeyboard()
            mainActivity.selectFragment(23)
        }
    }

    /**
     * Returning null skips onViewCreated, so none of the view setup or network checks run when the
     * activity is recreated.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // A missing restaurant list recreates the host activity and logs it; if the fragment is
        // not added, the code falls through and builds the view as normal.
        if (application.restaurantList == null) {
            if (isAdded) {
                mainActivity.recreate()
                sendCrashliticLog("DeliveryInputFragment RESTAURANT BEEN WAS NULL")
                return null
            }
        }

        // Both trackers receive the same name, TAG plus " screen", i.e. "DeliveryInputFragment
        // screen".
        AnalyticsHelper.getInstance(activity).sendScreenName(TAG + " screen")
        MixpanelHelper.getInstance(context).trackScreenNameFirebase(mainActivity, TAG + " screen")

        // A fresh container for each created view; every request below adds its subscription here.
        subscriptions = CompositeSubscription()

        sendCrashliticLog("DeliveryInputFragment onCreateView called")
        mainActivity.hideToolbar()

        // Runs before the view exists so that familyUtils is ready before any callback reads it.
        sortRestaurants()

        return inflater.inflate(R.layout.fragment_delivery_input, container, false)
    }

    /**
     * Applies the customization bean to the background, logo, collection icon, text colours and
     * Continue button, and only while attached, because requireView and context need a live
     * fragment.
     */
    private fun implementCustomization() {
        if (isAdded) {
            implementBackground(context, application.appCustomizationBean, requireView().findViewById<ConstraintLayout>(R.id.containerConstraintLayout))

            implementLogo(context, application.appCustomizationBean, requireView().findViewById<ImageView>(R.id.familyLogoIv))

            implementIcons()
            implementFonts()
        }
    }

    private fun implementIcons() {
        requireView().findViewById<ImageButton>(R.id.collectionIb).setImageDrawable(getCollectionButton(context, application.appCustomizationBean))
    }

    /**
     * Fetches one colour from the customization bean and applies it to all nine labels, so they
     * share a single tint.
     */
    private fun implementFonts() {
        val textColor = getTextColor(context, application.appCustomizationBean)
        requireView().findViewById<CustomTextView>(R.id.deliveryModeTitle).setTextColor(textColor)
        requireView().findViewById<CustomTextView>(R.id.collectionTv).setTextColor(textColor)
        requireView().findViewById<CustomTextView>(R.id.chooseCollectionTv).setTextColor(textColor)
        requireView().findViewById<CustomTextView>(R.id.postcodeWarningTv).setTextColor(textColor)
        requireView().findViewById<CustomTextView>(R.id.postcodeWhereWeDeliver).setTextColor(textColor)
        requireView().findViewById<CustomTextView>(R.id.addressFarAway).setTextColor(textColor)
        requireView().findViewById<CustomTextView>(R.id.howFarDeliverTv).setTextColor(textColor)
        requireView().findViewById<CustomTextView>(R.id.maxDistanceTextView).setTextColor(textColor)
        requireView().findViewById<CustomTextView>(R.id.yourDistanceTextView).setTextColor(textColor)

        requireView().findViewById<CustomButton>(R.id.continueBtn).background = getContinueBackground(context, application.appCustomizationBean)
        requireView().findViewById<CustomButton>(R.id.continueBtn).setTextColor(getTextColor(context, application.appCustomizationBean))
        // Continue starts disabled here, and only a successful postcode or address check
        // re-enables it. The check responses arrive on the main thread after onViewCreated
        // returns, so they always come after this call.
        setEnableButton(false)
    }

    /**
     * Sorts application.allFamilyRestaurants against the current time; both !! operators throw if
     * the list or the context is null at this point.
     */
    private fun sortRestaurants() {
        familyUtils = FamilyUtils()

        val currentTimeMills = familyUtils.getCurrentTimeMillsNow()
        familyUtils.restaurantSorting(application.allFamilyRestaurants!!, context!!, currentTimeMills)
    }

    /**
     * The address field opens a search screen and the postcode field opens the delivery areas
     * screen, so neither field is typed into here.
     */
    private fun setupListeners() {
        requireView().findViewById<CustomTextView>(R.id.deliveryAddressTv).setOnClickListener { goToSearchAddressesScreen() }

        requireView().findViewById<CustomTextView>(R.id.deliveryPostcodeTv).setOnClickListener { goToDeliveryAreas() }

        requireView().findViewById<CustomButton>(R.id.continueBtn).setOnClickListener { continueBtnPressed() }
    }

    /**
     * Uses application.restaurantList, which by now may have been narrowed to the deliverable
     * restaurants. With three restaurants and no screen grab it selects fragment 0; with one, that
     * restaurant goes to goToNextFragment(1, ...). An empty list does nothing.
     */
    private fun continueBtnPressed() {
        val restaurants = application.restaurantList
        if (!restaurants.isEmpty()) {
            application.isWantDelivery = true
            application.isWantTakeaway = false

            // Util.isScreenGrab() forces the single-restaurant path even when several are listed,
            // always taking index 0.
            if (application.restaurantList.size == 1 || Util.isScreenGrab()) {
                val restaurantBean = application.restaurantList[0]

                goToNextFragment(1, restaurantBean)
            } else if (application.restaurantList.size > 1) {
                mainActivity.selectFragment(0)
            }
        }
    }

    /**
     * Hands the current postcode to the next screen through application.deliveryAreasPostCode.
     * autoFillPostcode reads it first on the next visit.
     */
    private fun goToDeliveryAreas() {
        application.deliveryAreasPostCode = postcode
        mainActivity.selectFragment(19)
    }

    /**
     * In zone mode it returns the stored profile postcode, because the postcode field is hidden in
     * that mode. Otherwise it returns whatever the postcode field shows, which may be an empty
     * string.
     */
    private val postcode: String
        get() {
            val postcode: String

            if (DeliveryUtils.isZoneBaseDeliveryMode(deliveryMode)) {
                postcode = ProfileUtils.getProfilePostcode(activity)
            } else {
                val postcodeView = requireView().findViewById<CustomTextView>(R.id.deliveryPostcodeTv)
                postcode = postcodeView?.text.toString()
            }

            return postcode
        }

    private fun goToSearchAddressesScreen() {
        if (isAdded) {
            mainActivity.selectFragment(20)
        }
    }

    /**
     * The spinner is tinted with the customization text colour. It is then driven by the view
     * setup and by the requests that setup starts.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<ProgressBar>(R.id.progressBar).indeterminateDrawable
                .setColorFilter(getTextColor(context, application.appCustomizationBean), PorterDuff.Mode.MULTIPLY)

        // initDeliveryView runs before implementCustomization, so setEnableButton(false) in
        // implementFonts lands after the listeners are set and before any response can enable the
        // button.
        initDeliveryView()
        implementCustomization()
    }

    /**
     * Order matters here: deliveryMode is set first, because the visibility setup and the
     * user-data fill both branch on it.
     */
    private fun initDeliveryView() {
        // An empty or null list leaves deliveryMode at 0 and lets DeliveryUtils decide what mode 0
        // means.
        if (application.restaurantList != null && !application.restaurantList.isEmpty()) {
            deliveryMode = application.restaurantList[0].deliveryPriceModeId
        }

        setupDeliveryModVisibility()

        tryToGetUserDetails()

        setupListeners()

        setupPostcodeWarning()
    }

    /**
     * Exactly one of the two input rows ends up visible: the address row in zone mode, the
     * postcode row otherwise.
     */
    private fun setupDeliveryModVisibility() {
        if (DeliveryUtils.isZoneBaseDeliveryMode(deliveryMode)) {
            setupZoneBaseDeliveryViews()
        } else {
            setupPostcodeDeliveryView()
        }
    }

    /**
     * The title becomes "delivery address" here; the postcode path sets its own title in
     * setupPostcodeTitle.
     */
    private fun setupZoneBaseDeliveryViews() {
        requireView().findViewById<LinearLayout>(R.id.deliveryAddressLl).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.deliveryPostcodeLl).visibility = View.GONE
        requireView().findViewById<CustomTextView>(R.id.deliveryModeTitle).text = getString(R.string.delivery_address)
    }

    /**
     * Hides the address row and shows the postcode row, then picks the title wording for the
     * restaurant's country.
     */
    private fun setupPostcodeDeliveryView() {
        requireView().findViewById<LinearLayout>(R.id.deliveryAddressLl).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.deliveryPostcodeLl).visibility = View.VISIBLE

        setupPostcodeTitle()
    }


    /**
     * IE restaurants get the town wording for the title and the field hint. Every other country
     * gets the postcode title and keeps the layout's own hint.
     */
    private fun setupPostcodeTitle() {
        if (isIrelandRest) {
            requireView().findViewById<CustomTextView>(R.id.deliveryModeTitle).text = getText(R.string.delivery_town)
            requireView().findViewById<CustomTextView>(R.id.deliveryPostcodeTv).hint = getText(R.string.delivery_town)
        } else {
            requireView().findViewById<CustomTextView>(R.id.deliveryModeTitle).text = getString(R.string.delivery_postcode)
        }
    }

    /**
     * Reads only the first restaurant's country code, so a mixed-country list is labelled after
     * its first entry.
     */
    private val isIrelandRest: Boolean
        get() = application.restaurantList[0].country.code == "IE"

    /**
     * Util.isNeedLogin returning true or a guest ordering means the stored profile is used as it
     * is. Otherwise fresh user info is fetched and saved before the same fill runs.
     */
    private fun tryToGetUserDetails() {
        if (Util.isNeedLogin(context) || application.isGuestWantsMakeOrder) {
            setupUserDeliveryData()
        } else {
            getUserInfoRequest()
        }
    }

    /**
     * The activity-wide progress bar, not the fragment spinner, covers this request, and it is
     * hidden in both outcomes.
     */
    private fun getUserInfoRequest() {
        if (isAdded) {
            mainActivity.showProgressBar()
        }

        // The request runs on the io scheduler and its callbacks run on the main thread, because
        // they touch views.
        subscriptions.add(NetworkService.getInstance(context).userInfo
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<UserInfoBean> {
                    override fun onCompleted() {

                    }

                    override fun onError(e: Throwable?) {
                        if (isAdded) {
                            mainActivity.hideProgressBar()
                        }

                        // e!! throws if the error callback is ever given a null throwable.
                        checkApiCallError(e!!.localizedMessage)
                    }

                    override fun onNext(userInfoBean: UserInfoBean) {
                        onUserInfoDataReceived(userInfoBean)
                    }
                }))
    }

    /**
     * Saving the user to the profile must come before setupUserDeliveryData, because that method
     * reads the postcode or address back from the profile.
     */
    private fun onUserInfoDataReceived(userInfoBean: UserInfoBean?) {
        if (isAdded) {
            mainActivity.hideProgressBar()
        }

        ProfileUtils.saveUser(activity, userInfoBean)

        setupUserDeliveryData()
    }

    /**
     * Reads the stored profile and hands the value to the mode's fill routine, which decides
     * whether a server check is needed.
     */
    private fun setupUserDeliveryData() {
        if (DeliveryUtils.isZoneBaseDeliveryMode(deliveryMode)) {
            val userAddress = ProfileUtils.getProfileAddress(activity)

            autoFillAddress(userAddress)
        } else {
            val postCodeUser = ProfileUtils.getProfilePostcode(activity)

            autoFillPostcode(postCodeUser)
        }
    }

    /**
     * Method autofill postcode value
     */
    private fun autoFillPostcode(postcodeUser: String) {
        // The application postcode, set by goToDeliveryAreas or elsewhere, wins over the profile
        // one. With an empty application value and a non-empty profile value, the profile postcode
        // is shown and checked. With both empty, the field is cleared and no request is made.
        val postcodeApp = application.deliveryAreasPostCode

        if (!TextUtils.isEmpty(postcodeApp)) {
            setPostcode(postcodeApp)
            checkZipCode(postcodeApp)
        } else if (!Util.isEmptyProfileString(postcodeUser)) {
            setPostcode(postcodeUser)
            checkZipCode(postcodeUser)
        } else {
            requireView().findViewById<CustomTextView>(R.id.deliveryPostcodeTv).text = ""
        }
    }

    private fun setPostcode(postcode: String) {
        requireView().findViewById<CustomTextView>(R.id.deliveryPostcodeTv).text = postcode
    }

    /**
     * Method check postcode if it is into delivery zone
     *
     * @param deliveryAreasPostCode postcode value
     */
    private fun checkZipCode(deliveryAreasPostCode: String) {
        // The spinner is hidden again in either callback.
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE

        // The same price endpoint serves both modes: here the coordinates are sent as "0" and "0"
        // with the postcode, whereas checkDeliveryZone sends real coordinates and a null postcode.
        subscriptions.add(NetworkService.getInstance(context)
                .getDeliveryFamilyPrice(getString(R.string.family_id),
                        "0",
                        "0",
                        deliveryAreasPostCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<ArrayList<GetDeliveryFamilyPriceBean>> {
                    override fun onCompleted() {

                    }

                    override fun onError(e: Throwable?) {
                        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                        checkApiCallError(e!!.localizedMessage)
                    }

                    override fun onNext(getDeliveryFamilyPriceBeanList: ArrayList<GetDeliveryFamilyPriceBean>) {
                        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                        onZipCodeChecked(getDeliveryFamilyPriceBeanList)
                    }
                }))
    }

    /**
     * Method processing data check postcode
     *
     * @param deliveryFamilyPriceBeanList data from server if action was success
     */
    private fun onZipCodeChecked(deliveryFamilyPriceBeanList: ArrayList<GetDeliveryFamilyPriceBean>?) {
        // A null or empty response changes nothing, so the field keeps its neutral look and
        // Continue stays disabled.
        if (!deliveryFamilyPriceBeanList.isNullOrEmpty()) {
            val iterator = deliveryFamilyPriceBeanList.iterator()
            val existPostCodes = ArrayList<GetDeliveryFamilyPriceBean>()
            while (iterator.hasNext()) {
                val getDeliveryFamilyPriceBean = iterator.next()
                // Only entries whose zip code exists in the database and passes isValid() count.
                // The !! throws if an entry has no zipCodeResponse.
                if (getDeliveryFamilyPriceBean.deliveryPriceResponse.zipCodeResponse!!.isExistingInDB
                        && getDeliveryFamilyPriceBean.deliveryPriceResponse.zipCodeResponse!!.isValid()) {
                    existPostCodes.add(getDeliveryFamilyPriceBean)
                }
            }

            // Maps each accepted response to the restaurants in familyUtils.possibleToDelivery
            // with the same id, keeping the response order.
            val restaurantsDelivery = ArrayList<RestaurantBean>()
            if (!existPostCodes.isNullOrEmpty()) {
                for (deliveryFamilyPriceBean in existPostCodes) {
                    // Restaurants absent from possibleToDelivery are dropped even when the server
                    // accepted the postcode for them.
                    for (restaurantBean in familyUtils.possibleToDelivery) {
                        if (deliveryFamilyPriceBean.restaurantId == restaurantBean.id) {
                            restaurantsDelivery.add(restaurantBean)
                        }
                    }
                }
            }

            // With no deliverable restaurant, the collection option appears and the field turns
            // red with the postcode warning, while Continue stays disabled.
            if (restaurantsDelivery.isEmpty()) {
                showCollectionViews()
                setupPostcodeIsReadyForUse(false)
            } else {
                // The postcode is saved from the field text, and application.restaurantList is
                // replaced by the deliverable subset, which continueBtnPressed then reads.
                ProfileUtils.saveProfilePostcode(context, requireView().findViewById<CustomTextView>(R.id.deliveryPostcodeTv).text.toString())
                application.restaurantList = restaurantsDelivery
                setupPostcodeIsReadyForUse(true)
                setEnableButton(true)
            }
        }
    }

    /**
     * Underlines the "where we deliver" link and shows the delivery postcodes on click
     */
    private fun setupPostcodeWarning() {
        // Underlining is added with a bitwise OR so the existing paint flags are kept.
        val textView = requireView().findViewById<CustomTextView>(R.id.postcodeWhereWeDeliver)
        textView.paintFlags = textView.paintFlags or Paint.UNDERLINE_TEXT_FLAG

        requireView().findViewById<CustomTextView>(R.id.postcodeWhereWeDeliver).setOnClickListener { showWhereDoWeDeliverDialog() }
    }

    /**
     * Method show warning dialog with postcodes
     */
    private fun showWhereDoWeDeliverDialog() {
        // If the request fails, the spinner is hidden and no dialog or error message is shown.
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        subscriptions.add(NetworkService.getInstance(context)
                .getFamilyDeliveryPostcodes("", getString(R.string.family_id))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<ArrayList<String>> {
                    override fun onCompleted() {

                    }

                    override fun onError(e: Throwable) {
                        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                    }

                    override fun onNext(deliveryPostcodesList: ArrayList<String>?) {
                        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE

                        // A null or empty list only hides the spinner, so no dialog opens.
                        if (deliveryPostcodesList != null && !deliveryPostcodesList.isEmpty()) {

                            createWhereDoWeDeliveryDialog(deliveryPostcodesList)
                        }
                    }
                }))
    }

    /**
     * Method creating where do we delivery dialog view
     *
     * @param deliveryPostcodesList    region postcodes from server
     */
    private fun createWhereDoWeDeliveryDialog(deliveryPostcodesList: ArrayList<String>) {
        // Sorts the caller's list in place in natural string order, so ["B1", "A2"] becomes ["A2",
        // "B1"] before joining.
        deliveryPostcodesList.sort()
        val dialogMessage = createDialogMessage(deliveryPostcodesList)

        // The message is the "did you type correctly" text followed directly by the joined
        // postcodes, and the single OK button only dismisses the dialog.
        Util.buildDialogWhereDoWeDeliver(getString(R.string.we_deliver),
                (getString(R.string.did_you_type_correctly) + dialogMessage),
                context,
                DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() },
                getString(R.string.dialog_btn_ok_cap),
                null,
                null)
    }

    /**
     * Method processing deliveryPostcodesList and create string
     *
     * @param deliveryPostcodesList deliveryPostcodesList region postcodes from server
     * @return formatted postcodes string with divider ", "
     */
    private fun createDialogMessage(deliveryPostcodesList: ArrayList<String>?): String {
        // Builds the list into one string with ", " between items: ["A2", "B1"] gives "A2, B1",
        // and an empty list gives "".
        val stringBuilder = StringBuilder()

        for (postcode in deliveryPostcodesList!!) {
            // A separator is added only once something is already in the builder, so there is no
            // leading or trailing comma.
            if (stringBuilder.length > 0) {
                stringBuilder.append(", ")
            }
            stringBuilder.append(postcode)
        }

        return stringBuilder.toString()
    }


    /**
     * Method setup is address into the zone delivery
     *
     * @param isReadyForUse is address ready for use
     */
    private fun setupPostcodeIsReadyForUse(isReadyForUse: Boolean) {
        // Both states show the status icon; only the icon image, the field background colour and
        // whether the postcode warning row is visible differ.
        if (isReadyForUse) {
            requireView().findViewById<ImageView>(R.id.deliveryPostcodeCheckedIcon).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.deliveryPostcodeCheckedIcon).setImageResource(R.drawable.ic_check_address)
            setNewViewBackground(requireView().findViewById<CustomTextView>(R.id.deliveryPostcodeTv),
                    R.drawable.delivery_zone_base_background_green, isReadyForUse)
            requireView().findViewById<LinearLayout>(R.id.postcodeWarningLl).visibility = View.GONE
        } else {
            setNewViewBackground(requireView().findViewById<CustomTextView>(R.id.deliveryPostcodeTv),
                    R.drawable.delivery_zone_base_background_red, isReadyForUse)
            requireView().findViewById<ImageView>(R.id.deliveryPostcodeCheckedIcon).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.deliveryPostcodeCheckedIcon).setImageResource(R.drawable.ic_block_address)
            requireView().findViewById<LinearLayout>(R.id.postcodeWarningLl).visibility = View.VISIBLE
        }
    }

    /**
     * Method auto fill address
     */
    private fun autoFillAddress(address: String) {
        // Priority order: first an address already held on the application (its stored geocode
        // data is used directly), then the profile address (looked up by search first), otherwise
        // the field is cleared.
        if (application.userAddressesBean != null && !TextUtils.isEmpty(application.userAddressesBean.description)) {
            requireView().findViewById<CustomTextView>(R.id.deliveryAddressTv).text = application.userAddressesBean.description

            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
            checkDeliveryZone(application.userAddressesBean)
        } else if (!Util.isEmptyProfileString(address)) {
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
            checkExistingAddress(address)
        } else {
            requireView().findViewById<CustomTextView>(R.id.deliveryAddressTv).text = ""
        }
    }

    /**
     * Method check address in user profile
     *
     * @param address address from user profile
     */
    private fun checkExistingAddress(address: String) {
        // Searches the family's addresses for the stored profile address text; the result list
        // decides whether a detailed lookup follows.
        subscriptions.add(NetworkService.getInstance(context)
                .getAddressesSearchObservable(getString(R.string.family_id), address)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<ArrayList<UserAddressesBean>> {
                    override fun onCompleted() {

                    }

                    override fun onError(e: Throwable?) {
                        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                        checkApiCallError(e!!.message)
                    }

                    override fun onNext(userAddressesBeen: ArrayList<UserAddressesBean>) {
                        onCheckingAddressResponseReceived(userAddressesBeen)
                    }
                }))
    }

    /**
     * Method processing data about check address
     *
     * @param userAddressesBeen data from server if action was success
     */
    private fun onCheckingAddressResponseReceived(userAddressesBeen: ArrayList<UserAddressesBean>?) {
        // Only a single unambiguous match continues. Zero results, two or more, or null clear the
        // field and hide the spinner.
        if (userAddressesBeen != null && userAddressesBeen.size == 1) {
            val addressesBean = userAddressesBeen[0]

            getDetailedAddress(addressesBean)
        } else {
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            requireView().findViewById<CustomTextView>(R.id.deliveryAddressTv).text = ""
        }
    }

    /**
     * Method get detailed info about user address
     *
     * @param addressesBean user address
     */
    private fun getDetailedAddress(addressesBean: UserAddressesBean) {
        // Resolves the match's placeId into geocode data, which holds the coordinates that
        // checkDeliveryZone needs.
        subscriptions.add(NetworkService.getInstance(context).getGeocodeDataByPlaceId(addressesBean.placeId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<GeocodeBean> {
                    override fun onCompleted() {

                    }

                    // Hides the activity progress bar and the fragment's own spinner, set visible
                    // in autoFillAddress.
                    override fun onError(e: Throwable?) {
                        mainActivity.hideProgressBar()
                        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                        checkApiCallError(e!!.message)
                    }

                    override fun onNext(mapSearchAddress: GeocodeBean?) {
                        if (mapSearchAddress != null) {
                            // The resolved address is stored on the application with its geocode
                            // data, so the next autoFillAddress takes the first branch and skips
                            // the search.
                            addressesBean.geocodeBean = mapSearchAddress
                            application.userAddressesBean = addressesBean

                            requireView().findViewById<CustomTextView>(R.id.deliveryAddressTv).text = addressesBean.description

                            checkDeliveryZone(addressesBean)
                        }
                    }
                }))
    }

    /**
     * Method check address if it into delivery area
     *
     * @param userAddressesBean user address bean
     */
    private fun checkDeliveryZone(userAddressesBean: UserAddressesBean) {
        // Expects geocodeBean to be filled, either by getDetailedAddress or by whatever stored
        // application.userAddressesBean.
        val mapSearchAddress: GeocodeBean = userAddressesBean.geocodeBean

        val geometry = mapSearchAddress.geometry

        // Without geometry no request is sent; a null location, lat or lng throws on the !!
        // operators below.
        if (geometry != null) {
            val lat = geometry.location!!.lat
            val lng = geometry.location!!.lng

            // Coordinates are passed as strings and the postcode as null, which selects the
            // coordinate check on the shared price endpoint.
            subscriptions.add(NetworkService.getInstance(context)
                    .getDeliveryFamilyPrice(getString(R.string.family_id), lat!!.toString(), lng!!.toString(), null)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<ArrayList<GetDeliveryFamilyPriceBean>> {
                        override fun onCompleted() {

                        }

                        override fun onError(e: Throwable?) {
                            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE

                            checkApiCallError(e!!.localizedMessage)
                        }

                        override fun onNext(getDeliveryFamilyPriceBeanList: ArrayList<GetDeliveryFamilyPriceBean>) {
                            requireView().findViewById<View>(R.id.progressBar).visibility = View.GONE
                            onDeliveryZonesDataReceived(getDeliveryFamilyPriceBeanList)
                        }
                    }))
        }
    }

    /**
     * Method handle data about delivery to this address
     *
     * @param deliveryFamilyPriceBeanList data from server if action was success
     */
    private fun onDeliveryZonesDataReceived(deliveryFamilyPriceBeanList: ArrayList<GetDeliveryFamilyPriceBean>?) {
        Log.d(TAG, "onDeliveryZonesDataReceived()")
        // A null or empty response goes to the else branch: collection option and a red field, but
        // no distance warning.
        if (!deliveryFamilyPriceBeanList.isNullOrEmpty()) {
            val restaurantResponses = ArrayList<GetDeliveryFamilyPriceBean>()
            // Filter out deliver error
            for (restaurantDelivery in deliveryFamilyPriceBeanList) {
                // An entry counts as deliverable when its error is null or empty; any error text
                // excludes that restaurant.
                if (restaurantDelivery.deliveryPriceResponse.error == null || restaurantDelivery.deliveryPriceResponse.error!!.isEmpty()) {
                    restaurantResponses.add(restaurantDelivery)
                }
            }

            // Same id matching as in the postcode flow, restricted to
            // familyUtils.possibleToDelivery.
            val restaurantsDelivery = ArrayList<RestaurantBean>()
            for (getDeliveryFamilyPriceBean in restaurantResponses) {
                for (restaurantBean in familyUtils.possibleToDelivery) {
                    if (getDeliveryFamilyPriceBean.restaurantId == restaurantBean.id) {
                        restaurantsDelivery.add(restaurantBean)
                    }
                }
            }

            // The distance warning receives the full unfiltered response, because only the
            // rejected entries carry the distance data.
            if (restaurantsDelivery.isEmpty()) {
                showCollectionViews()
                setupWarningMinDeliveryDistance(deliveryFamilyPriceBeanList)
                setupAddressIsReadyForUse(false)
            } else {
                // The address is saved from the field text and the deliverable subset becomes
                // application.restaurantList before Continue is enabled.
                ProfileUtils.saveProfileAddress(context, requireView().findViewById<CustomTextView>(R.id.deliveryAddressTv).text.toString())
                application.restaurantList = restaurantsDelivery
                setupAddressIsReadyForUse(true)
                setEnableButton(true)
            }
        } else {
            showCollectionViews()
            setupAddressIsReadyForUse(false)
        }
    }

    /**
     * Method to setup warning info about far delivery
     *
     * @param deliveryRestaurants delivery restaurants
     */
    private fun setupWarningMinDeliveryDistance(deliveryRestaurants: List<GetDeliveryFamilyPriceBean>?) {
        // Only an entry with a non-empty error tells the distances; when the address is in range
        // but no restaurant in it takes deliveries now, there is none and no warning is shown.
        if (!deliveryRestaurants.isNullOrEmpty() && deliveryRestaurants.any { !it.deliveryPriceResponse.error.isNullOrEmpty() }) {
            requireView().findViewById<LinearLayout>(R.id.warningLl).visibility = View.VISIBLE

            // Uses the first rejected entry only. With two rejected restaurants at different
            // limits, the first one's maximum distance is the one shown.
            val farRestaurantDelivery = deliveryRestaurants.firstOrNull { !it.deliveryPriceResponse.error.isNullOrEmpty() }

            // Throws if that rejected entry carries no addressResponse.
            val deliveryAddressResponse = farRestaurantDelivery!!.deliveryPriceResponse.addressResponse!!
            val maximumDistance = deliveryAddressResponse.getMaximumDistance()
            val displayDistance = deliveryAddressResponse.displayDistance

            // Both values are formatted into string resources, one for the maximum distance and
            // one for the user's own distance.
            requireView().findViewById<CustomTextView>(R.id.maxDistanceTextView).text = getString(R.string.delivery_address_maximum_distance_message, maximumDistance)
            requireView().findViewById<CustomTextView>(R.id.yourDistanceTextView).text = getString(R.string.delivery_address_your_distance_message, displayDistance)

            val textView = requireView().findViewById<CustomTextView>(R.id.howFarDeliverTv)
            textView.paintFlags = textView.paintFlags or Paint.UNDERLINE_TEXT_FLAG

            requireView().findViewById<CustomTextView>(R.id.howFarDeliverTv).setOnClickListener { openCloseDistanceInfo() }
        }
    }

    /**
     * Method use for open or close distance info to client
     */
    private fun openCloseDistanceInfo() {
        // Toggles between GONE and VISIBLE; a view that is INVISIBLE counts as shown and becomes
        // GONE.
        if (requireView().findViewById<LinearLayout>(R.id.distanceInfoLL).visibility == View.GONE) {
            requireView().findViewById<LinearLayout>(R.id.distanceInfoLL).visibility = View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout>(R.id.distanceInfoLL).visibility = View.GONE
        }
    }


    /**
     * Method setup is address into the zone delivery
     *
     * @param isReadyForUse is address ready for use
     */
    private fun setupAddressIsReadyForUse(isReadyForUse: Boolean) {
        // Unlike the postcode version, this leaves postcodeWarningLl alone; the distance warning
        // is handled separately by setupWarningMinDeliveryDistance.
        if (isReadyForUse) {
            requireView().findViewById<ImageView>(R.id.checkedAddressIcon).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.checkedAddressIcon).setImageResource(R.drawable.ic_check_address)
            setNewViewBackground(requireView().findViewById<CustomTextView>(R.id.deliveryAddressTv),
                    R.drawable.delivery_zone_base_background_green, isReadyForUse)
        } else {
            requireView().findViewById<ImageView>(R.id.checkedAddressIcon).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.checkedAddressIcon).setImageResource(R.drawable.ic_block_address)
            setNewViewBackground(requireView().findViewById<CustomTextView>(R.id.deliveryAddressTv),
                    R.drawable.delivery_zone_base_background_red, isReadyForUse)
        }
    }

    /**
     * Method to setup new TextView background
     *
     * @param v               TextView
     * @param newBackground   new background res id
     * @param isReadyForUse   is address ready for use by client
     */
    private fun setNewViewBackground(v: CustomTextView, newBackground: Int, isReadyForUse: Boolean) {
        // The padding is saved because setBackgroundResource can replace the view's padding with
        // that of the new drawable; it is restored right after.
        val paddingBottom = v.paddingBottom
        val paddingLeft = v.paddingLeft
        val paddingRight = v.paddingRight
        val paddingTop = v.paddingTop

        v.setBackgroundResource(newBackground)

        v.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)

        // Green text marks an accepted location and red text a rejected one, matching the
        // background just set.
        if (isReadyForUse) {
            v.setTextColor(ContextCompat.getColor(context!!, R.color.iwaiter_green))
        } else {
            v.setTextColor(ContextCompat.getColor(context!!, R.color.iwaiter_closed_red))
        }
    }

    /**
     * Disabled text uses a fixed 40% black instead of the customization colour, so the disabled
     * state looks the same under every theme.
     */
    private fun setEnableButton(isEnable: Boolean) {
        requireView().findViewById<CustomButton>(R.id.continueBtn).isEnabled = isEnable

        if (isEnable) {
            requireView().findViewById<CustomButton>(R.id.continueBtn).setTextColor(getTextColor(context, application.appCustomizationBean))
        } else {
            requireView().findViewById<CustomButton>(R.id.continueBtn).setTextColor(ContextCompat.getColor(context!!, R.color.black_40_opacity))
        }
    }

    /**
     * Shown only after a failed check; the click listener reads familyUtils.possibleToCollection
     * when it fires, not when it is set.
     */
    private fun showCollectionViews() {
        requireView().findViewById<Group>(R.id.collectionGroup).visibility = View.VISIBLE

        requireView().findViewById<View>(R.id.collectionIb).setOnClickListener { collectionClicked(familyUtils.possibleToCollection) }
    }

    /**
     * Navigate to Collection restaurant screen
     */
    private fun collectionClicked(collectionRestaurants: ArrayList<RestaurantBean>?) {
        // A null or empty collection list does nothing; otherwise application.restaurantList is
        // replaced by the collection restaurants before navigating.
        if (!collectionRestaurants.isNullOrEmpty()) {
            application.restaurantList = collectionRestaurants

            // Same rule as continueBtnPressed: one restaurant, or a screen grab, goes straight to
            // goToNextFragment(1, ...) with index 0, and several go to fragment 0.
            if (collectionRestaurants.size == 1 || Util.isScreenGrab()) {
                val restaurantBean = collectionRestaurants[0]

                goToNextFragment(1, restaurantBean)
            } else if (collectionRestaurants.size > 1) {
                mainActivity.selectFragment(0)
            }
        }
    }

    /**
     * Method open next Collection or Delivery screen
     */
    private fun goToNextFragment(fragmentId: Int, restaurantBean: RestaurantBean) {
        // The chosen restaurant is stored on the application before the fragment switch.
        application.restaurantBean = restaurantBean

        mainActivity.selectFragment(fragmentId)
    }

    /**
     * TAG also builds the analytics screen names and the debug log tag.
     */
    companion object {
        const val TAG = "DeliveryInputFragment"

        fun newInstance(): DeliveryInputFragment {
            return DeliveryInputFragment()
        }
    }
}
