package com.galridex.reader.models

/** One page of live sessions. */
class LiveSessionsListResponse {
    var data: ArrayList<LiveSessionModel>? = null
    var total: Int? = null
    var hasMore: Boolean? = null
}
