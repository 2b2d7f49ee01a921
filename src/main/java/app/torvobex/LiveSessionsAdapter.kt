/*
 * Shows live sessions in a RecyclerView, either as horizontal cards or as vertical detail rows,
 * and opens the landing, recording or meeting screens from them. The adapter picks one row layout
 * for the whole list from isCompact and isPurchased. The last position can instead be a progress
 * row while more items load. Each holder's bind reads the shared liveSessions list by position,
 * fills the title, dates, cover, status chip and price, and keeps the CountDownTimer from the chip
 * helper so onViewRecycled can cancel it. Detail buttons call back into the adapter to fetch a
 * Zoom meeting or start the player, and appendItems, removeLoadingItem and clearItems change the
 * list and notify the view.
 */
package app.torvobex

import android.content.Intent
import android.graphics.Paint
import android.net.Uri
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import app.livesessions.SessionButtonHelper
import app.livesessions.SessionStatus
import app.network2.ErrorInfo
import app.ui.binding.TorvobexLiveSessionItemBinding
import app.ui.binding.TorvobexLiveSessionItemVerticalBinding
import app.ui.binding.ItemLiveSessionProgressBinding
import app.util.GeneralUtils
import app.util.ImagePicker
import app.util.SessionManager
import app.util.StoreApi
import app.util.Utility
import com.community.activities.MessageActivity
import com.galridex.kautilya.reader.R
import com.galridex.reader.activity.ExoPlayerActivity
import com.galridex.reader.activity.ZoomLiveClassActivity
import com.galridex.reader.home.activities.BaseActivity
import com.galridex.reader.home.livesessions.LiveSessionsLandingPageActivity
import com.galridex.reader.models.LiveSessionModel
import com.galridex.reader.models.ZoomMeetingResponse
import java.text.SimpleDateFormat

/**
 * Adapter over a mutable list of LiveSessionModel. The constructor list is kept by reference, so
 * appendItems and removeLoadingItem also change the caller's list until clearItems swaps in a new
 * one.
 */
