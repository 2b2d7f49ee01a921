/*
 * The community endpoints, resolved against AppCore's baseUrl with the headers ApiClient adds.
 * Suspend functions return ApiResponse through ApiResponseCallAdapter, so callers check Success or
 * Failure. Functions returning Call bypass that adapter and leave HTTP errors and failures to the
 * caller's Callback.
 */
package app.community.network

import app.chat.model.AudioRoom
import app.chat.model.BlockedUserList
import app.chat.model.ChannelList
import app.chat.model.ChannelMembers
import app.chat.model.ChannelMessages
import app.chat.model.ChannelModel
import app.chat.model.ChannelStatus
import app.chat.model.ChannelsResponse
import app.chat.model.Link
import app.chat.model.Mention
import app.chat.model.RecentFilesMainResponse
import app.chat.model.ReportMessageOrUser
import app.chat.model.RequestLinkPreview
import app.chat.model.UGCResponseModel
import app.chat.model.UploadResponse
import okhttp3.MultipartBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/** The community REST endpoints, under the community base URL. */
interface ApiService {
    /**
     * getCurrentUser fetches community/groups, parsed as ChannelsResponse.
     */
    @GET("community/groups")
    suspend fun getCurrentUser(): ApiResponse<ChannelsResponse>

    @GET("community/{id}/channels")
    suspend fun getChannelMain(@Path("id") communityId: String): ApiResponse<ChannelList>

    @GET("community/{community}/channels/{channel}")
    suspend fun getChannel(@Path("community") communityId: String, @Path("channel") channelId: String): ApiResponse<ChannelModel>

    /**
     * Retrofit leaves a query parameter out when its value is null, so a null page or pageSize is
     * not sent.
     */
    @GET("community/{community}/channels/{channel}/members")
    suspend fun getMembers(
        @Path("community") communityId: String, @Path("channel") channelId: String,
        @Query("page") page: Long?, @Query("pageSize") pageSize: Long?,
    ): ApiResponse<ChannelMembers>

    @GET("community/blocked-users")
    suspend fun getBlockedUsers(): ApiResponse<BlockedUserList>

    /**
     * getUserSummary lists the files of a channel; only the channel id is in the path.
     */
    @GET("community/channels/{channel}/files")
    suspend fun getUserSummary(@Path("channel") channelId: String): ApiResponse<RecentFilesMainResponse>

    /**
     * searchMessages posts the links and receives their previews as a list of Link.
     */
    @POST("community/link-previews")
    suspend fun searchMessages(@Body request: RequestLinkPreview): ApiResponse<ArrayList<Link>>

    /**
     * getChannelEntries looks up mention candidates in the channel that match query.
     */
    @GET("community/{community}/channels/{channel}/mentions")
    suspend fun getChannelEntries(
        @Path("community") communityId: String, @Path("channel") channelId: String, @Query("query") query: String,
    ): ApiResponse<List<Mention>>

    /**
     * updateChannel pages through the replies of one thread; cursor marks where to continue, and a
     * null limit is left out.
     */
    @GET("community/{community}/channels/{channel}/messages/{thread}/replies")
    suspend fun updateChannel(
        @Path("community") communityId: String, @Path("channel") channelId: String,
        @Path("thread") threadId: String, @Query("cursor") cursor: String, @Query("limit") limit: Long?,
    ): ApiResponse<ChannelMessages>

    /**
     * updateChannelSettings loads a channel's messages; cursor is the createdAt of the oldest
     * loaded message, or "" for the newest page.
     */
    @GET("community/{community}/channels/{channel}/messages")
    suspend fun updateChannelSettings(
        @Path("community") communityId: String, @Path("channel") channelId: String, @Query("cursor") cursor: String,
    ): ApiResponse<ChannelMessages>

    @GET("community/{community}/channels/{channel}/suggestions")
    suspend fun getChannelStatus(
        @Path("community") communityId: String, @Path("channel") channelId: String, @Query("query") query: String,
    ): ApiResponse<ChannelStatus>

    /**
     * deleteEntry fetches the report reasons offered for type.
     */
    @GET("community/report-reasons")
    suspend fun deleteEntry(@Query("type") type: String): ApiResponse<UGCResponseModel>

    /**
     * createEntry reports one message and createItem below reports a user of the channel, both
     * with a ReportMessageOrUser body.
     */
    @POST("community/{community}/channels/{channel}/messages/{message}/report")
    suspend fun createEntry(
        @Path("community") communityId: String, @Path("channel") channelId: String,
        @Path("message") messageId: String, @Body report: ReportMessageOrUser,
    ): ApiResponse<UGCResponseModel>

    @POST("community/{community}/channels/{channel}/report-user")
    suspend fun createItem(
        @Path("community") communityId: String, @Path("channel") channelId: String, @Body report: ReportMessageOrUser,
    ): ApiResponse<UGCResponseModel>

    /**
     * markRead marks the channel read and answers with a ChannelModel.
     */
    @POST("community/{community}/channels/{channel}/read")
    suspend fun markRead(@Path("community") communityId: String, @Path("channel") channelId: String): ApiResponse<ChannelModel>

    /**
     * Plain Call with no ApiResponse wrapping: an HTTP error arrives as an unsuccessful Response.
     */
    @GET("community/groups/{group}/channels")
    fun getGroupChannels(@Path("group") groupId: String): Call<ArrayList<ChannelModel>>

    /**
     * joinAudioRoom and endAudioRoom both POST to the channel's audio room; ending adds /end.
     */
    @POST("community/{group}/channels/{channel}/audio-room")
    fun joinAudioRoom(@Path("group") groupId: String, @Path("channel") channelId: String): Call<AudioRoom>

    @POST("community/{group}/channels/{channel}/audio-room/end")
    fun endAudioRoom(@Path("group") groupId: String, @Path("channel") channelId: String): Call<AudioRoom>

    /**
     * Each part goes out as given; a ProgressRequestBody can serve as a part's body to report
     * upload progress.
     */
    @Multipart
    @POST("community/uploads")
    fun uploadFiles(@Part files: List<MultipartBody.Part>): Call<UploadResponse>
}
