/*
 * Builds Retrofit clients for three base paths of one server and gives callers named ways to reach
 * them. Each property getter calls createRetrofit anew, so every read yields a new Retrofit over a
 * new OkHttpClient with the same timeouts, converters and interceptors. Every request passes
 * through AuthInterceptor, which reads the session from ApplicationLevel at send time. Factory
 * maps the names callers use onto reader_api or api.
 */
package app.network2

import com.facebook.stetho.okhttp3.StethoInterceptor
import com.google.gson.GsonBuilder
import com.galridex.applicationlevel.ApplicationLevel
import java.util.concurrent.TimeUnit
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

class ApiClient {

  companion object {

    fun createRetrofit(baseUrl: String): Retrofit {
      // Lenient mode lets Gson accept JSON that a strict parser would reject, such as unquoted
      // names.
      val gson = GsonBuilder().setLenient().create()
      val okhttpClientBuilder = OkHttpClient
          .Builder()
              .addInterceptor(
                  HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.NONE))
              .addNetworkInterceptor(StethoInterceptor())
      okhttpClientBuilder.connectTimeout(30, TimeUnit.SECONDS)
      okhttpClientBuilder.readTimeout(30, TimeUnit.SECONDS)
      okhttpClientBuilder.writeTimeout(30, TimeUnit.SECONDS)
      // Application interceptors run in the order they are added, so this one runs after the
      // logging interceptor. Stetho, a network interceptor, runs later still and sees the request
      // with the added parameters and header.
      okhttpClientBuilder.addInterceptor(AuthInterceptor())
      return Retrofit.Builder()
          .baseUrl(baseUrl)
          .addCallAdapterFactory(ApiCallAdapterFactory())
          .addConverterFactory(ScalarsConverterFactory.create())
          .addConverterFactory(GsonConverterFactory.create(gson))
          .client(okhttpClientBuilder.build())
          .build()
    }

    val reader_api: Retrofit
      get() = createRetrofit("https://server.example/readerapi/")


    val api: Retrofit
      get() = createRetrofit("https://server.example/t/api/")

    val content_api: Retrofit
      get() = createRetrofit("https://server.example/t/api/content/")

    /** The readerapi Retrofit, as callers name it. */
    fun getClient(): Retrofit = reader_api

    /**
     * The Retrofit for each part of the backend as callers reach it: readerapi for most calls,
     * t/api for content and the live-session service.
     */
    val factory = Factory

    object Factory {
      fun get(): Retrofit = reader_api
      fun getRetrofit(): Retrofit = reader_api
      val client: Retrofit
        /**
         * Without the JVM name this getter would compile to getClient(), which clashes with the
         * function below. That function returns api rather than reader_api.
         */
        @JvmName("readerClient") get() = reader_api
      fun getClient(): Retrofit = api
      val authenticated: Retrofit
        get() = api
      val live: Retrofit
        get() = api
    }

    // Adds the session parameters and the Authorization header to every request
    class AuthInterceptor : Interceptor {


      override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()
        val appLevel = ApplicationLevel.getInstance()

        // The values are read for each request, so they reflect the session at send time.
        // addQueryParameter appends, so a parameter already in the URL keeps its value and gains a
        // second one.
        val url: HttpUrl = original.url.newBuilder()
            .addQueryParameter("orgId", appLevel.getOrgId())
            .addQueryParameter("userId", appLevel.getUserId())
            .addQueryParameter("authToken", appLevel.getSessionId())
            .addQueryParameter("mobile", "mobile")
            .addQueryParameter("os", "android")
            .addQueryParameter("platform", "android")
            .addQueryParameter("version", appLevel.getDeviceId()).build()

        // addHeader appends rather than replaces, so an Authorization header set by the caller
        // stays alongside this one.
        return chain.proceed(original.newBuilder()
            .addHeader("Authorization",
                appLevel.getMicroToken())
            .url(url).build())
      }
    }

  }

}
