/*
 * Retrofit turns each method into one HTTP request relative to the base URL chosen in ApiFactory,
 * and nothing is sent until the returned Call is executed or enqueued. login, facebook_login,
 * register, forgot_password, relationship_intents and upload_images carry no header; the rest take
 * the token as a plain parameter and pass it through as given. Replies come either wrapped in
 * ResponseModel with a typed payload, or as a bare CommanResponse or SearchPojo.
 */
package com.solnelio.api;

import com.solnelio.models.CommanResponse;
import com.solnelio.models.RegistrationModel;
import com.solnelio.models.ResponseModel;
import com.solnelio.models.StaticPageModel;
import com.solnelio.models.auth.AuthenticationModel;
import com.solnelio.models.auth.ImageUploadModel;
import com.solnelio.models.home.HomeUserModel;
import com.solnelio.models.profile.MyConnectionModel;
import com.solnelio.models.profile.ProfileModel;
import com.solnelio.models.search.QbModel;
import com.solnelio.models.search.SearchPojo;
import com.solnelio.models.subscription.SubscriptionDetailPojo;
import com.solnelio.models.subscription.SubscriptionHistoryModel;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The app's REST backend. The access token of the logged-in user goes in the Authorization
 * header; maps go as JSON bodies.
 */
public interface SwypeApi {

    /**
     * login, facebook_login and register all post the same RegistrationModel body type. With
     * Gson's default settings, fields left null are omitted from the JSON.
     */
    @POST("login")
    Call<ResponseModel<AuthenticationModel>> login(@Body RegistrationModel body);

    @POST("facebook_login")
    Call<ResponseModel<AuthenticationModel>> facebookLogin(@Body RegistrationModel body);

    @POST("register")
    Call<ResponseModel<AuthenticationModel>> register(@Body RegistrationModel body);

    /**
     * Form-encoded, so the email goes into the body as a form field rather than as JSON.
     */
    @FormUrlEncoded
    @POST("forgot_password")
    Call<ResponseModel<AuthenticationModel>> forgotPassword(@Field("email") String email);

    @GET("relationship_intents")
    Call<ResponseModel<List<StaticPageModel>>> getRelationshipIntents();

    /**
     * No Authorization header here, unlike the other calls made after login; the user is named by
     * user_id inside the body.
     */
    @POST("upload_images")
    Call<ResponseModel<CommanResponse>> uploadImages(@Body ImageUploadModel body);

    @POST("home_users")
    Call<ResponseModel<List<HomeUserModel>>> getHomeUsers(@Header("Authorization") String token, @Body Map<String, Object> params);

    /**
     * Returns a bare CommanResponse not wrapped in ResponseModel, as do the other action endpoints
     * below.
     */
    @POST("like")
    Call<CommanResponse> likeUser(@Header("Authorization") String token, @Body Map<String, Object> params);

    /**
     * The body comes first and the token second here, the reverse of the neighbouring methods, so
     * callers must pass arguments in this order.
     */
    @POST("profile")
    Call<ResponseModel<ProfileModel>> getProfile(@Body Map<String, Object> params, @Header("Authorization") String token);

    @POST("update_profile")
    Call<ResponseModel<ProfileModel>> updateProfile(@Header("Authorization") String token, @Body Map<String, Object> params);

    @POST("report")
    Call<CommanResponse> reportUser(@Header("Authorization") String token, @Body Map<String, Object> params);

    @POST("unmatch")
    Call<CommanResponse> unmatchUser(@Header("Authorization") String token, @Body Map<String, Object> params);

    /**
     * A GET with user_id in the query string, which Retrofit URL-encodes.
     */
    @GET("available_messages")
    Call<CommanResponse> getAvailableMessages(@Query("user_id") String userId, @Header("Authorization") String token);

    /**
     * Sends user_id as a form field alongside the header, with no JSON body.
     */
    @FormUrlEncoded
    @POST("first_message")
    Call<CommanResponse> sendFirstMessageNotification(@Field("user_id") String userId, @Header("Authorization") String token);

    @GET("qb_users")
    Call<ResponseModel<List<QbModel>>> getQbUsers(@Header("Authorization") String token, @Query("user_id") String userId);

    /**
     * The reply is parsed straight into SearchPojo rather than through ResponseModel.
     */
    @POST("search")
    Call<SearchPojo> searchUsers(@Header("Authorization") String token, @Body Map<String, Object> params);

    @POST("connections")
    Call<ResponseModel<List<MyConnectionModel>>> getMyConnections(@Header("Authorization") String token, @Body Map<String, Object> params);

    @POST("change_password")
    Call<CommanResponse> changePassword(@Header("Authorization") String token, @Body Map<String, Object> params);

    @POST("contact_us")
    Call<CommanResponse> contactUs(@Header("Authorization") String token, @Body Map<String, Object> params);

    /**
     * The only call with a token that has neither a body nor a query parameter.
     */
    @GET("subscription_plans")
    Call<SubscriptionDetailPojo> getSubscriptionDetails(@Header("Authorization") String token);

    @POST("purchase_likes")
    Call<CommanResponse> purchaseLikes(@Header("Authorization") String token, @Body Map<String, Object> params);

    @POST("purchase_superlikes")
    Call<CommanResponse> purchaseSuperlikes(@Header("Authorization") String token, @Body Map<String, Object> params);

    @POST("purchase_messages")
    Call<CommanResponse> purchaseMessages(@Header("Authorization") String token, @Body Map<String, Object> params);

    @POST("purchase_bundle")
    Call<CommanResponse> purchaseBundle(@Header("Authorization") String token, @Body Map<String, Object> params);

    @POST("subscription_history")
    Call<ResponseModel<List<SubscriptionHistoryModel>>> getSubscriptionHistory(@Header("Authorization") String token, @Body Map<String, Object> params);
}
