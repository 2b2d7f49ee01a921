/*
 * Declares the backend endpoints as a Retrofit interface. Paths resolve against the base URL of
 * whichever ApiClient Retrofit created the service. Suspend functions return ApiResult with
 * ErrorInfo through the call adapter factory registered there. The others return a Call that the
 * caller must enqueue or execute, and several endpoints exist in both forms. Kotlin default
 * arguments such as deviceId, model and osversion are computed from ApplicationLevel at each call,
 * and null @Query values are left out of the URL.
 */
package app.network2

import app.auth.GenericResponse
import app.auth.ResetPasswordResponse
import app.auth.VerifyOtpResponse
import app.livesessions.LiveSessionQuery
import app.search.SearchResponse
import app.util.Utility
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.entities.MembershipCourseResponse
import com.galridex.reader.entities.MembershipModel
import com.galridex.reader.models.ContinueWatchingResponse
import com.galridex.reader.models.HomeFeedResponse
import com.galridex.reader.models.IPInfo
import com.galridex.reader.models.LiveSessionModel
import com.galridex.reader.models.LiveSessionsListResponse
import com.galridex.reader.models.SubFilterResponse
import com.galridex.reader.models.ZoomMeetingResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface ApiService {

  /**
   * Only non-null arguments reach the query string. With group and id_token set, the URL carries
   * those two plus app, deviceId, model and osversion.
   */
  @POST("login")
  suspend fun socialLogin(
      @Query("group") group:String? = null,
      @Query("id_token") id_token: String? = null,
      @Query("auth_code") auth_code: String? = null,
      @Query("userID") userID: String? = null,
      @Query("accessToken") accessToken: String? = null,
      @Query("app") app:String = "android",
      @Query("deviceId") deviceId:String = Utility.getDeviceId(ApplicationLevel.getInstance()),
      @Query("model") model:String = ApplicationLevel.getInstance().deviceName ,
      @Query("osversion") osversion:String = ApplicationLevel.getInstance().deviceIdentifier
  ): ApiResult<String, ErrorInfo>

  /**
   * Same endpoint as socialLogin, sending phone or email in place of provider tokens.
   */
  @POST("login")
  suspend fun loginPhone(
      @Query("group") group:String? = null,
      @Query("phone") phone: String? = null,
      @Query("email") email: String? = null,
      @Query("app") app:String = "android",
      @Query("deviceId") deviceId:String = Utility.getDeviceId(ApplicationLevel.getInstance()),
      @Query("model") model:String = ApplicationLevel.getInstance().deviceName ,
      @Query("osversion") osversion:String = ApplicationLevel.getInstance().deviceIdentifier
  ): ApiResult<String, ErrorInfo>

  @FormUrlEncoded
  @POST("login")
  suspend fun login(
      @Query("email") email:String? = null,
      @Field("password") password :String ? = null,
      @Query("app") app:String = "android",
      @Query("deviceId") deviceId:String = Utility.getDeviceId(ApplicationLevel.getInstance()),
      @Query("model") model:String = ApplicationLevel.getInstance().deviceName ,
      @Query("osversion") osversion:String = ApplicationLevel.getInstance().deviceIdentifier
  ):ApiResult<String, ErrorInfo>


  /**
   * The body of a Call<Void> response is discarded, so only the status is observable.
   */
  @POST("users/becomeAffiliate")
  fun becomeAffiliate(): Call<Void>

  @POST("users/emailVerify/verifyCode")
  suspend fun verifyEmailCode(@Query("code") code: String): ApiResult<GenericResponse, ErrorInfo>

  /**
   * The second argument fills userData, not a user id. updateProfileAsync below hits the same
   * endpoint as a suspend call.
   */
  @POST("users/{user_id}/profile")
  fun updateProfile(@Path("user_id") userId: String, @Query("userData") userId2: String): Call<Void>

  @POST("users/{user_id}/profile")
  suspend fun updateProfileAsync(@Path("user_id") userId: String, @Query("userData") userId2: String): ApiResult<Void, ErrorInfo>


  /**
   * clientIP is the only argument without a default, so every caller must pass it.
   */
  @POST("users/sendEmailOtp")
  suspend fun signUpWithEmailOtp(
      @Query("email") email:String? = null,
      @Query("type") type:String? = null,
      @Query("name") name:String? = null,
      @Query("clientIP") clientIP:String,
      @Query("userData") userData:String? = null,
      @Query("app") app:String = "android",
      @Query("deviceId") deviceId:String = Utility.getDeviceId(ApplicationLevel.getInstance()),
      @Query("model") model:String = ApplicationLevel.getInstance().deviceName ,
      @Query("osversion") osversion:String = ApplicationLevel.getInstance().deviceIdentifier
  ):ApiResult<String, ErrorInfo>

  @POST("users/verifyEmailOtp")
  suspend fun verifyEmailOtp(
      @Query("email") email : String,
      @Query("code") code: String
  ): ApiResult<VerifyOtpResponse, ErrorInfo>

  @POST("signup/mobile/sendotp")
  suspend fun sendSignupOtp(
      @Query("phone") phoneNumber : String,
      @Query("token") token : String): ApiResult<GenericResponse, ErrorInfo>

  @POST("webhook/login/otp/validate")
  suspend fun validateLoginOtp(
      @Query("phone") phone: String,
      @Query("token") token: String,
      @Query("otp") otp: String
  ):ApiResult<GenericResponse, ErrorInfo>

  @POST("users/emailVerify/sendEmail")
  suspend fun sendVerificationEmail(@Query("email") email: String): ApiResult<GenericResponse, ErrorInfo>

  /**
   * A null resend drops the parameter, while true or false is sent as its string form.
   */
  @GET("webhook/user/validate/send/otp")
  suspend fun sendPhoneOtp(
      @Query("phone") phone: String,
      @Query("token") token : String,
      @Query("resend") resend: Boolean?): ApiResult<GenericResponse, ErrorInfo>

  /**
   * With ScalarsConverterFactory ahead of Gson, Call<String> yields the raw response text for the
   * caller to parse.
   */
  @POST("bs/users/addLiveSession")
  fun addLiveSession(@Query("liveSessionId") liveSessionId: String?, @Query("registrationMode") registrationMode: String?): Call<String>


  @POST("users/resetPassword/v2")
  suspend fun resetPassword(@Query("email") email: String): ApiResult<ResetPasswordResponse, ErrorInfo>

  @GET("membership/checkout/v1/get")
  fun getMembershipCheckout(@Query("membershipId") membershipId: String): Call<String>

  @POST("livesession/get/all")
  fun getLiveSessions(@Body liveSessionQuery: LiveSessionQuery): Call<LiveSessionsListResponse>

  /**
   * page goes in the URL, while Gson serializes the LiveSessionQuery body to JSON.
   */
  @POST("livesession/get/all")
  fun getLiveSessionsPage(@Query("page") page: String, @Body liveSessionQuery: LiveSessionQuery): Call<LiveSessionsListResponse>

  @POST("courses/{courseId}/review/add")
  fun addCourseReview(
      @Path("courseId") courseId: String,
      @Query("rating") rating: String,
      @Query("text") review: String
  ): Call<String>

  /**
   * Each map entry becomes one query parameter. Retrofit rejects null keys or values at call time.
   */
  @GET("courses/description/{courseId}")
  fun getCourseDescription(
      @Path("courseId") courseId: String,
      @QueryMap parameters: Map<String, String>): Call<String>

  @GET("livesession/get/{id}")
  suspend fun getLiveSession(@Path("id") id: String?): ApiResult<LiveSessionModel, ErrorInfo>

  /**
   * Same path as getLiveSession under the public/ prefix.
   */
  @GET("public/livesession/get/{id}")
  suspend fun getPublicLiveSession(@Path("id") id: String?): ApiResult<LiveSessionModel, ErrorInfo>

  @GET("livesession/{id}/join")
  fun joinLiveSession(@Path("id") id: String?): Call<ZoomMeetingResponse>

  @POST("public/livesession/get/all")
  fun getPublicLiveSessions(@Body liveSessionQuery: LiveSessionQuery): Call<LiveSessionsListResponse>

  // to get course ratings
  @GET("courses/{courseId}/description/reviews/get")
  fun getCourseReviews(
      @Path("courseId") courseId: String,
      @Query("limit") limit: String,
      @Query("skip") skip: String): Call<String>

  /**
   * Gson parses the body into a JsonArray, so a response whose top level is an object fails
   * conversion.
   */
  @GET("bs/organizations/{org_id}/categories/level/v2")
  fun getCategories(@Path("org_id") organisationId: String,
                    @QueryMap parameters: Map<String, String>): Call<com.google.gson.JsonArray>

  @GET("bs/organizations/{org_id}/subFilters/v3")
  fun getSubFilters(@Path("org_id") organisationId: String,
                    @QueryMap parameters: Map<String, String>): Call<SubFilterResponse>

  @GET("new/checkout/coupon/best/get")
  fun getBestCoupon(@QueryMap parameters: Map<String, String>): Call<String>

  /**
   * user is sent as a single query string value, and SendEmail defaults to true.
   */
  @POST("users")
  suspend fun signUp(@Query("user")user :String , @Query("SendEmail")  sendEmail:Boolean = true , @Query("deviceId") deviceId:String = Utility.getDeviceId(ApplicationLevel.getInstance())):ApiResult<String, ErrorInfo>

  @GET("content/users/courses")
  fun getMyCourses(): Call<ContinueWatchingResponse>

  @GET("content/public/store")
  fun getHomeFeed(): Call<HomeFeedResponse>

  @GET("content/public/membership/get")
  fun getMembership(): Call<MembershipModel>


  @GET("content/membership/courses/get")
  fun getMembershipCourses(@Query("membershipId") membershipId: String): Call<MembershipCourseResponse>



  /**
   * The fixed deleteProfileAgree=true query is part of the path template. It is sent on every call
   * alongside the interceptor's parameters.
   */
  @POST("users/{user_id}/deleteOwnProfile?deleteProfileAgree=true")
  fun deleteProfile(@Path("user_id") userId: String): Call<Void>


  /**
   * organizationId defaults to the current org at call time, so Kotlin callers may omit it.
   */
  @GET("bs/organizations/{org_id}/suggest")
  fun searchCourses(
      @Path("org_id") organizationId: String = ApplicationLevel.getInstance().orgId,
      @Query("query") query: String? = null,
      @Query("type") type: String? = null): Call<SearchResponse>

  /**
   * Suspend twin of getUserById below, hitting the same endpoint.
   */
  @GET("user/getById")
  suspend fun fetchUserById(): ApiResult<String, ErrorInfo>

  @GET("user/getById")
  fun getUserById(): Call<String>

  @GET("user/getByRefercode")
  fun getUserByReferCode(@Query("referCode") referCode: String): Call<String>

  /**
   * The leading slash makes Retrofit resolve this path against the host root and drop the base
   * URL's path segments. Any of the clients therefore requests /json at the server root.
   */
  @GET("/json")
  fun getIpInfo(): Call<IPInfo>





}
