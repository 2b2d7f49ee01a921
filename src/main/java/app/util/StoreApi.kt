/*
 * Wraps the app's store, course, membership, user and live-session HTTP endpoints behind one
 * singleton and turns each asynchronous Retrofit call into a small callback interface with
 * onSuccess and onError. Apart from fetchIpInfo, each network method creates an ApiService from
 * one of ApiClient.factory's clients (get(), authenticated or live), enqueues the call, passes a
 * failure to onError and a non-null body to onSuccess. When the response or its body is null,
 * those methods call neither callback. fetchIpInfo builds its own Retrofit for ipinfo.io and
 * reports every problem as an empty ErrorInfo. The query builders and createStoreHomeEntity only
 * assemble request maps and section entities, reading the country code from the session held by
 * ApplicationLevel, and fetchUserData writes the fetched user JSON back into that session.
 */
package app.util

import app.torvobex.FeedSection
import app.livesessions.LiveSessionQuery
import app.network2.ApiCallback
import app.network2.ApiClient
import app.network2.ApiService
import app.network2.ErrorInfo
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.kautilya.reader.R
import com.galridex.reader.entities.MembershipCourseResponse
import com.galridex.reader.entities.MembershipModel
import com.galridex.reader.entities.StoreCategoryEntity
import com.galridex.reader.entities.StoreHomeEntity
import com.galridex.reader.models.ContinueWatchingResponse
import com.galridex.reader.models.HomeFeedResponse
import com.galridex.reader.models.IPInfo
import com.galridex.reader.models.LiveSessionsListResponse
import com.galridex.reader.models.SubFilterResponse
import com.galridex.reader.models.ZoomMeetingResponse
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import android.util.Log

import java.io.UnsupportedEncodingException

import org.json.JSONException
import org.json.JSONObject

/**
 * Holds no fields of its own, so calls share no state here. Each method creates a fresh
 * ApiService, and the only shared state is the session reached through ApplicationLevel.
 */
object StoreApi {

    interface BestCouponCallback {
        @Throws(JSONException::class)
        fun onSuccess(response: String)
        fun onError(error: ErrorInfo?)
    }

    interface MembershipExpiryCallback {
        @Throws(JSONException::class)
        fun onSuccess(response: String)
        fun onError(error: ErrorInfo?)
    }

    interface ReferralCodeCallback {
        @Throws(JSONException::class)
        fun onSuccess(response: String)
        fun onError(error: ErrorInfo?)
    }

    interface UserDataCallback {
        fun onSuccess(response: String)
        fun onError(error: ErrorInfo?)
    }


    interface CourseDescriptionCallback {
        @Throws(JSONException::class)
        fun onSuccess(response: String)
        fun onError(error: ErrorInfo?)
    }


    interface CourseReviewsCallback {
        @Throws(JSONException::class)
        fun onSuccess(response: String)
        fun onError(error: ErrorInfo?)
    }

    /**
     * Unlike most callbacks here, onError takes a non-null ErrorInfo, so fetchCourseLookup
     * substitutes ErrorInfo() when the failure carries none.
     */
    interface CourseLookupCallback {
        @Throws(JSONException::class)
        fun onSuccess(response: String)
        fun onError(error: ErrorInfo)
    }

    interface StoreCategoryCallback {
        fun onSuccess(response: List<StoreCategoryEntity>)
        fun onError(error: ErrorInfo?)
    }


    interface ContinueWatchingCallback {
        fun onSuccess(response: ContinueWatchingResponse)
        fun onError(error: ErrorInfo?)
    }


    interface HomeFeedCallback {
        fun onSuccess(response: HomeFeedResponse)
        fun onError(error: ErrorInfo?)
    }

    /**
     * Receives a JSONObject rather than the typed IPInfo, because fetchIpInfo re-serialises the
     * Gson model into JSON before calling onSuccess.
     */
    interface IpInfoCallback {
        @Throws(JSONException::class)
        fun onSuccess(response: JSONObject)
        fun onError(error: ErrorInfo?)
    }

