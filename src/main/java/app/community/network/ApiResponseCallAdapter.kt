/*
 * Turns Retrofit calls declared as ApiResponse into calls that yield a value rather than throw.
 * get matches Call<ApiResponse<T>> and has the converters parse T, then wraps the call in
 * ResponseCall, which forwards everything to the real call and maps its outcome through wrap.
 */
package app.community.network

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import okhttp3.Request
import okio.Timeout
import org.json.JSONObject
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

/** Lets ApiService's suspend calls return ApiResponse: errors and failed connections become Failure. */
class ApiResponseCallAdapter : CallAdapter.Factory() {
    override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        // Null makes Retrofit try its other factories, so functions declaring a plain Call are
        // left as they are.
        if (getRawType(returnType) != Call::class.java) return null
        val wrapped = getParameterUpperBound(0, returnType as ParameterizedType)
        if (getRawType(wrapped) != ApiResponse::class.java) return null
        val body = getParameterUpperBound(0, wrapped as ParameterizedType)
        return object : CallAdapter<Any, Call<ApiResponse<Any>>> {
            override fun responseType() = body
            override fun adapt(call: Call<Any>): Call<ApiResponse<Any>> = ResponseCall(call)
        }
    }

    private class ResponseCall(private val call: Call<Any>) : Call<ApiResponse<Any>> {
        override fun enqueue(callback: Callback<ApiResponse<Any>>) = call.enqueue(object : Callback<Any> {
            override fun onResponse(c: Call<Any>, response: Response<Any>) =
                callback.onResponse(this@ResponseCall, Response.success(wrap(response)))

            // A failed connection still reaches the caller as a response, holding Failure with
            // code 0.
            override fun onFailure(c: Call<Any>, t: Throwable) =
                callback.onResponse(this@ResponseCall, Response.success(ApiResponse.Failure(0, t.message)))
        })

        override fun execute(): Response<ApiResponse<Any>> = Response.success(wrap(call.execute()))
        /**
         * Clones are wrapped too, so a retried call still yields ApiResponse.
         */
        override fun clone(): Call<ApiResponse<Any>> = ResponseCall(call.clone())
        override fun isExecuted() = call.isExecuted
        override fun cancel() = call.cancel()
        override fun isCanceled() = call.isCanceled
        override fun request(): Request = call.request()
        override fun timeout(): Timeout = call.timeout()

        private fun wrap(response: Response<Any>): ApiResponse<Any> {
            if (response.isSuccessful) return ApiResponse.Success(response.body())
            val text = response.errorBody()?.string()
            // A 404 with {"message":"Not found"} gives Failure(404, "Not found"); a non-JSON body,
            // or one without message, keeps the raw text, and no body gives a null message.
            val message = runCatching { JSONObject(text ?: "").optString("message") }.getOrNull()
            return ApiResponse.Failure(response.code(), if (message.isNullOrEmpty()) text else message)
        }
    }
}
