package app.network2

import org.json.JSONException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * A Retrofit callback that hands a 2xx answer to [onResponse] and everything else (an HTTP error
 * with its error body, no answer at all, or an answer the caller can't parse) to [onFailure].
 */
abstract class ApiCallback<T> : Callback<T> {

  abstract fun onResponse(response: Response<T>?)

  abstract fun onFailure(error: ErrorInfo?)

  final override fun onResponse(call: Call<T>, response: Response<T>) {
    if (!response.isSuccessful) {
      val text = response.errorBody()?.string()
      val body = try {
        com.google.gson.Gson().fromJson(text, ErrorResponse::class.java)
      } catch (e: RuntimeException) {
        ErrorResponse(text)
      }
      onFailure(ErrorInfo(ApiResult.Failure(response.code(), body ?: ErrorResponse(response.message()))))
      return
    }
    try {
      onResponse(response)
    } catch (e: JSONException) {
      onFailure(ErrorInfo(e.message))
    }
  }

  final override fun onFailure(call: Call<T>, t: Throwable) {
    onFailure(ErrorInfo(t.message))
  }
}