    interface LiveSessionsCallback {
        fun onSuccess(response: LiveSessionsListResponse)
        fun onError(error: ErrorInfo?)
    }

    interface MembershipCallback {
        @Throws(JSONException::class)
        fun onSuccess(response: MembershipModel)
        fun onError(error: ErrorInfo?)
    }

    interface MembershipCoursesCallback {
        fun onSuccess(response: MembershipCourseResponse)
        fun onError(error: ErrorInfo?)
    }

    interface SubFilterCallback {
        fun onSuccess(response: SubFilterResponse)
        fun onError(error: ErrorInfo?)
    }


    /**
     * onError is non-null here as well, so fetchZoomMeeting replaces a null error with an empty
     * ErrorInfo.
     */
    interface ZoomMeetingCallback {
        fun onSuccess(response: ZoomMeetingResponse)
        fun onError(error: ErrorInfo)
    }


    /**
     * Sends the membership id to getMembershipCheckout on the unauthenticated client and hands
     * back the raw response string without parsing it.
     */
    fun checkMembershipExpiry(
        membershipId: String,
        membershipExpiryCallback: MembershipExpiryCallback
    ) {
        val service = ApiClient.factory.get().create(ApiService::class.java)
        service.getMembershipCheckout(membershipId).enqueue(object : ApiCallback<String>() {

            override fun onFailure(error: ErrorInfo?) {
                membershipExpiryCallback.onError(error)
            }

            @Throws(JSONException::class)
            override fun onResponse(response: Response<String>?) {
                response?.body()?.let {
                    membershipExpiryCallback.onSuccess(it)
                }
            }

        })
    }

    /**
     * The input map is passed to getBestCoupon unchanged, so the caller chooses every query
     * parameter.
     */
    fun fetchBestCoupon(
        inputMap: Map<String, String>,
        bestCouponCallback: BestCouponCallback
    ) {
        val service = ApiClient.factory.get().create(ApiService::class.java)
        service.getBestCoupon(inputMap).enqueue(object : ApiCallback<String>() {

            override fun onFailure(error: ErrorInfo?) {
                bestCouponCallback.onError(error)
            }

            @Throws(JSONException::class)
            override fun onResponse(response: Response<String>?) {
                response?.body()?.let {
                    bestCouponCallback.onSuccess(it)
                }
            }

        })
    }

    /**
     * Loads one page of store categories, either the top level when parentCategory is null or the
     * children of parentCategory. For a top-level call, queryData is "{}", level is "0" and the
     * parsed entities are tagged level 1. For a parent at level 2, level is "2" and the children
     * come back tagged level 3.
     */
    fun fetchStoreCategories(
        categoryDataCallback: StoreCategoryCallback,
        parentCategory: StoreCategoryEntity? = null
    ) {
        val params = HashMap<String, String>()
        params["type"] = "courses"

        val queryObject = JSONObject()
        if (parentCategory != null) {
            // The filter key carries the parent's level as a suffix, so level 2 gives
            // "galridex:resource.galridex:filter2". The value is the first breadcrumb entry, or ""
            // when the breadcrumb is null. A non-null breadcrumb must hold at least one entry,
            // otherwise get(0) throws.
            val key =
                "galridex:resource.galridex:filter" + parentCategory.getLevel()
            queryObject.put(
                key,
                parentCategory.getBreadCrum()?.get(0) ?: ""
            )
        }

        // queryData is always sent. With no parent it is the empty JSON object "{}".
        params["queryData"] = queryObject.toString()
        params["level"] = (parentCategory?.getLevel() ?: 0).toString()
        // Only the first eight categories are requested, and this method offers no way to page
        // further.
        params["limit"] = "8"
        params["skip"] = "0"
        // The country parameter is added only when the session reports a default country code.
        // Otherwise the key is left out of the map rather than sent empty.
        var countryCode: String? = null
        val sessionManager = ApplicationLevel.getInstance().sessionUtility
        if (sessionManager.isDefaultCountryCodeSet) {
            countryCode = sessionManager.countryCode
        }
        countryCode?.let { params["country"] = it }

        // The organisation id from ApplicationLevel becomes part of the categories request, so it
        // must be set before this is called.
        val orgId = ApplicationLevel.getInstance().getOrgId()
        val service = ApiClient.factory.get().create(ApiService::class.java)
        // The raw body is handed to Utility.parseCategories rather than mapped by the
        // converter into entities.
        service.getCategories(orgId, params).enqueue(object : ApiCallback<JsonArray>() {
            override fun onFailure(error: ErrorInfo?) {
                categoryDataCallback.onError(error)
            }

            override fun onResponse(response: Response<JsonArray>?) {
                response?.body()?.let {
                    // Parsed children sit one level below the parent, or at level 1 for the top
                    // level, which matches the level sent in params.
                    val level: Int = (parentCategory?.getLevel() ?: 0) + 1
                    val parsedCategories: MutableList<StoreCategoryEntity> =
                        Utility.parseCategories(it, level)
                    categoryDataCallback.onSuccess(parsedCategories)
                }
            }
        })

    }

