/*
 * Declares the backend's HTTP endpoints as a Retrofit service interface, from which Retrofit
 * generates the implementation that builds each request from the annotations. Paths are resolved
 * against the Retrofit base URL, @Path values fill the matching {id} segment, @Query and @QueryMap
 * values go into the query string, and an @Body argument is serialized as the request body. Most
 * methods return RxJava Observables that send the request when subscribed and emit the converted
 * response or an error. A few return a Call, which sends nothing until the caller runs execute()
 * or enqueue(). The interface keeps no state of its own, so each method stands alone.
 */
package com.jalnetro.jalnetro.network;

import com.jalnetro.jalnetro.beans.MenuCategoryBean;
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
import com.jalnetro.jalnetro.beans.response.DeliveryPriceBean;
import com.jalnetro.jalnetro.beans.response.DeliveryZoneRadiusBean;
import com.jalnetro.jalnetro.beans.response.FamilyBean;
import com.jalnetro.jalnetro.beans.response.GeocodeBean;
import com.jalnetro.jalnetro.beans.response.GetDeliveryFamilyPriceBean;
import com.jalnetro.jalnetro.beans.response.GetDeliveryStartPriceBean;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import rx.Observable;

public interface NetworkAPI {

    /**
     * loginUser and loginV2 both yield a UserInfoBean but take different request beans, so the
     * caller picks the endpoint by the bean it builds; createUser reuses LoginV2RequestBean.
     */
    @POST("User/Login")
    Observable<UserInfoBean> loginUser(@Body LoginUserBean loginUserBean);

    @POST("User/LoginV2")
    Observable<UserInfoBean> loginV2(@Body LoginV2RequestBean request);

    @GET("User/GetUserInfo")
    Observable<UserInfoBean> getUserInfo();

    /**
     * Same path as updateUserInfo but sent as PATCH; both send a full UserBean, so only the HTTP
     * verb tells the two requests apart.
     */
    @PATCH("User/UpdateUserInfo")
    Observable<UpdateUserInfoResponse> updateReOpInData(@Body UserBean user);

    @POST("User/UpdateUserInfo")
    Observable<UpdateUserInfoResponse> updateUserInfo(@Body UserBean user);

    @POST("User/CreateGuestUser")
    Observable<UserInfoBean> createGuestUser(@Body GuestUserBean guestUser);

    /**
     * Retrofit leaves out a query parameter whose value is null, so a null zipCode drops that key,
     * while the primitive restaurantId is always sent.
     */
    @GET("Restaurant/CheckZipCode")
    Observable<CheckZipCodeBean> getCheckZipCode(@Query("zipCode") String zipCode, @Query("restaurantId") long restaurantId);

    @GET("Family/GetReorderRestaurantIds")
    Observable<ArrayList<ReorederBean>> getReorder(@Query("familyId") long familyId);

    /**
     * The id argument replaces {id} in the path, and includeDiscount is sent in the query as true
     * or false.
     */
    @GET("Restaurant/GetMenu/{id}")
    Observable<ArrayList<MenuCategoryBean>> getRestaurantMenu(@Path("id") long id, @Query("includeDiscount") boolean includeDiscount);

    /**
     * The path id is a String here, and Retrofit URL-encodes it before putting it into the path.
     */
    @GET("Restaurant/GetFamilyById/{id}")
    Observable<FamilyBean> getRestaurantsById(@Path("id") String id);

    @POST("Order/CreateOrderAndPayBill_Vzero")
    Observable<CreateOrderBean> createOrderAndPayBill(@Body NewOrderBean newOrderBean);

    @GET("User/GetBraintreeClientToken/{id}")
    Observable<BraintreeClientToken> getBraintreeClientToken(@Path("id") int id);

    @GET("Order/GetOrdersHistory/{id}")
    Observable<ArrayList<Order>> getUserOrders(@Path("id") long id);

    @GET("Restaurant/GetSpecialOffersByRestaurantId/{id}")
    Observable<ArrayList<SpecialOffer>> getSpecialOffers(@Path("id") int id);

    @GET("AppCustomization/GetCustomizations")
    Observable<AppCustomizationBean> getAppCustomatization(@Query("familyId") String familyId);

    /**
     * Every entry of the map becomes one query parameter, so the version check sends whatever keys
     * the caller puts in.
     */
    @GET("User/CheckVersion")
    Observable<NeedUpdateBean> checkUpdate(@QueryMap Map<String, String> query);

    @GET("Family/Geocode")
    Observable<GeocodeBean> getGeocodeDataByPlaceId(@Query("placeId") String placeId);

    /**
     * With a Void type the response body is not converted, so subscribers learn only whether the
     * call succeeded or failed.
     */
    @POST("Notification/RegisterDevice")
    Observable<Void> sendDeviceToken(@Body RegisterDeviceTokenBean sendDeviceTokenBean);

    /**
     * Sends no body and shares its response type with deleteAccount.
     */
    @POST("User/RequestAccountDeletionPassword")
    Observable<RequestAccountDeletionPassResponseBean> requestAccountDeletionPassword();

