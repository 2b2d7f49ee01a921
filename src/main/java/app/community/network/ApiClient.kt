package app.community.network

import app.core.AppCore
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** Retrofit for the community REST API, at the base and with the token of the community session. */
object ApiClient {
    private var retrofit: Retrofit? = null
    private var session: AppCore? = null

    /** The client of the current community session; it throws when the community was never launched. */
    fun getClient(authenticated: Boolean = true): Retrofit =
        getClientOrNull() ?: throw IllegalStateException("community session not launched")

    /** The client of the current community session, or null before AppCore.launch. */
    fun getClientOrNull(): Retrofit? {
        val core = AppCore.holder ?: return null
        if (retrofit == null || session !== core) {
            val http = OkHttpClient.Builder().addInterceptor { chain ->
                chain.proceed(chain.request().newBuilder()
                    .header("Authorization", "Bearer " + core.communityToken.orEmpty())
                    .header("orgId", core.orgId.orEmpty())
                    .build())
            }.build()
            retrofit = Retrofit.Builder().baseUrl(core.baseUrl).client(http)
                .addCallAdapterFactory(ApiResponseCallAdapter())
                .addConverterFactory(GsonConverterFactory.create()).build()
            session = core
        }
        return retrofit
    }
}
