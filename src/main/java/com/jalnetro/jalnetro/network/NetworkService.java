package com.jalnetro.jalnetro.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.jalnetro.jalnetro.BuildConfig;
import com.jalnetro.jalnetro.beans.MenuAddonBean;
import com.jalnetro.jalnetro.beans.MenuCategoryBean;
import com.jalnetro.jalnetro.beans.MenuItemBean;
import com.jalnetro.jalnetro.beans.NewOrderBean;
import com.jalnetro.jalnetro.beans.UserInfoBean;
import com.jalnetro.jalnetro.beans.requests.DeleteAccountRequestBean;
import com.jalnetro.jalnetro.beans.requests.ExternalLoginRequestBean;
import com.jalnetro.jalnetro.beans.requests.GuestUserBean;
import com.jalnetro.jalnetro.beans.requests.LoginUserBean;
import com.jalnetro.jalnetro.beans.requests.LoginV2RequestBean;
import com.jalnetro.jalnetro.beans.requests.RegisterDeviceTokenBean;
import com.jalnetro.jalnetro.beans.requests.RequestPasswordResetBean;
import com.jalnetro.jalnetro.beans.requests.UserBean;
import com.jalnetro.jalnetro.beans.requests.VerifyPasswordResetRequestBean;
import com.jalnetro.jalnetro.beans.response.AlreadyRegisteredBean;
import com.jalnetro.jalnetro.beans.response.AppCustomizationBean;
import com.jalnetro.jalnetro.beans.response.CheckZipCodeBean;
import com.jalnetro.jalnetro.beans.response.CreateOrderBean;
import com.jalnetro.jalnetro.beans.response.CreditCardBean;
import com.jalnetro.jalnetro.beans.response.DeliveryZoneRadiusBean;
import com.jalnetro.jalnetro.beans.response.FamilyBean;
import com.jalnetro.jalnetro.beans.response.GeocodeBean;
import com.jalnetro.jalnetro.beans.response.GetDeliveryFamilyPriceBean;
import com.jalnetro.jalnetro.beans.response.NeedUpdateBean;
import com.jalnetro.jalnetro.beans.response.RemoveCreditCardBean;
import com.jalnetro.jalnetro.beans.response.ReorederBean;
import com.jalnetro.jalnetro.beans.response.RequestAccountDeletionPassResponseBean;
import com.jalnetro.jalnetro.beans.response.RestaurantDeliveryInfoBean;
import com.jalnetro.jalnetro.beans.response.UpdateUserInfoResponse;
import com.jalnetro.jalnetro.beans.response.UserAddressesBean;
import com.jalnetro.jalnetro.beans.response.VerifyPasswordResetResponseBean;
import com.jalnetro.jalnetro.models.BraintreeClientToken;
import com.jalnetro.jalnetro.models.NewOrderInfo;
import com.jalnetro.jalnetro.models.Order;
import com.jalnetro.jalnetro.models.PaymentMethod;
import com.jalnetro.jalnetro.models.PromoCodeResponse;
import com.jalnetro.jalnetro.models.SpecialOffer;
import com.jalnetro.jalnetro.other.IWaiterApplication;
import com.jalnetro.jalnetro.other.ProfileUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * The app's single entry to the ordering back end: a Retrofit client over NetworkAPI. Calls run on
 * the io scheduler unless the caller picks another, and every request carries the logged-in
 * user's token as "Authorization: Bearer <token>".
 * <p>
 * The base URL is BuildConfig.ServerStartPoint unless the system property "jalnetro.server" names
 * another one (the local back-end replacement for runs and tests); it is read on every
 * getInstance, so a changed setting takes effect on the next call.
 */
public class NetworkService {

    /**
     * Default base URL. Retrofit rejects a base URL that does not end in "/", and this applies to
     * the system property value too.
     */
    public static final String SERVER_START_POINT = BuildConfig.ServerStartPoint;
    private static final String SERVER_PROPERTY = "jalnetro.server";

    /**
     * A changed base URL replaces this instance. Callers that still hold the old one keep talking
     * to the old server.
     */
    private static NetworkService sInstance;
    /**
     * Held as the application context where there is one, so the singleton does not keep an
     * activity alive.
     */
    private static Context sContext;

