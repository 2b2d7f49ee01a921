package com.galridex.reader.models

import com.galridex.reader.entities.MembershipModel
import com.galridex.reader.entities.StoreHomeEntity

/**
 * One row of the store feed: its kind (a FeedItemType routeName), the section it lists and the
 * paging state of that section while the feed is shown.
 */
class TorvoBexMain(
    val dataType: String?,
    storeEntity: StoreHomeEntity? = null,
    val cloudFrontDomain: String? = null,
    val categories: MutableList<HomeFeedCategories>? = null
) {
    constructor(type: String?, homeEntity: StoreHomeEntity?) : this(type, storeEntity = homeEntity)

    var storeHomeEntity: StoreHomeEntity? = storeEntity
    var continueWatchingResponse: ContinueWatchingResponse? = null
    var memberShipModel: MembershipModel? = null

    var isDataListFetched = false
    var isLiveSessionsSection = false
    var isAllCoursesSection = false
    var isAllLessCoursesSection = false
    var shouldShowViewMore = false
    var hasMore = false

    /** The server's total for the section; -1 until the first page answers. */
    var TOTAL_ITEMS = -1
    var TOTAL_ITEMS_PACKAGE = 0
    var LIMIT = 5
    var SKIP = 0

    /** The skip of the last page requested, so one offset is requested once. */
    var lastSkip = -1
}
