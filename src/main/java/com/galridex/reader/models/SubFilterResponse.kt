package com.galridex.reader.models

import com.google.gson.JsonArray
import com.google.gson.annotations.SerializedName

/** One page of a store section or category listing. */
data class SubFilterResponse(
    @SerializedName("sub-home") val subHome: SubHome
) {
    data class SubHome(val data: JsonArray?, val total: Int?)
}