    @POST("User/DeleteAccount")
    Observable<RequestAccountDeletionPassResponseBean> deleteAccount(@Body  DeleteAccountRequestBean passwordBean);

    /**
     * A POST whose inputs travel only in the query string, with no request body.
     */
    @POST("User/IsEmailRegistered")
    Observable<AlreadyRegisteredBean> isEmailExist
            (@Query("familyId") String familyId, @Query("email") String email);

    @POST("User/CreateUser")
    Observable<UserInfoBean> createUser(@Body LoginV2RequestBean request);

    /**
     * Returns the raw OkHttp ResponseBody, which the subscriber has to close after reading so the
     * connection is released.
     */
    @POST("User/RequestPasswordReset")
    Observable<ResponseBody> requestResetPassword(@Body RequestPasswordResetBean request);

    @POST("User/VerifyPasswordReset")
    Observable<VerifyPasswordResetResponseBean> verifyResetPassword(@Body VerifyPasswordResetRequestBean request);

    /**
     * The map is sent as the request body, so its keys decide the fields the server receives.
     */
    @POST("User/UpdateCreditCard_Vzero")
    Observable<CreditCardBean> updateCreditCard(@Body Map<String, String> tokenValue);

    @GET("User/GetCreditCard")
    Observable<CreditCardBean> getCreditCard();

    /**
     * Declared with HashMap here, while other query-map methods accept any Map, so callers must
     * pass a HashMap.
     */
    @GET("Family/GetDeliveryZipCodes")
    Observable<ArrayList<String>> getFamilyDeliveryPostcodes(@QueryMap HashMap<String, String> query);

    @GET("Restaurant/GetDeliveryZipCodes")
    Observable<ArrayList<DeliveryPriceBean>> getZipCodesByRestId(@QueryMap Map<String, String> query);

    @GET("Restaurant/GetDeliveryPrice")
    Observable<DeliveryZoneRadiusBean> getZoneBaseDelivery(@QueryMap HashMap<String, String> query);

    /**
     * A POST with the code and restaurant in the query and no body, answered with a
     * PromoCodeResponse rather than a PromoCode.
     */
    @POST("PromoCode/Check")
    Observable<PromoCodeResponse> checkPromoCode(@Query("code") String code, @Query("restaurantId") long restaurantId);

    @POST("Order/CalculatePaymentFees")
    Observable<ArrayList<PaymentMethod>> calculatePaymentFees(@Body NewOrderInfo newOrderInfo);

    /**
     * Same endpoint as getZipCodesByCountry; this variant returns a Call, so it can run
     * synchronously with execute() or asynchronously with enqueue().
     */
    @GET("Restaurant/GetZipCodes")
    Call<ArrayList<String>> getZipCodes(@QueryMap Map<String, String> query);

    @GET("Restaurant/GetZipCodes")
    Observable<ArrayList<String>> getZipCodesByCountry(@QueryMap Map<String, String> query);

    @POST("User/DeleteCreditCard")
    Observable<RemoveCreditCardBean> removeCreditCard();

    @GET("Restaurant/GetDeliveryInfo/{id}")
    Observable<RestaurantDeliveryInfoBean> getDeliveryInfo
            (@Path("id") long id);

    @GET("Family/GetDeliveryPrices")
    Observable<ArrayList<GetDeliveryFamilyPriceBean>> getDeliveryFamilyPrices
            (@QueryMap HashMap<String, String> query);

    @GET("Family/GetDeliveryStartPrice")
    Observable<GetDeliveryStartPriceBean> getDeliveryStartPrice
            (@Query("familyId")  String familyId );

    /**
     * Returns a Call, so the request goes out only when the caller invokes execute() or enqueue()
     * on it.
     */
    @POST("User/UpdateBundleId")
    Call<String> updateBundle
            (@Body Map<String, String> bundleID);

    /**
     * Same autocomplete endpoint and parameters as getAddressesObservable; only the return type
     * differs, a Call here and an Observable there.
     */
    @GET("Family/AddressAutocomplete")
    Call<ArrayList<UserAddressesBean>> getAddresses
            (@Query("familyId")String familyId, @Query("term") String address);

    @GET("Family/AddressAutocomplete")
    Observable<ArrayList<UserAddressesBean>> getAddressesObservable(
            @Query("familyId") String familyId,
            @Query("term") String address);

    /**
     * The favourites come back grouped as menu categories, the same shape getRestaurantMenu
     * returns.
     */
    @GET("User/GetFavoriteMenuItems")
    Observable<ArrayList<MenuCategoryBean>> getFavoritesItems
            (@Query("restaurantId") long restaurantId);

    /**
     * externalLogin and externalCreateUser send the same ExternalLoginRequestBean and differ only
     * in the path they post to.
     */
    @POST("User/ExternalLogin")
    Observable<UserInfoBean> externalLogin(@Body ExternalLoginRequestBean request);

    @POST("User/ExternalCreateUser")
    Observable<UserInfoBean> externalCreateUser(@Body ExternalLoginRequestBean request);
}