    private final String mBaseUrl;
    private final NetworkAPI mApi;

    /**
     * Callers may pass null (a detached fragment's context); the last context given, else the
     * application instance, supplies the token.
     */
    public static synchronized NetworkService getInstance(Context context) {
        // A null context keeps the previous sContext rather than clearing it.
        if (context != null) {
            sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        String baseUrl = System.getProperty(SERVER_PROPERTY, SERVER_START_POINT);
        // The service is rebuilt only when the URL string differs. An equal URL reuses the client,
        // the Gson and the API proxy.
        if (sInstance == null || !sInstance.mBaseUrl.equals(baseUrl)) {
            sInstance = new NetworkService(baseUrl);
        }
        return sInstance;
    }

    private NetworkService(String baseUrl) {
        mBaseUrl = baseUrl;
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    Request.Builder request = chain.request().newBuilder();
                    // The token is read on every request, so a login or logout takes effect
                    // without rebuilding the service.
                    String token = getToken();
                    // An empty token (a guest, or no context yet) sends the request with no
                    // Authorization header.
                    if (!token.isEmpty()) {
                        request.header("Authorization", "Bearer " + token);
                    }
                    return chain.proceed(request.build());
                })
                .build();
        // Plain Gson: the beans mark only some fields with @Expose, so filtering on it would drop
        // the token, the profile and the opening hours.
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(ADDON_PARENT_FIX).create();
        // Retrofit uses the first converter that accepts a type. Gson accepts every type, so
        // putting it first would also parse String answers as JSON. The callback executor only
        // applies to methods returning Call (updateBundle, getZipCodes, getAddressesSearch).
        // Observables are delivered on whatever scheduler the caller observes on.
        mApi = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                // Call callbacks on the main thread, as Retrofit gives them on a device; on the JVM
                // host it would call them on OkHttp's thread.
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                // Scalars first, for the plain-text answer of updateBundle; everything else is JSON.
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()))
                .build()
                .create(NetworkAPI.class);
    }

    private static String getToken() {
        // When there is no context at all, the result is "", and requests go out without a token.
        Context context = sContext != null ? sContext : IWaiterApplication.getInstance();
        return context == null ? "" : ProfileUtils.getProfileIWaiterToken(context);
    }

    /**
     * Gson builds MenuAddonBean.MenuAddonItem, an inner class, without its outer bean, so its
     * price and select-one getters would throw. Each parsed group is replaced by a copy, whose
     * items are created inside the copy and so belong to it.
     */
    private static final TypeAdapterFactory ADDON_PARENT_FIX = new TypeAdapterFactory() {
        @SuppressWarnings("unchecked")
        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            // Returning null lets Gson pick its usual adapter for every other type.
            if (type.getRawType() != MenuAddonBean.class) {
                return null;
            }
            // getDelegateAdapter skips this factory, so the delegate parses the bean normally
            // instead of recursing back here.
            final TypeAdapter<MenuAddonBean> delegate = gson.getDelegateAdapter(this, TypeToken.get(MenuAddonBean.class));
            return (TypeAdapter<T>) new TypeAdapter<MenuAddonBean>() {
                @Override
                public void write(JsonWriter out, MenuAddonBean value) throws IOException {
                    // Written unchanged. Only reading needs the copy.
                    delegate.write(out, value);
                }

                @Override
                public MenuAddonBean read(JsonReader in) throws IOException {
                    MenuAddonBean parsed = delegate.read(in);
                    // A JSON null stays null instead of becoming an empty group.
                    if (parsed == null) {
                        return null;
                    }
                    // The copy constructor builds new items inside the group. The parsed bean is
                    // discarded.
                    MenuAddonBean group = new MenuAddonBean(parsed);
                    // Gson allocates the items without running their initialisers, so their price
                    // position would be 0 (the first price level) instead of -1 (none).
                    for (MenuAddonBean.MenuAddonItem item : group.getMenuAddonItems()) {
                        item.setPricePosition(-1);
                    }
                    return group;
                }
            };
        }
    };

    /**
     * Retrofit throws on a null value in a query map, so absent values are left out.
     */
    private static HashMap<String, String> query(String... keysAndValues) {
        HashMap<String, String> query = new HashMap<>();
        // Arguments alternate key and value. ("zipCode", null, "countryId", "44") gives only
        // countryId=44.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            if (keysAndValues[i + 1] != null) {
                query.put(keysAndValues[i], keysAndValues[i + 1]);
            }
        }
        return query;
    }

    /**
     * The result is a new map, so the caller's map keeps its null entries.
     */
    private static HashMap<String, String> query(Map<String, String> map) {
        HashMap<String, String> query = new HashMap<>();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (entry.getValue() != null) {
                query.put(entry.getKey(), entry.getValue());
            }
        }
        return query;
    }

    // Accounts ///////////////////////////////////////////////////////////////////////////////////

    public Observable<UserInfoBean> loginUser(LoginUserBean loginUserBean) {
        return mApi.loginUser(loginUserBean);
    }

    public Observable<UserInfoBean> loginV2(LoginV2RequestBean request) {
        return mApi.loginV2(request);
    }

    public Observable<UserInfoBean> createUser(LoginV2RequestBean request) {
        return mApi.createUser(request);
    }

    public Observable<UserInfoBean> createGuestUser(GuestUserBean guestUser) {
        return mApi.createGuestUser(guestUser);
    }

    public Observable<UserInfoBean> externalLogin(ExternalLoginRequestBean request) {
        return mApi.externalLogin(request);
    }

    public Observable<UserInfoBean> externalCreateUser(ExternalLoginRequestBean request) {
        return mApi.externalCreateUser(request);
    }

    public Observable<AlreadyRegisteredBean> isEmailExist(String familyId, String email) {
        return mApi.isEmailExist(familyId, email);
    }

    public Observable<UserInfoBean> getUserInfo() {
        return mApi.getUserInfo();
    }

    public Observable<UpdateUserInfoResponse> updateUserInfo(UserBean user) {
        return mApi.updateUserInfo(user);
    }

    public Observable<UpdateUserInfoResponse> updateReOpInData(UserBean user) {
        return mApi.updateReOpInData(user);
    }

    /**
     * The body is not needed, so it is closed at once to free the connection.
     */
    public Observable<ResponseBody> requestPasswordReset(RequestPasswordResetBean request) {
        // Subscribers get an already closed body and must not read it.
        return mApi.requestResetPassword(request).doOnNext(ResponseBody::close);
    }

    public Observable<VerifyPasswordResetResponseBean> verifyPasswordReset(VerifyPasswordResetRequestBean request) {
        return mApi.verifyResetPassword(request);
    }

    public Observable<RequestAccountDeletionPassResponseBean> requestDeletionPassword() {
        return mApi.requestAccountDeletionPassword();
    }

    public Observable<RequestAccountDeletionPassResponseBean> deleteAccount(String password) {
        return mApi.deleteAccount(new DeleteAccountRequestBean(password));
    }

    public Observable<Void> sendDeviceToken(int familyId, String token) {
        return mApi.sendDeviceToken(new RegisterDeviceTokenBean(familyId, token));
    }

    public Call<String> updateBundle(Map<String, String> bundleId) {
        // A String answer goes through the scalars converter. The caller runs the Call, and
        // enqueue callbacks arrive on the main thread.
        return mApi.updateBundle(bundleId);
    }

    public Observable<NeedUpdateBean> checkUpdate(Map<String, String> query) {
        // Null values in the caller's map are left out of the query.
        return mApi.checkUpdate(query(query));
    }

    public Observable<AppCustomizationBean> getAppCustomatization(String familyId) {
        return mApi.getAppCustomatization(familyId);
    }

    // Family, restaurants and menus //////////////////////////////////////////////////////////////

    public Observable<FamilyBean> getRestaurantsById(String familyId) {
        return mApi.getRestaurantsById(familyId);
    }

    public Observable<ArrayList<ReorederBean>> getReorder(long familyId) {
        return mApi.getReorder(familyId);
    }

    /**
     * The menu with the categories' discounts applied.
     */
    public Observable<ArrayList<MenuCategoryBean>> getRestaurantMenu(long restaurantId) {
        return mApi.getRestaurantMenu(restaurantId, true);
    }

    /**
     * Each favourite comes with the addons once chosen for it; they become its ordered addons,
     * which MyFavouritesListAdapter reads back with getFirstAddons.
     */
    public Observable<ArrayList<MenuCategoryBean>> getFavoritesItems(long restaurantId) {
        // Runs before delivery, on the thread the answer arrives on, and changes the parsed items
        // in place.
        return mApi.getFavoritesItems(restaurantId).map(categories -> {
            for (MenuCategoryBean category : categories) {
                for (MenuItemBean item : category.getMenuItems()) {
                    // Each favourite is counted as one unit carrying all of its returned addons.
                    item.addItemWithAddon(1, item.getAllAddonItems());
                }
            }
            return categories;
        });
    }

    public Observable<ArrayList<SpecialOffer>> getSpecialOffers(int restaurantId) {
        return mApi.getSpecialOffers(restaurantId);
    }

    public Observable<RestaurantDeliveryInfoBean> getDeliveryInfo(long restaurantId) {
        return mApi.getDeliveryInfo(restaurantId);
    }

    // Delivery areas and addresses ///////////////////////////////////////////////////////////////

    public Call<ArrayList<String>> getZipCodes(String postCode, String countryId) {
        // A null postCode or countryId leaves that key out of the URL.
        return mApi.getZipCodes(query("zipCode", postCode, "countryId", countryId));
    }

    public Observable<ArrayList<String>> getFamilyDeliveryPostcodes(String zipCode, String familyId) {
        return mApi.getFamilyDeliveryPostcodes(query("zipCode", zipCode, "familyId", familyId));
    }

    public Observable<CheckZipCodeBean> getCheckZipCode(String zipCode, long restaurantId) {
        return mApi.getCheckZipCode(zipCode, restaurantId);
    }

    public Observable<DeliveryZoneRadiusBean> getZoneBaseDelivery(HashMap<String, String> query) {
        return mApi.getZoneBaseDelivery(query(query));
    }

    /**
     * Postcode mode passes lat and lng "0" with a zip code; address mode passes coordinates and a
     * null zip code.
     */
    public Observable<ArrayList<GetDeliveryFamilyPriceBean>> getDeliveryFamilyPrice(String familyId, String lat, String lng, String zipCode) {
        // In address mode the null zipCode is dropped, so only familyId, lat and lng are sent.
        return mApi.getDeliveryFamilyPrices(query("familyId", familyId, "lat", lat, "lng", lng, "zipCode", zipCode));
    }

    public Call<ArrayList<UserAddressesBean>> getAddressesSearch(String familyId, String address) {
        return mApi.getAddresses(familyId, address);
    }

    public Observable<ArrayList<UserAddressesBean>> getAddressesSearchObservable(String familyId, String address) {
        return mApi.getAddressesObservable(familyId, address);
    }

    public Observable<GeocodeBean> getGeocodeDataByPlaceId(String placeId) {
        return mApi.getGeocodeDataByPlaceId(placeId);
    }

    // Payments, cards, promotions and orders /////////////////////////////////////////////////////

    public Observable<BraintreeClientToken> getBraintreeClientToken(int restaurantId) {
        return mApi.getBraintreeClientToken(restaurantId);
    }

    public Observable<CreditCardBean> getCreditCard() {
        return mApi.getCreditCard();
    }

    public Observable<CreditCardBean> updateCreditCard(Map<String, String> card) {
        return mApi.updateCreditCard(card);
    }

    public Observable<RemoveCreditCardBean> removeCreditCard() {
        return mApi.removeCreditCard();
    }

    public Observable<PromoCodeResponse> checkPromoCode(String code, long restaurantId) {
        return mApi.checkPromoCode(code, restaurantId);
    }

    public Observable<ArrayList<PaymentMethod>> calculatePaymentFees(NewOrderInfo newOrderInfo) {
        return mApi.calculatePaymentFees(newOrderInfo);
    }

    public Observable<CreateOrderBean> createOrder(NewOrderBean newOrderBean) {
        return mApi.createOrderAndPayBill(newOrderBean);
    }

    public Observable<ArrayList<Order>> getUserOrders(long id) {
        return mApi.getUserOrders(id);
    }
}
