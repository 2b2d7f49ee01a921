/*
 * Adapts Retrofit calls whose result type is ApiResult so that callers always receive a value
 * instead of an exception. The factory matches Call<ApiResult<T, …>>, the form in which Retrofit
 * presents a suspend method's return type, and wraps the real call in ResultCall. Retrofit's
 * converter still parses T, and ResultCall turns each answer or network error into Success or
 * Failure.
 */
package app.network2

import com.google.gson.Gson
import java.io.IOException
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import okhttp3.Request
import okio.Timeout
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

/**
 * Lets [ApiService] declare `suspend fun …(): ApiResult<T, ErrorInfo>`: the call never throws,
 * a 2xx answer becomes [ApiResult.Success] and anything else [ApiResult.Failure].
 */
class ApiCallAdapterFactory : CallAdapter.Factory() {

  override fun get(returnType: Type, annotations: Array<out Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
    // Returning null lets Retrofit try its other adapter factories for every other return type.
    if (getRawType(returnType) != Call::class.java || returnType !is ParameterizedType) return null
    val resultType = getParameterUpperBound(0, returnType)
    if (getRawType(resultType) != ApiResult::class.java || resultType !is ParameterizedType) return null
    val bodyType = getParameterUpperBound(0, resultType)
    return object : CallAdapter<Any, Call<ApiResult<Any, ErrorInfo>>> {
      // The converter is asked for T, the body type, not for ApiResult.
      override fun responseType(): Type = bodyType
      override fun adapt(call: Call<Any>): Call<ApiResult<Any, ErrorInfo>> = ResultCall(call)
    }
  }

  private class ResultCall<T>(private val delegate: Call<T>) : Call<ApiResult<T, ErrorInfo>> {

    override fun enqueue(callback: Callback<ApiResult<T, ErrorInfo>>) {
      delegate.enqueue(object : Callback<T> {
        override fun onResponse(call: Call<T>, response: Response<T>) {
          callback.onResponse(this@ResultCall, Response.success(toResult(response)))
        }

        override fun onFailure(call: Call<T>, t: Throwable) {
          // A failed request is still reported through onResponse, as a Failure with no status
          // code and the exception's message.
          callback.onResponse(this@ResultCall, Response.success(ApiResult.Failure(null, ErrorResponse(t.message), t)))
        }
      })
    }

    override fun execute(): Response<ApiResult<T, ErrorInfo>> = try {
      Response.success(toResult(delegate.execute()))
    } catch (e: IOException) {
      // Only IOException is caught; a network error becomes a Failure without a status code.
      Response.success(ApiResult.Failure(null, ErrorResponse(e.message), e))
    }

    private fun toResult(response: Response<T>): ApiResult<T, ErrorInfo> {
      if (response.isSuccessful) return ApiResult.Success(response.body())
      // With a 404 and the body {"message":"x"}, the result is Failure(404) with message x. Text
      // that isn't a JSON object makes Gson throw and becomes the message itself. An empty or
      // missing body makes Gson return null, so the HTTP reason phrase is used.
      val text = response.errorBody()?.string()
      val error = try {
        Gson().fromJson(text, ErrorResponse::class.java)
      } catch (e: RuntimeException) {
        ErrorResponse(text)
      }
      return ApiResult.Failure(response.code(), error ?: ErrorResponse(response.message()))
    }

    /**
     * A clone wraps the delegate's clone, so it stays adapted.
     */
    override fun clone(): Call<ApiResult<T, ErrorInfo>> = ResultCall(delegate.clone())
    override fun isExecuted(): Boolean = delegate.isExecuted
    override fun cancel() = delegate.cancel()
    override fun isCanceled(): Boolean = delegate.isCanceled
    override fun request(): Request = delegate.request()
    override fun timeout(): Timeout = delegate.timeout()
  }
}
