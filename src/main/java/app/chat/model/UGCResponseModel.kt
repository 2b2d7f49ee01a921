package app.chat.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * count, success and results all default to null, so check each before use.
 */
data class UGCResponseModel(
    @c_2("count")
    val count: Int? =  null ,
    @c_2("success")
    val success: Boolean? =  null ,
    @c_2("results")
    val results: List<ReportReason>? = null
){
    override fun toString(): String {
        return "UGCResponseModel(count=$count, success=$success, results=$results)"
    }
}