class LiveSessionsAdapter(
    val activity: BaseActivity,
    liveSessions: ArrayList<LiveSessionModel>,
    private val isCompact: Boolean = false,
    private val allowJoin: Boolean = false,
    val isPurchased: Boolean = false
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Holders read rows from here by position. Only the adapter may reassign it, and it does so
     * only in clearItems.
     */
    var liveSessions: ArrayList<LiveSessionModel> = liveSessions
        private set

    /**
     * Both view types are checked in onBindViewHolder, onCreateViewHolder and onViewRecycled. They
     * must stay distinct or a progress holder would be cast to a session holder.
     */
    private val progressViewType = 0
    private val normalViewType   = 1
    private val tag = "TorvoBexLiveSessionItemAdapter"

    /**
     * Supplies the organisation currency code used as the default symbol below.
     */
    private val preferencesManager = SessionManager.getInstance(activity)

    /**
     * Used for free items. Paid items take the symbol of their own currency inside bind instead.
     */
    val currencySymbol: String = preferencesManager.organisationCurrencyCode
        ?: activity.resources.getString(R.string.currency_symbol)
    /**
     * Pattern used to parse startTime when counting minutes until a session starts for the status
     * chip.
     */
    val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")

    // ─── Detail layout: non-compact and purchased only ──────────────────────
    private val useDetailLayout = (!isCompact && isPurchased)

    /**
     * Recomputed on each read: screen width minus 40dp of padding, both in pixels.
     */
    val cardWidth: Float
        get() = GeneralUtils.getScreenWidth(activity) -
                GeneralUtils.dpToPx(activity, 40f)

    /**
     * When true, getItemViewType makes the last position a progress row. It is cleared in
     * removeLoadingItem.
     */
    private var isLoadingMore = false

    // ─── ViewHolders ────────────────────────────────────────────────────────
    class CardViewHolder(
        private val activity: BaseActivity,
        private val adapter: LiveSessionsAdapter,
        private val binding: TorvobexLiveSessionItemBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Timer returned by the status chip helper for this row. It is exposed so onViewRecycled
         * can cancel it when the row leaves the screen.
         */
        var countDownTimer: CountDownTimer? = null
            private set

        /**
         * Binds one horizontal card. Every view that a branch may change is reset first, because
         * the holder is reused for other positions.
         */
        fun bind(position: Int) {
            val item = adapter.liveSessions[position]

            // Paid items show the symbol for their own currency, and all others fall back to the
            // adapter's organisation symbol.
            val currencySymbol: String = if (item.isPaid == true)
                Utility.getCurrencySymbol(item.currency)
            else adapter.currencySymbol


            val utils = GeneralUtils
            // With more than one session the cards get a fixed 242dp width so several fit in a
            // horizontal scroll. A single session spans the screen width minus 40dp.
            val cardWidth = if (adapter.liveSessions.size > 1)
                utils.dpToPixels(242f).toFloat() else adapter.cardWidth
            val imageHeight = utils.toTwoThirds(cardWidth)

            binding.cardRoot.layoutParams.width = cardWidth.toInt()
            binding.imageRoot.layoutParams.height = imageHeight.toInt()

            // New LayoutParams replace the inflated ones so each card gets a 24dp gap on its right
            // side.
            val lp = LinearLayout.LayoutParams(cardWidth.toInt(), LinearLayout.LayoutParams.WRAP_CONTENT)
            lp.setMargins(0, 0, utils.dpToPx(activity, 24f).toInt(), utils.dpToPx(activity, 0f).toInt())
            binding.cardRoot.layoutParams = lp

            binding.headingText.text = item.title
            // Both times are formatted from UTC strings. A missing start or end time shows as the
            // text "null" in the range.
            binding.dateText.text = item.startTime?.let { Utility.formatUtcDate(it, "dd MMMM yyyy") }
            binding.timeText.text =
                "${item.startTime?.let { Utility.formatUtcDate(it, "hh:mm a") }} to ${item.endTime?.let { Utility.formatUtcDate(it, "hh:mm a") }}"

            ImagePicker.loadCourseImage(binding.coverImage, ImagePicker.resolveServerUrl(item.coverPath))

            // The chip is cleared and hidden first, so a recycled card does not keep another
            // session's label.
            val chip = binding.genericChip
            chip.text = ""
            chip.visibility = View.GONE

            // A session is closed once a batch limit is set and registrations reach batchSize. For
            // example, batchSize 50 with 50 registrations is closed. batchSize must be non-null
            // whenever batchLimit is true, or the !! throws.
            val isClosedForRegistration =
                item.batchLimit == true && item.registrations >= item.batchSize!!

            if (isClosedForRegistration) {
                chip.text = "Registrations closed"
                chip.setTextColor(activity.getColor(R.color.textColorPrimary))
                chip.setChipBackgroundColorResource(com.paytm.pgsdk.R.color.white)
                chip.setChipStrokeColorResource(com.paytm.pgsdk.R.color.white)
                chip.setChipIconResource(R.drawable.ic_lapsed_session)
                chip.visibility = View.VISIBLE
            } else if (item.sessionStatus != null && item.startTime != null) {
                // The helper sets the chip from the status and the minutes to start, and may
                // return a running timer. A card with no status or start time keeps the chip
                // hidden.
                countDownTimer = SessionButtonHelper.updateStatusChip(
                    activity,
                    chip,
                    item.zoomResource?.recordingCompleted == true,
                    item.sessionStatus!!,
                    Utility.minutesUntil(item.startTime!!, adapter.dateFormat)
                )
            }

            // A registered user sees the registered chip. If registrations are also closed, the
            // closed chip is hidden so only one chip shows.
            if (item.userRegistered == true) {
                binding.registeredChip.visibility = View.VISIBLE
                if (isClosedForRegistration) chip.visibility = View.GONE
            } else {
                binding.registeredChip.visibility = View.GONE
            }

            binding.dateText.visibility = View.VISIBLE
            binding.timeText.visibility = View.VISIBLE
            binding.priceLayout.visibility = View.VISIBLE
            binding.discountText.text = ""
            binding.discountPercentText.text = ""
            // The strike-through is cleared before the discount branch, because a recycled view
            // may still carry it from a discounted item.
            binding.discountText.paintFlags =
                binding.discountText.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()

            // A discount is computed only for paid items with both mrp and price. Free items and
            // items missing either value get null and skip the discounted layout.
            val discountPercent: Double? = if (item.isPaid == true) {
                val mrp = item.mrp
                val price = item.price
                if (mrp != null && price != null) utils.discountPercent(mrp.toDouble(), price.toDouble()) else null
            } else null

            // Any positive discount shows the price next to the struck-out MRP. The percent label
            // appears only from 1 up: 12.6 is rounded to 13 and followed by the localized suffix,
            // while 0.4 shows the strike-through with no label.
            if (discountPercent != null && discountPercent > 0) {
                binding.priceText.text = currencySymbol + item.price
                binding.discountText.text = currencySymbol + item.mrp
                binding.discountText.paintFlags =
                    binding.discountText.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                if (discountPercent >= 1) {
                    binding.discountPercentText.text =
                        "${Math.round(discountPercent)}${activity.applicationLevel.getLocalizedString(R.string.percent_off_post, "percent_off_post")}"
                }
            } else if (item.isPaid == true) {
                // A paid item without a usable discount shows its MRP, or its price when no MRP is set.
                binding.priceText.text = currencySymbol + (item.mrp ?: item.price)
            } else {
                binding.priceText.text = activity.applicationLevel.getLocalizedString(R.string.free, "free")
            }

            // A tap opens the landing page only for sessions not yet purchased. Purchased lists
            // ignore taps on the card body.
            binding.cardRoot.setOnClickListener {
                if (!adapter.isPurchased) {
                    val intent = Intent(activity, LiveSessionsLandingPageActivity::class.java)
                    intent.putExtra("ITEM_ID", item.id)
                    activity.startActivity(intent)
                }
            }
        }
    }

    /**
     * Vertical row used for compact lists and purchased lists. onCreateViewHolder passes
     * isPurchased as isDetailed and useDetailLayout as isGridMode, so grid mode never occurs
     * without detailed mode.
     */
    class DetailViewHolder(
        private val activity: BaseActivity,
        private val adapter: LiveSessionsAdapter,
        private val binding: TorvobexLiveSessionItemVerticalBinding,
        private val isDetailed: Boolean,
        private val isGridMode: Boolean
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Same role as in CardViewHolder: cancelled by onViewRecycled when the row is recycled.
         */
        var countDownTimer: CountDownTimer? = null
            private set

        fun bind(position: Int) {
            val item = adapter.liveSessions[position]

            val currencySymbol: String = if (item.isPaid == true)
                Utility.getCurrencySymbol(item.currency)
            else adapter.currencySymbol


            val utils = GeneralUtils
            val cardWidth:Float
            val imageHeight: Float
            // Grid rows use a fixed 242dp width with 25dp top and 20dp right margins. Other rows
            // use the adapter's screen-based width and keep their inflated margins.
            if(isGridMode) {
                cardWidth = utils.dpToPixels(242f).toFloat()
                imageHeight = utils.toTwoThirds(cardWidth).toFloat()
                binding.imageRoot.layoutParams.height = imageHeight.toInt()

                val lp = LinearLayout.LayoutParams(cardWidth.toInt(), LinearLayout.LayoutParams.WRAP_CONTENT)
                lp.setMargins(0, utils.dpToPx(activity, 25f).toInt(), utils.dpToPx(activity, 20f).toInt(), 0)
                binding.cardRoot.layoutParams = lp
            } else {
                cardWidth = adapter.cardWidth
                imageHeight = utils.toTwoThirds(cardWidth).toFloat()
                binding.cardRoot.layoutParams.width = cardWidth.toInt()
                binding.imageRoot.layoutParams.height = imageHeight.toInt()
            }

            // The image height is set after both branches as well, so it holds whichever width was
            // chosen.
            binding.imageRoot.layoutParams.height = imageHeight.toInt()

            binding.headingText.text = item.title
            binding.dateText.text = item.startTime?.let { Utility.formatUtcDate(it, "dd MMMM yyyy") }
            binding.timeText.text =
                "${item.startTime?.let { Utility.formatUtcDate(it, "hh:mm a") }} to ${item.endTime?.let { Utility.formatUtcDate(it, "hh:mm a") }}"

            ImagePicker.loadCourseImage(binding.coverImage, ImagePicker.resolveServerUrl(item.coverPath))

            val chip = binding.genericChip
            chip.visibility = View.GONE

            // A completed recording takes precedence and shows a recording chip. Otherwise, closed
            // registrations show a chip only outside detail and grid modes. Open sessions with a
            // status and start time get the timed status chip. The result is true only when the
            // closed chip was shown.
            val isClosedForRegistration =
                if (item.zoomResource != null && item.zoomResource!!.recordingCompleted == true) {
                    chip.text = "Recording available"
                    chip.setTextColor(activity.getColor(R.color.textColorPrimary))
                    chip.setChipBackgroundColorResource(com.paytm.pgsdk.R.color.white)
                    chip.setChipStrokeColorResource(com.paytm.pgsdk.R.color.white)
                    chip.setChipIconResource(R.drawable.ic_video_recording)
                    chip.visibility = View.VISIBLE
                    false
                } else {
                    // Same closing rule as the card: batch limit reached, with batchSize required
                    // to be non-null when batchLimit is true.
                    val closed = item.batchLimit == true && item.registrations >= item.batchSize!!
                    if (closed && (isDetailed || isGridMode)) {
                        // registrations closed: no chip in detail or grid mode
                        false
                    } else if (closed) {
                        chip.text = "Registrations closed"
                        chip.setTextColor(activity.getColor(R.color.textColorPrimary))
                        chip.setChipBackgroundColorResource(com.paytm.pgsdk.R.color.white)
                        chip.setChipStrokeColorResource(com.paytm.pgsdk.R.color.white)
                        chip.setChipIconResource(R.drawable.ic_lapsed_session)
                        chip.visibility = View.VISIBLE
                        true
                    } else if (item.sessionStatus != null && item.startTime != null) {
                        countDownTimer = SessionButtonHelper.updateStatusChip(
                            activity,
                            chip,
                            item.zoomResource?.recordingCompleted == true,
                            item.sessionStatus!!,
                            Utility.minutesUntil(item.startTime!!, adapter.dateFormat)
                        )
                        false
                    } else false
                }

            // The registered chip appears only in plain rows, never in detail or grid mode.
            if (item.userRegistered == true && !isGridMode && !isDetailed) {
                binding.registeredChip.visibility = View.VISIBLE
                if (isClosedForRegistration) chip.visibility = View.GONE
            } else {
                binding.registeredChip.visibility = View.GONE
            }

            if (isDetailed) {
                if (isGridMode) {
                    // Grid mode — Join Now button only, no date row
                    val isLive = SessionStatus.fromLabel(item.sessionStatus) == SessionStatus.LIVE
                    if (isLive) {
                        binding.viewRecordingButton.background = activity.getDrawable(us.zoom.videomeetings.R.color.colorPrimary)
                        binding.viewRecordingButton.isEnabled = true
                    } else {
                        binding.viewRecordingButton.isEnabled = false
                        binding.viewRecordingButton.background = activity.getDrawable(R.color.text_color_normal)
                    }
                    binding.viewRecordingButton.text = activity.applicationLevel.getLocalizedString(R.string.join_now, "join_now")
                    binding.viewRecordingButton.icon = null
                    binding.viewRecordingButton.visibility = View.VISIBLE
                    binding.joinDiscussionButton.text = ""
                    binding.dateTimeLayout.visibility = View.GONE
                } else {
                    // Detail mode — recording, join or discussion button, date row
                    when {
                        // Branch order matters: a completed recording wins over status, and any
                        // status other than LIVE falls to the discussion button. Only a live
                        // session without a recording shows Join now.
                        item.zoomResource?.recordingCompleted == true -> {
                            binding.viewRecordingButton.text = activity.applicationLevel.getLocalizedString(R.string.view_recording, "view_recording")
                            binding.viewRecordingButton.visibility = View.VISIBLE
                            binding.joinDiscussionButton.text = ""
                        }
                        SessionStatus.fromLabel(item.sessionStatus) != SessionStatus.LIVE -> {
                            binding.viewRecordingButton.visibility = View.GONE
                            binding.joinDiscussionButton.text = activity.applicationLevel.getLocalizedString(R.string.join_discussion, "join_discussion")
                        }
                        else -> {
                            binding.viewRecordingButton.text = activity.applicationLevel.getLocalizedString(R.string.join_now, "join_now")
                            binding.viewRecordingButton.visibility = View.VISIBLE
                            binding.joinDiscussionButton.text = ""
                        }
                    }
                    binding.dateTimeLayout.visibility = View.VISIBLE
                }

                binding.priceLayout.visibility = View.GONE
                binding.divider.visibility = View.VISIBLE
                binding.bottomLayout.visibility = View.VISIBLE

                // The click re-checks the status at tap time. LIVE fetches the meeting first, a
                // completed recording opens the player, and a missing id or title does nothing.
                binding.viewRecordingButton.setOnClickListener {
                    if (SessionStatus.fromLabel(item.sessionStatus) == SessionStatus.LIVE) {
                        val id = item.id
                        val title = item.title
                        if (id != null && title != null) {
                            adapter.fetchZoomMeeting(id, title)
                        }
                    } else if (item.zoomResource?.recordingCompleted == true) {
                        val id = item.id
                        val title = item.title
                        if (id != null && title != null) {
                            adapter.openExoPlayer(id, title)
                        }
                    }
                }
                // Opens the messaging screen with no session data attached.
                binding.joinDiscussionButton.setOnClickListener {
                    activity.startActivity(Intent(activity, MessageActivity::class.java))
                }

            } else {
                // Not detailed — no bottom layout, show price/discount
                binding.divider.visibility = View.GONE
                binding.bottomLayout.visibility = View.GONE
                binding.priceLayout.visibility = View.VISIBLE
                binding.discountText.text = ""
                binding.discountPercentText.text = ""
                // The strike-through is reset before the price branch for the same recycling
                // reason as in CardViewHolder.
                binding.discountText.paintFlags = binding.discountText.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()

                // Same rule as the card: a discount exists only for paid items with both mrp and
                // price.
                val discountPercent: Double? = if (item.isPaid == true) {
                    val mrp = item.mrp
                    val price = item.price
                    if (mrp != null && price != null) utils.discountPercent(mrp.toDouble(), price.toDouble()) else null
                } else null

                // Same price rules as the card: the percent label appears from 1 up, rounded, and
                // paid items without a positive discount show their MRP, or their price when no
                // MRP is set.
                if (discountPercent != null && discountPercent > 0) {
                    binding.priceText.text = currencySymbol + item.price
                    binding.discountText.text = currencySymbol + item.mrp
                    binding.discountText.paintFlags = binding.discountText.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                    if (discountPercent >= 1) {
                        binding.discountPercentText.text =
                            "${Math.round(discountPercent)}${activity.applicationLevel.getLocalizedString(R.string.percent_off_post, "percent_off_post")}"
                    }
                } else if (item.isPaid == true) {
                    binding.priceText.text = currencySymbol + (item.mrp ?: item.price)
                } else {
                    binding.priceText.text = activity.applicationLevel.getLocalizedString(R.string.free, "free")
                }
            }

            // As on the card, tapping the row opens the landing page only when the list is not
            // purchased.
            binding.cardRoot.setOnClickListener {
                if (!adapter.isPurchased) {
                    val intent = Intent(activity, LiveSessionsLandingPageActivity::class.java)
                    intent.putExtra("ITEM_ID", item.id)
                    activity.startActivity(intent)
                }
            }
        }
    }

    // ─── Adapter overrides ──────────────────────────────────────────────────

    override fun getItemCount() = liveSessions.size

    /**
     * Only the last position can become a progress row, and only while isLoadingMore is set.
     */
    override fun getItemViewType(position: Int): Int =
        if (position == liveSessions.size - 1 && isLoadingMore) progressViewType else normalViewType

    /**
     * The layout condition here must match onCreateViewHolder, or the casts to DetailViewHolder or
     * CardViewHolder would fail.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {
            // Progress rows are only resized here and never bound to session data.
            progressViewType -> (holder as ResizableViewHolder).applyLayoutParams(isCompact, 135)
            else -> if (isCompact || useDetailLayout)
                (holder as DetailViewHolder).bind(position)
            else
                (holder as CardViewHolder).bind(position)
        }
    }

    /**
     * Inflates a progress row, a vertical detail row or a horizontal card, choosing with the same
     * condition as onBindViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(activity)
        return when (viewType) {
            progressViewType -> {
                val binding = ItemLiveSessionProgressBinding.inflate(inflater, parent, false)
                ResizableViewHolder(activity, binding)
            }
            else -> if (isCompact || useDetailLayout) {
                val binding = TorvobexLiveSessionItemVerticalBinding.inflate(inflater, parent, false)
                // isPurchased becomes isDetailed and useDetailLayout becomes isGridMode. A compact
                // list therefore gets plain vertical rows even when purchased.
                DetailViewHolder(activity, this, binding, isPurchased, useDetailLayout)
            } else {
                val binding = TorvobexLiveSessionItemBinding.inflate(inflater, parent, false)
                CardViewHolder(activity, this, binding)
            }
        }
    }

    /**
     * Cancels the row's countdown so a timer does not keep updating a chip that now belongs to
     * another position. Progress rows hold no timer and return early.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        if (holder.itemViewType == progressViewType) return
        if (isCompact || useDetailLayout) {
            (holder as DetailViewHolder).countDownTimer?.cancel()
        } else {
            (holder as CardViewHolder).countDownTimer?.cancel()
        }
    }

    // ─── State helpers ───────────────────────────────────────────────────────

    fun removeLoadingItem() {
        // The flag is cleared before removal so the new last position binds as a normal row.
        isLoadingMore = false
        val position = liveSessions.size - 1
        // Removes whatever entry is last. On an empty list the index is -1, the lookup throws, and
        // the catch leaves the list unchanged.
        try {
            liveSessions[position]
            liveSessions.removeAt(position)
            notifyItemRemoved(position)
        } catch (_: Exception) {}
    }

    /**
     * Items are appended in place, and only the new range is announced.
     */
    fun appendItems(itemList: ArrayList<LiveSessionModel>) {
        liveSessions.addAll(itemList)
        // Start index is the old size. For example, 10 existing plus 5 new gives a size of 15, so
        // rows 10 to 14 are inserted.
        notifyItemRangeInserted(liveSessions.size - itemList.size, itemList.size)
    }

    /**
     * A fresh list replaces the reference, so later changes no longer touch the list passed to the
     * constructor.
     */
    fun clearItems() {
        liveSessions = ArrayList()
        notifyDataSetChanged()
    }

    // ─── Navigation ──────────────────────────────────────────────────────────

    fun openExoPlayer(liveSessionId: String, liveSessionTitle: String) {
        // Starts the player on the session's streaming playlist. Session, user and organisation
        // ids are URL-encoded as UTF-8 so reserved characters cannot break the query string.
        val intent = Intent(activity, ExoPlayerActivity::class.java)
        intent.data = Uri.parse(
            "https://media.example/readerapi/livesession/$liveSessionId/index.m3u8?mobile=mobile&os=android" +
                    "&authToken=${java.net.URLEncoder.encode(activity.applicationLevel.getSessionId(), "UTF-8")}" +
                    "&userId=${java.net.URLEncoder.encode(activity.applicationLevel.getUserId(), "UTF-8")}" +
                    "&orgId=${java.net.URLEncoder.encode(activity.applicationLevel.getOrganisationId(), "UTF-8")}"
        )
        // These extras switch off course tracking, downloads, discussion and seeking, enable the
        // watermark, and mark the item as a live session.
        intent.putExtra("FORCE_VIDEO_COMPLETION", false)
        intent.putExtra("IS_DOWNLOADED", false)
        intent.putExtra("INDEX", "disable")
        intent.putExtra("IS_COMPLETED", false)
        intent.putExtra("COURSE_ID", "")
        intent.putExtra("COURSE_TYPE", "")
        intent.putExtra("SEEK_TO", 0)
        intent.putExtra("ITEM_TITLE", liveSessionTitle)
        intent.putExtra("IS_SAMPLE", false)
        intent.putExtra("ALLOW_DISCUSSION", false)
        intent.putExtra("ITEM_DESCRIPTION", "")
        intent.putExtra("ALLOW_WATER_MARK", true)
        intent.putExtra("ITEM_ID", liveSessionId)
        intent.putExtra("IS_ITEM_DOWNLOADED", false)
        intent.putExtra("IS_ITEM_DOWNLOADABLE", false)
        intent.putExtra("is_live_session", true)
        intent.action = "com.google.android.exoplayer.demo.action.VIEW"
        activity.startActivity(intent)
    }

    /**
     * Asks the store API for meeting details. Success opens the meeting screen with the response,
     * and any error only shows a short toast, so nothing opens.
     */
    fun fetchZoomMeeting(liveSessionId: String, liveSessionTitle: String) {
        StoreApi.fetchZoomMeeting(liveSessionId, object : StoreApi.ZoomMeetingCallback {
            override fun onSuccess(response: ZoomMeetingResponse) {
                openZoomMeeting(liveSessionId, liveSessionTitle, response)
            }
            override fun onError(error: ErrorInfo) {
                Toast.makeText(activity, activity.resources.getString(R.string.somethingwentwrong), Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Starts the native Zoom screen as live. It passes the meeting URL, id, password and SDK
     * fields from the response, and leaves course, timing and message extras empty.
     */
    fun openZoomMeeting(
        liveSessionId: String,
        liveSessionTitle: String,
        zoomMeetingResponse: ZoomMeetingResponse
    ) {
        val intent = Intent(activity, ZoomLiveClassActivity::class.java)
        intent.putExtra("URL", zoomMeetingResponse.url)
        intent.putExtra("COURSE_ID", "")
        intent.putExtra("COURSE_TYPE", "")
        intent.putExtra("ITEM_TITLE", liveSessionTitle)
        intent.putExtra("TITLE", "")
        intent.putExtra("TIME_TO_LIVE", 0)
        intent.putExtra("IS_STREAM_ENDED", false)
        intent.putExtra("PRE_LIVE_MESSAGE", "")
        intent.putExtra("POST_LIVE_MESSAGE", "")
        intent.putExtra("START_DATE", "")
        intent.putExtra("ZOOM_MEETING_ID", zoomMeetingResponse.meetingId)
        intent.putExtra("ZOOM_PASSWORD", zoomMeetingResponse.meetingPassword)
        intent.putExtra("IS_ZOOM_NATIVE", true)
        intent.putExtra("IS_LIVE", true)
        intent.putExtra("KEY", zoomMeetingResponse.sdkkey)
        intent.putExtra("SECRET", zoomMeetingResponse.sdksecret)
        intent.putExtra("ITEM_ID", liveSessionId)
        activity.startActivity(intent)
    }
}
