/*
 * Declares the backend endpoints as Retrofit methods, each returning a Call that the caller
 * executes or enqueues to run the request. Paths are relative and mix v1 and v2 prefixes, so they
 * resolve against the base URL the Retrofit instance is built with. Most paths put the user id in
 * a path segment, and the public venue theme call is keyed by venue id instead. Methods typed
 * Call<Unit> ignore any response body, so their callers can judge the outcome only from the HTTP
 * status.
 */
package com.taldeno.venues.rest

import com.taldeno.venues.rest.request.CompleteGameRequestBody
import com.taldeno.venues.rest.request.CompleteSignUpRequestBody
import com.taldeno.venues.rest.request.LatLongBody
import com.taldeno.venues.rest.request.LoginBody
import com.taldeno.venues.rest.request.RegisterAppStateBody
import com.taldeno.venues.rest.request.RegisterDeviceBody
import com.taldeno.venues.rest.request.SendSmsUserRequestBody
import com.taldeno.venues.rest.request.VerifyPhoneNumberRequestBody
import com.taldeno.venues.rest.request.VerifySmsSignUpRequestBody
import com.taldeno.venues.rest.response.CompleteSmsSignUpResponse
import com.taldeno.venues.rest.response.GetAppAboutItemsResponse
import com.taldeno.venues.rest.response.GetGameResponse
import com.taldeno.venues.rest.response.GetGamesResponse
import com.taldeno.venues.rest.response.GetMyClubResponse
import com.taldeno.venues.rest.response.GetOffersResponse
import com.taldeno.venues.rest.response.GetPromotionsResponse
import com.taldeno.venues.rest.response.GetUserResponse
import com.taldeno.venues.rest.response.LoginResponse
import com.taldeno.venues.rest.response.NotificationResponse
import com.taldeno.venues.rest.response.RedeemPromotionResponse
import com.taldeno.venues.rest.response.SearchGeofencesResponse
import com.taldeno.venues.rest.response.SendSmsUserResponseBody
import com.taldeno.venues.rest.response.VenueConfigResponse
import com.taldeno.venues.rest.response.VenueThemeResponse
import com.taldeno.venues.rest.response.VerifyPhoneNumberResponseBody
import com.taldeno.venues.rest.response.VerifySmsSignUpResponseBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * None of these methods declares headers. Authorization and app headers such as those in
 * AuthInterceptor are applied at the OkHttp layer, when that interceptor is installed on the
 * client.
 */
interface PEService {

    //region Promotions

    @GET("v1/user/{userId}/promotions")
    fun getPromotions(@Path("userId") userId: String): Call<GetPromotionsResponse>

    /**
     * The Long id is written into the path as its decimal text. For example, 42 yields
     * v1/user/{userId}/promotions/42/redeem.
     */
    @POST("v1/user/{userId}/promotions/{promotionId}/redeem")
    fun redeemPlayerPromotion(@Path("userId") userId: String, @Path("promotionId") promotionId: Long): Call<RedeemPromotionResponse>

    //endregion

    //region Geo

    @POST("v1/geo/search-geofences")
    fun searchGeofences(@Body latLongBody: LatLongBody): Call<SearchGeofencesResponse>

    /**
     * Takes no location, yet it returns the same response type as searchGeofences, so callers can
     * parse both with one model.
     */
    @GET("v1/geo/get-geofences")
    fun getGeofences(): Call<SearchGeofencesResponse>

    /**
     * Sends the coordinates as the body and the user id in the path. Only the HTTP status reports
     * success.
     */
    @POST("v1/geo/user/{userId}/my-location")
    fun registerMyLocation(@Path("userId") userId: String, @Body latLongBody: LatLongBody): Call<Unit>

    //endregion

    //region Offers

    @GET("v2/user/{userId}/offers")
    fun getOffers(@Path("userId") userId: String): Call<GetOffersResponse>

    /**
     * Offers use the v2 prefix while promotions use v1. The id here is a player offer id, not a
     * promotion id.
     */
    @POST("v2/user/{userId}/offers/{playerOfferId}/redeem")
    fun redeemPlayerOffer(@Path("userId") userId: String, @Path("playerOfferId") playerOfferId: Long): Call<Unit>

    //endregion

    //region Attractors