    /**
     * Uses the authenticated client, so the result depends on the signed-in user's course list
     * from getMyCourses.
     */
    fun fetchContinueWatching(
        continueWatchingCallback: ContinueWatchingCallback
    ) {

        val services =
            ApiClient.factory.authenticated.create(ApiService::class.java)
        services.getMyCourses().enqueue(object : ApiCallback<ContinueWatchingResponse>() {

            override fun onFailure(error: ErrorInfo?) {
                if (continueWatchingCallback != null) {
                    continueWatchingCallback.onError(error)
                }
            }

            override fun onResponse(response: Response<ContinueWatchingResponse>?) {

                response?.body()?.let {

                    continueWatchingCallback.onSuccess(it)

                }
            }

        })
    }


    /**
     * Fetches a course by slug on the unauthenticated client, sending the caller's map as query
     * data and returning the raw string.
     */
    fun fetchCourseDescription(
        courseSlug: String,
        inputMap: Map<String, String>,
        courseDescriptionCallback: CourseDescriptionCallback
    ) {
        val service = ApiClient.factory.get().create(ApiService::class.java)
        service.getCourseDescription(courseSlug, inputMap).enqueue(object : ApiCallback<String>() {

            override fun onFailure(error: ErrorInfo?) {
                courseDescriptionCallback.onError(error)
            }

            @Throws(JSONException::class)
            override fun onResponse(response: Response<String>?) {
                response?.body()?.let {
                    courseDescriptionCallback.onSuccess(it)
                }
            }

        })
    }

    /**
     * limit and skip arrive already formatted as strings. Note that the service call takes them in
     * the order courseId, limit, skip, which differs from this method's parameter order.
     */
    fun fetchCourseReviews(
        limit: String,
        skip: String,
        courseId: String,
        courseReviewsCallback: CourseReviewsCallback
    ) {
        val service = ApiClient.factory.get().create(ApiService::class.java)
        service.getCourseReviews(courseId, limit, skip)
            .enqueue(object : ApiCallback<String>() {
                override fun onFailure(error: ErrorInfo?) {
                    courseReviewsCallback.onError(error)
                }

                @Throws(JSONException::class)
                override fun onResponse(response: Response<String>?) {
                    response?.body()?.let {
                        courseReviewsCallback.onSuccess(it)
                    }
                }
            })
    }

