package app.network2

import retrofit2.Retrofit

/** The readerapi Retrofit, under the name some screens use. */
object RetrofitClient {
  @JvmStatic
  fun getInstance(): Retrofit = ApiClient.reader_api
}
