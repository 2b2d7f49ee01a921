/*
 * Gson model of a response that carries a count, a success flag and ReportReason results, each
 * null when its key is missing.
 */
package app.chat.model

import com.google.gson.annotations.SerializedName

data class UGCResponseModel(
    @SerializedName("count")
    val count: Int? =  null ,
    @SerializedName("success")
    val success: Boolean? =  null ,
    @SerializedName("results")
    val results: List<ReportReason>? = null
){
    override fun toString(): String {
        return "UGCResponseModel(count=$count, success=$success, results=$results)"
    }
}