    /**
     * The home feed is requested on the authenticated client and delivered as the typed
     * HomeFeedResponse.
     */
    fun fetchHomeFeed(
        homeFeedDataCallback: HomeFeedCallback
    ) {
        val service = ApiClient.factory.authenticated.create(ApiService::class.java)

        service.getHomeFeed().enqueue(object : ApiCallback<HomeFeedResponse>() {
            override fun onFailure(error: ErrorInfo?) {
                homeFeedDataCallback.onError(error)
            }

            override fun onResponse(response: Response<HomeFeedResponse>?) {
                response?.body()?.let {
                    homeFeedDataCallback.onSuccess(it)
                }
            }


        })
    }

    /**
     * Builds a separate Retrofit instance against ipinfo.io instead of using ApiClient.factory, so
     * nothing that factory configures applies to this request.
     */
    fun fetchIpInfo(
        ipInfoCallBack: IpInfoCallback
    ) {
        val builder = Retrofit.Builder()
            .baseUrl("https://ipinfo.io")
            .addConverterFactory(GsonConverterFactory.create())


        builder.build().create(ApiService::class.java).getIpInfo().enqueue(object :
            ApiCallback<IPInfo>() {
            override fun onFailure(error: ErrorInfo?) {
                // The real failure is only logged. The caller always receives a fresh, empty
                // ErrorInfo.
                Log.d("IP Info error", "apiError: " + error?.errorBody?.message)
                ipInfoCallBack.onError(ErrorInfo())
            }

            override fun onResponse(response: Response<IPInfo>?) {
                // The try covers both the JSONObject conversion and the caller's onSuccess. If
                // onSuccess throws, onError is called next, so the caller can see both callbacks
                // for one response.
                try {
                    Log.d("IP Info", "onSuccess: ${response?.body()}")
                    if (response?.body() != null) {
                        // The typed IPInfo is turned back into JSON through Gson and wrapped in a
                        // JSONObject, so the field names seen by the caller are the ones Gson
                        // writes.
                        ipInfoCallBack.onSuccess(JSONObject(Gson().toJson(response?.body())))
                    } else
                        ipInfoCallBack.onError(ErrorInfo())
                } catch (e: Exception) {
                    ipInfoCallBack.onError(ErrorInfo())
                }

            }

        })

    }

    /**
     * Chooses the endpoint by login state: signed-in users hit getLiveSessions and everyone else
     * hits getPublicLiveSessions, both on the live client and both with the same query model.
     */
    fun fetchLiveSessions(
        prefs: SessionManager,
        liveSessionApiModel: LiveSessionQuery,
        callback: LiveSessionsCallback?
    ) {

        val liveSessionService =
            ApiClient.factory.live.create(ApiService::class.java)

        val services =
            if (prefs.isLoggedIn) {
                liveSessionService.getLiveSessions(liveSessionApiModel)
            } else {
                liveSessionService.getPublicLiveSessions(liveSessionApiModel)
            }

        services.enqueue(
            object : ApiCallback<LiveSessionsListResponse>() {

                override fun onFailure(error: ErrorInfo?) {
                    // The callback is optional. When it is null, the result and any error are
                    // dropped silently.
                    callback?.onError(error)
                }

                override fun onResponse(response: Response<LiveSessionsListResponse>?) {
                    response?.body()?.let {
                        callback?.onSuccess(it)
                    }
                }
            })
    }

    /**
     * Reads the user's membership on the authenticated client and delivers the typed
     * MembershipModel.
     */
    fun fetchMembership(
        membershipCallback: MembershipCallback
    ) {
        val services =
            ApiClient.factory.authenticated.create(ApiService::class.java)
        services.getMembership().enqueue(
            object : ApiCallback<MembershipModel>() {
                override fun onFailure(error: ErrorInfo?) {
                    membershipCallback.onError(error)
                }

                @Throws(JSONException::class)
                override fun onResponse(response: Response<MembershipModel>?) {
                    response?.body()?.let {
                        membershipCallback.onSuccess(it)
                    }
                }
            })

    }