    @GET("v1/user/{userId}/attractors")
    fun getMyClub(@Path("userId") userId: String): Call<GetMyClubResponse>

    //endregion

    //region Auth

    @POST("v1/auth/{userId}/login")
    fun userLogin(@Path("userId") userId: String, @Body body: LoginBody): Call<LoginResponse>

    //endregion

    //region Signup
    @POST("v1/user/signup/verify-number")
    fun signupVerifyMobileNumber(@Body bodyVerify: VerifyPhoneNumberRequestBody): Call<VerifyPhoneNumberResponseBody>

    /**
     * This step has no user id in its path. A user id is first supplied in
     * VerifySmsSignUpRequestBody and then in the signupComplete path.
     */
    @POST("v2/user/signup/user-start")
    fun signupSendSms(@Body bodySendSms: SendSmsUserRequestBody): Call<SendSmsUserResponseBody>

    @POST("v2/user/signup/verify-sms")
    fun signupVerifySms(@Body bodySendSms: VerifySmsSignUpRequestBody): Call<VerifySmsSignUpResponseBody>

    /**
     * Needs the user id in the path, with the verification id, SMS code and PIN in the body.
     */
    @POST("v2/user/{userId}/signup/mobile-complete")
    fun signupComplete(@Path("userId") userId: String, @Body body: CompleteSignUpRequestBody): Call<CompleteSmsSignUpResponse>

    //endregion

    //region user
    @POST("v1/user/{userId}/register-notifications")
    fun registerNotificationToken(@Path("userId") userId: String, @Body body: RegisterDeviceBody): Call<Unit>

    @POST("v1/user/{userId}/register-app-state")
    fun registerAppState(@Path("userId") userId: String, @Body body: RegisterAppStateBody): Call<Unit>

    /**
     * Returns the profile for the user id given in the path.
     */
    @GET("v1/user/{userId}/user-profile")
    fun getUserProfile(@Path("userId") userId: String): Call<GetUserResponse>

    @GET("v1/user/{userId}/venue-config")
    fun getVenueConfig(@Path("userId") userId: String): Call<VenueConfigResponse>

    /**
     * Shares VenueThemeResponse with getVenueTheme, but this call is keyed by user rather than by
     * public venue id.
     */
    @GET("v1/user/{userId}/venue-theme")
    fun getUserVenueTheme(@Path("userId") userId: String): Call<VenueThemeResponse>
    //endregion

    //region Games
    @GET("v2/user/{userId}/games")
    fun getGames(@Path("userId") userId: String): Call<GetGamesResponse>

    /**
     * gameId is a String here but a Long in completeGame, so a caller holding one form must
     * convert it for the other call.
     */
    @GET("v2/user/{userId}/games/{gameId}")
    fun getGame(@Path("userId") userId: String, @Path("gameId") gameId: String): Call<GetGameResponse>

    /**
     * Posts a completion body for one game, and the result carries no body.
     */
    @POST("v2/user/{userId}/games/{gameId}/complete")
    fun completeGame(@Path("userId") userId: String, @Path("gameId") gameId: Long, @Body completeGameRequestBody: CompleteGameRequestBody): Call<Unit>
    //endregion

    //region Flash Messages
    @GET("v1/user/{userId}/flash-messages-v2")
    fun getFlashMessageHistory(@Path("userId") userId: String): Call<NotificationResponse>

    /**
     * Seen and dismissed are separate POSTs with no body. Each one marks a single flash message by
     * its numeric id.
     */
    @POST("v1/user/{userId}/flash-message-seen/{flashMessageId}")
    fun setFlashMessageSeen(@Path("userId") userId: String, @Path("flashMessageId") flashMessageId: Long): Call<Unit>

    @POST("v1/user/{userId}/flash-message-dismissed/{flashMessageId}")
    fun setFlashMessageDismissed(@Path("userId") userId: String, @Path("flashMessageId") flashMessageId: Long): Call<Unit>
    //endregion

    //region Public
    @GET("v1/public/venue/{venueId}/theme")
    fun getVenueTheme(@Path("venueId") venueId: Int): Call<VenueThemeResponse>
    //endregion

    //region About
    @GET("v1/user/{userId}/app-about-items")
    fun getAppAboutItems(@Path("userId") userId: String): Call<GetAppAboutItemsResponse>
    //endregion
}