    fun fetchMembershipCourses(
        membershipCallback: MembershipCoursesCallback
    ) {
        val services =
            ApiClient.factory.authenticated.create(ApiService::class.java)
        // The membership id is read from the session at call time, so it must already be stored
        // there or the request goes out with whatever value the session holds.
        val membershipId = ApplicationLevel.getInstance().sessionUtility.membershipId
        services.getMembershipCourses(membershipId)
            .enqueue(object : ApiCallback<MembershipCourseResponse>() {
                override fun onFailure(error: ErrorInfo?) {
                    membershipCallback.onError(error)
                }

                override fun onResponse(response: Response<MembershipCourseResponse>?) {
                    response?.body()?.let {
                        membershipCallback.onSuccess(it)
                    }
                }
            })
    }

    /**
     * Always asks the live client for the "library" page of live sessions, regardless of login
     * state, unlike fetchLiveSessions.
     */
    fun fetchLibraryLiveSessions(
        liveSessionApiModel: LiveSessionQuery,
        callback: LiveSessionsCallback?
    ) {

        val services =
            ApiClient.factory.live.create(ApiService::class.java)

        services.getLiveSessionsPage("library", liveSessionApiModel)
            .enqueue(
                object : ApiCallback<LiveSessionsListResponse>() {
                    override fun onFailure(error: ErrorInfo?) {
                        if (callback != null) {
                            callback.onError(error)
                        }
                    }

                    override fun onResponse(response: Response<LiveSessionsListResponse>?) {
                        response?.body()?.let {
                            if (callback != null) {
                                callback.onSuccess(it)
                            }
                        }
                    }
                })
    }

    /**
     * Looks up a user by referral code on the unauthenticated client and returns the raw response
     * string.
     */
    fun fetchReferralCode(
        referCode: String,
        referCodeCallback: ReferralCodeCallback
    ) {
        val service = ApiClient.factory.get().create(ApiService::class.java)
        service.getUserByReferCode(referCode).enqueue(object : ApiCallback<String>() {

            override fun onFailure(error: ErrorInfo?) {
                referCodeCallback.onError(error)
            }

            @Throws(JSONException::class)
            override fun onResponse(response: Response<String>?) {
                response?.body()?.let {
                    referCodeCallback.onSuccess(it)
                }
            }
        })
    }

    /**
     * Sub-filters are requested under the organisation id from ApplicationLevel, with the caller's
     * query map passed through unchanged.
     */
    fun fetchSubFilters(
        queryMap: Map<String, String>,
        callback: SubFilterCallback?
    ) {
        val services =
            ApiClient.factory.get().create(ApiService::class.java)

        val orgId = ApplicationLevel.getInstance().getOrgId()
        services.getSubFilters(orgId, queryMap)
            .enqueue(object : ApiCallback<SubFilterResponse>() {

                override fun onFailure(error: ErrorInfo?) {
                    if (callback != null) {
                        callback.onError(error)
                    }
                }

                override fun onResponse(response: Response<SubFilterResponse>?) {
                    response?.body()?.let {
                        if (callback != null) {
                            callback.onSuccess(it)
                        }
                    }
                }
            })
    }

    /**
     * Builds a store section entity with an empty query ("{}"), level 0 and a fresh item list, so
     * sections never share one list. A default call gives a "courses" section sorted by
     * createdDate with sortDir "-1", which buildCourseQuery later sends as sortBy and sortDir.
     */
    fun createStoreHomeEntity(
        title: String = "label",
        type: String = "courses",
        marginTop: Int = 10,
        sortBy: String = "createdDate",
        sortDir: String = "-1",
        titleIcon: Int = R.drawable.ic_courses_label,
        storeSectionEnum: FeedSection = FeedSection.ALL_COURSES
    ): StoreHomeEntity {
        val homePageEntity = StoreHomeEntity()
        homePageEntity.title = title
        homePageEntity.type = type

        try {
            // "{}" is the same empty JSON query that fetchStoreCategories sends when it has no
            // parent.
            val queryObject = "{}"
            homePageEntity.queryData = queryObject
            homePageEntity.level = 0
            homePageEntity.sortBy = sortBy
            homePageEntity.sortDir = sortDir
            homePageEntity.itemList = ArrayList()
            homePageEntity.skip = -12
            // A new section starts out not loading. setIsLoading is the only state flag set here.
            homePageEntity.setIsLoading(false)
            homePageEntity.titleIcon = titleIcon
            homePageEntity.marginTop = marginTop
            homePageEntity.storeSection = storeSectionEnum
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
        return homePageEntity
    }


    /**
     * Builds the query map for loading courses under a category, using the same filter key scheme
     * as fetchStoreCategories but keyed on the entity's own level. With limit 10 and skip 20 for
     * an entity at level 2, the map carries limit "10", skip "20", categoryLevel "2" and a
     * queryData object with one filter2 key.
     */
    fun buildCategoryQuery(
        entity: StoreCategoryEntity?,
        limit: Int,
        skip: Int,
    ): MutableMap<String, String> {

        val inputMap = HashMap<String, String>()

        inputMap["limit"] = limit.toString()
        inputMap["skip"] = skip.toString()

        inputMap["type"] = "courses"
        inputMap["isVerticalFilters"] = "false"

        // A null entity falls back to category level "0".
        inputMap["categoryLevel"] = (entity?.getLevel() ?: 0).toString()

        inputMap["apiVersion"] = "6"
        inputMap["mobile"] = "mobile"

        inputMap["searchQuery"] = ""

        // Use countryCode scope: user set country code
        var countryCode: String? = null
        val sessionManager = ApplicationLevel.getInstance().sessionUtility
        if (sessionManager.isDefaultCountryCodeSet) {
            countryCode = sessionManager.countryCode
        }
        // As in fetchStoreCategories, the country is included only when the session has a default
        // country code set.
        countryCode?.let { inputMap["country"] = it }


        val queryObject = JSONObject()
        // The key and value follow the same scheme as in fetchStoreCategories, but they come from
        // the entity itself rather than from a parent. For example, an entity at level 3 gives
        // "galridex:resource.galridex:filter3".
        val key =
            "galridex:resource.galridex:filter" + entity?.getLevel()
        queryObject.put(
            key,
            entity?.getBreadCrum()?.get(0) ?: ""
        )


        // queryData is serialised to a string because the service takes it as a string query
        // value.
        inputMap["queryData"] = queryObject.toString()

        return inputMap

    }

    /**
     * Builds the query map for a page of courses in a home section, with limit 5 and skip 0 by
     * default. For an entity made by createStoreHomeEntity with its defaults, queryData is "{}",
     * categoryLevel "0", sortBy "createdDate" and sortDir "-1".
     */
    fun buildCourseQuery(
        entity: StoreHomeEntity? = null,
        limit: Int = 5,
        skip: Int = 0,
        onlyPackage: Boolean = false
    ): MutableMap<String, String> {

        val inputMap = HashMap<String, String>()

        inputMap["limit"] = limit.toString()
        inputMap["skip"] = skip.toString()

        inputMap["type"] = "courses"
        inputMap["isVerticalFilters"] = "false"

        // Without an entity, queryData is sent as an empty string rather than "{}".
        inputMap["queryData"] = entity?.queryData ?: ""
        inputMap["categoryLevel"] = (entity?.level ?: 0).toString()

        inputMap["apiVersion"] = "6"
        inputMap["mobile"] = "mobile"

        // Use countryCode scope: user set country code
        var countryCode: String? = null
        val sessionManager = ApplicationLevel.getInstance().sessionUtility
        if (sessionManager.isDefaultCountryCodeSet) {
            countryCode = sessionManager.countryCode
        }
        countryCode?.let { inputMap["country"] = it }


        // sortDir and sortBy are added only when the entity has them, so a call without an entity
        // sends neither key.
        if (entity?.sortDir != null)
            inputMap["sortDir"] = entity?.sortDir ?: "-1"
        inputMap["searchQuery"] = ""

        if (entity?.sortBy != null)
            inputMap["sortBy"] = entity?.sortBy ?: "createdDate"

        // dataType is present only for package-only requests. Otherwise the key is absent rather
        // than set to a false value.
        if (onlyPackage)
            inputMap["dataType"] = "onlyPackage"

        return inputMap

    }

    /**
     * Fetches the current user on the unauthenticated client.
     */
    fun fetchUserData(
        userDataCallback: UserDataCallback,
    ) {
        val service = ApiClient.factory.get().create(ApiService::class.java)
        service.getUserById().enqueue(object : ApiCallback<String>() {
            override fun onFailure(error: ErrorInfo?) {
                userDataCallback.onError(error)
            }

            override fun onResponse(response: Response<String>?) {
                response?.body()?.let {
                    // The body is stored in the session before onSuccess runs, so the callback and
                    // any later readers of userJson see the same fresh JSON.
                    ApplicationLevel.getInstance().sessionUtility.userJson = it

                    userDataCallback.onSuccess(it)
                }
            }
        })
    }

    /**
     * Joins a live session on the live client. A null meetingId is passed straight to
     * joinLiveSession.
     */
    fun fetchZoomMeeting(
        meetingId: String?,
        zoomMeetingInfoCallBack: ZoomMeetingCallback
    ) {

        val services =
            ApiClient.factory.live.create(ApiService::class.java)

        services.joinLiveSession(meetingId)
            .enqueue(object : ApiCallback<ZoomMeetingResponse>() {
                override fun onFailure(error: ErrorInfo?) {
                    // Failures always reach the caller with a non-null ErrorInfo, which
                    // ZoomMeetingCallback requires.
                    zoomMeetingInfoCallBack.onError(error ?: ErrorInfo())
                }

                override fun onResponse(response: Response<ZoomMeetingResponse>?) {
                    response?.body()?.let {
                        zoomMeetingInfoCallBack.onSuccess(it)
                    }
                }
            })
    }

    /**
     * Posts a rating and text for a course and reuses CourseReviewsCallback, so the raw response
     * string goes to the same onSuccess that fetchCourseReviews uses.
     */
    fun submitCourseReview(
        rating: String,
        text: String,
        courseId: String,
        courseReviewsCallback: CourseReviewsCallback
    ) {
        val service = ApiClient.factory.get().create(ApiService::class.java)
        service.addCourseReview(courseId, rating, text)
            .enqueue(object : ApiCallback<String>() {
                override fun onFailure(error: ErrorInfo?) {
                    courseReviewsCallback.onError(error)
                }

                @Throws(JSONException::class)
                override fun onResponse(response: Response<String>?) {
                    response?.body()?.let {
                        courseReviewsCallback.onSuccess(it)
                    }
                }
            })
    }

    /**
     * Sends the key and value through ApiService.addLiveSession on the unauthenticated client.
     * Both may be null, and the callback is optional, so a null callback discards the outcome.
     */
    fun fetchCourseLookup(
        key: String?,
        value: String?,
        lookupCallback: CourseLookupCallback?,
    ) {

        val service = ApiClient.factory.get().create(ApiService::class.java)
        service.addLiveSession(key, value).enqueue(object : ApiCallback<String>() {
            override fun onFailure(error: ErrorInfo?) {
                // A missing error is replaced with an empty ErrorInfo because
                // CourseLookupCallback.onError does not accept null.
                lookupCallback?.onError(error ?: ErrorInfo())
            }

            @Throws(JSONException::class)
            override fun onResponse(response: Response<String>?) {
                response?.body()?.let {
                    if (lookupCallback != null) {
                        lookupCallback.onSuccess(it)
                    }
                }
            }
        })
    }
}
