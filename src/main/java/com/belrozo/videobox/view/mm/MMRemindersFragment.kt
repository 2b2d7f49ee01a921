/*
 * Shows the signed-in user's reminders in a three-tab list (All, Upcoming, Past) and acts on the
 * messages those reminders point to. It reads state from an activity-scoped MMRemindersViewModel,
 * and ReminderAdapter renders the rows and sends their clicks back here through the list item
 * event listener. From there a click can play a voice message, open an image list or file viewer,
 * show a context menu, forward or share, place a call or join a meeting. Actions that need a
 * runtime permission store their target in a pending field, request the permission, and finish in
 * handlePermissionResult. The view model must be set up before anything reads it, and audio must
 * be stopped before the binding is dropped in onDestroyView.
 */
package com.belrozo.videobox.view.mm

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.google.android.material.tabs.TabLayout
import com.belrozo.videobox.MMImageListActivity
import com.belrozo.videobox.PBXSMSActivity
import com.belrozo.videobox.SimpleActivity
import com.belrozo.videobox.VideoBoxApplication
import com.belrozo.videobox.confapp.meeting.premeeting.joinscene.ZmCheckExistingCall
import com.belrozo.videobox.deeplink.DeepLinkViewModel
import com.belrozo.videobox.fragment.MMChatLauncher
import com.belrozo.videobox.fragment.menu.LinkMenuItem
import com.belrozo.videobox.fragment.menu.MeetingNumberMenuItem
import com.belrozo.videobox.livedata.RemindersLivedata
import com.belrozo.videobox.ptapp.IMProtos
import com.belrozo.videobox.ptapp.ZoomLogEventTracking
import com.belrozo.videobox.ptapp.mm.IMAudioSessionMgr
import com.belrozo.videobox.sip.server.CmmSIPCallManager
import com.belrozo.videobox.view.JoinConfView
import com.belrozo.videobox.viewmodel.MMRemindersViewModel
import java.io.File
import java.io.FileInputStream
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import us.zoom.core.helper.ZMLog
import us.zoom.libtools.receiver.HeadsetUtil
import us.zoom.libtools.storage.PreferenceUtil
import us.zoom.libtools.utils.ZmMimeTypeUtils
import us.zoom.proguard.AttachmentAdapter
import us.zoom.proguard.BaseFragment
import us.zoom.proguard.ChatRoomHelper
import us.zoom.proguard.ClickUtils
import us.zoom.proguard.CollectionHelper
import us.zoom.proguard.ContentRouter
import us.zoom.proguard.ContextMenuAdapter
import us.zoom.proguard.ContextMenuDialog
import us.zoom.proguard.ContextMenuItem
import us.zoom.proguard.DeepLinkEvent
import us.zoom.proguard.DeepLinkHelper
import us.zoom.proguard.DeepLinkManager
import us.zoom.proguard.DeepLinkViewModelFactory
import us.zoom.proguard.DeviceUtils
import us.zoom.proguard.DlpHelper
import us.zoom.proguard.EmojiCountItem
import us.zoom.core.event.EventAction
import us.zoom.proguard.FileMenuAdapter
import us.zoom.proguard.FileMenuItem
import us.zoom.proguard.FileOpenHelper
import us.zoom.proguard.FileValidator
import us.zoom.proguard.ForwardPicker
import us.zoom.proguard.FragmentMmRemindersBinding
import us.zoom.proguard.FragmentRouter
import us.zoom.core.event.IUIElement
import us.zoom.proguard.ImageShareSupport
import us.zoom.proguard.IntegrationAuthChecker
import us.zoom.proguard.IntegrationNames
import us.zoom.proguard.InviteBuddyHelper
import us.zoom.proguard.JoinMeetingHelper
import us.zoom.proguard.KeyboardUtils
import us.zoom.proguard.MakeCallHelper
import us.zoom.proguard.MessageCardHelper
import us.zoom.proguard.MessageCardTabletHelper
import us.zoom.proguard.MessageDeleteDialog
import us.zoom.proguard.MessageDetailHelper
import us.zoom.proguard.MessageFileActions
import us.zoom.proguard.MessageOpenHelper
import us.zoom.proguard.MessageSelection
import us.zoom.proguard.MessageUtils
import us.zoom.proguard.MessengerHelper
import us.zoom.proguard.NetworkUtils
import us.zoom.proguard.PbxAudioHelper
import us.zoom.proguard.PermissionDialogHelper
import us.zoom.proguard.PhoneFeatures
import us.zoom.proguard.PrefKeyHelper
import us.zoom.proguard.ReactionEmoji
import us.zoom.proguard.ReminderAdapter
import us.zoom.proguard.ReminderItem
import us.zoom.proguard.ReminderRepositoryProvider
import us.zoom.proguard.ReminderViewModelFactory
import us.zoom.proguard.ShareLogger
import us.zoom.proguard.ShareToChatHelper
import us.zoom.proguard.SignOnHelper
import us.zoom.proguard.SimpleMessageDialog
import us.zoom.proguard.StickerHelper
import us.zoom.proguard.StringUtils
import us.zoom.proguard.SuspiciousLinkDialogs
import us.zoom.proguard.UiState
import us.zoom.proguard.WhiteboardHelper
import us.zoom.proguard.ZmAlertDialog
import us.zoom.proguard.ZmToastUtils
import us.zoom.proguard.exhaustive
import us.zoom.uicommon.activity.ZMActivity
import us.zoom.uicommon.adapter.ZMMenuAdapter
import us.zoom.videomeetings.R

/**
 * Rows built by ReminderAdapter receive this fragment as their event listener, so every message
 * bubble click in the list ends up in one of the overrides below. As a SensorEventListener it gets
 * proximity events only while startMonitorProximity has it registered, which happens during voice
 * playback.
 */
class MMRemindersFragment :
    BaseFragment(),
    MMThreadsRecyclerView.IMessageListItemEventListener,
    SensorEventListener {

    companion object {
        private const val TAG = "MMRemindersFragment"

        /**
         * 101 and 102 tag the forward results that onActivityResult matches. 104 to 107 and the
         * 1001 and 2001 codes tag runtime permission requests, and handlePermissionResult
         * dispatches on them to resume the stored action. 103 is given to ForwardPicker by
         * shareToSession when the forward goes back into the source session.
         */
        private const val REQUEST_FORWARD_SINGLE = 101
        private const val REQUEST_FORWARD_MULTIPLE = 102
        private const val REQUEST_FORWARD_CHAT = 103
        const val REQUEST_SAVE_STICKER = 104
        const val REQUEST_SAVE_FILE = 105
        const val REQUEST_DOWNLOAD_FILE = 106
        private const val REQUEST_SAVE_VIDEO = 107
        private const val REQUEST_CALL_PHONE = 1001
        private const val REQUEST_MAKE_CALL = 2001

        /**
         * Keys of the bundle handed to the forward and share routers. The same keys are read back
         * from the result extras in onActivityResult, so the session id and message guid put in
         * openMessageDetail or shareFileMessage come back there unchanged.
         */
        private const val SESSION_ID_KEY = "session_id"
        private const val MESSAGE_ID_KEY = "message_id"

        /**
         * Argument keys filled by show and read in onViewCreated, both to skip the
         * reminders-disabled dismissal and to ask the view model to highlight one reminder.
         */
        const val NOTIFICATION_SESSION_ID_KEY = "notification_session_id"
        const val NOTIFICATION_SERVER_TIME_KEY = "notification_server_time"

        const val DELAY_MS = 2000L

        /**
         * Fully qualified class name that ContentRouter receives on tablets, so the routed share
         * screen can address its result to this fragment.
         */
        private val CLASS_NAME = MMRemindersFragment::class.java.name

        /**
         * Opens this fragment inside SimpleActivity. The session id and server time are optional,
         * and a notification can pass them so the matching reminder gets highlighted once the list
         * loads.
         */
        fun show(
            context: ZMActivity,
            sessionId: String? = null,
            reminderServerTime: Long? = null,
        ) {
            val args =
                Bundle().apply {
                    // putString stores the key even when sessionId is null, so a bundle built here
                    // contains NOTIFICATION_SESSION_ID_KEY in every case. The server time key is
                    // present only when a value was given.
                    putString(NOTIFICATION_SESSION_ID_KEY, sessionId)
                    reminderServerTime?.let { putLong(NOTIFICATION_SERVER_TIME_KEY, it) }
                }
            SimpleActivity.show(
                context,
                MMRemindersFragment::class.java.name,
                args,
                0,
                false,
                true,
            )
        }
    }

    /**
     * Targets saved before a runtime permission request. Each one is read back by the
     * handlePermissionResult branch whose request code was used when it was stored.
     * pendingDownloadIndex goes with pendingDownloadItem and picks the file inside a multi-file
     * message.
     */
    private var pendingExportFile: File? = null
    private var pendingStickerFile: File? = null
    private var pendingDownloadItem: MMMessageItem? = null
    private var pendingDownloadIndex: Int = 0
    private var pendingVideoItem: MMMessageItem? = null

    // Audio
    private var currentAudioItem: MMMessageItem? = null
    /**
     * Player used for voice types other than 56 and 57. It is created in playAudioMessage and set
     * back to null by stopAudioMessage, by the completion listener and by the failure path.
     * currentAudioItem, declared just above, is the item now playing and is null whenever nothing
     * plays.
     */
    private var mediaPlayer: MediaPlayer? = null

    /**
     * Holds at most one alert from reminderFlow. Each new message dismisses the previous dialog
     * before replacing it.
     */
    internal var messageDialog: Dialog? = null

    /**
     * Set in onCreateView and cleared in onDestroyView. getBinding() uses !!, so calling it
     * outside that window throws.
     */
    private var binding: FragmentMmRemindersBinding? = null
    /**
     * Assigned in setupViewModel from onViewCreated. Because the provider is the activity, other
     * fragments of the same activity that ask for MMRemindersViewModel get this same instance.
     */
    internal lateinit var viewModel: MMRemindersViewModel
    private lateinit var deepLinkingViewModel: DeepLinkViewModel

    /**
     * pendingCallNumber waits on the CALL_PHONE request (REQUEST_CALL_PHONE).
     * pendingMakeCallNumber waits on the permissions MakeCallHelper reports as missing
     * (REQUEST_MAKE_CALL) and is cleared once that call is made.
     */
    private var pendingCallNumber: String? = null
    private var pendingMakeCallNumber: String? = null

    /**
     * The dialogs are kept so that opening a new menu first dismisses any menu still showing.
     */
    private var contextMenuDialog: ContextMenuDialog? = null
    private var multipleMenuDialog: ContextMenuDialog? = null

    /**
     * Music stream bookkeeping for one playback. -1 means nothing was captured, and volumeAdjusted
     * is true only after this fragment has raised the volume itself. restoreVolume reads these
     * values and then resets all three.
     */
    private var volumeAdjusted = false
    private var originalVolume = -1
    private var boostedVolume = -1

    // Ends a voice message played by the audio session once its duration has passed
    private val audioDelayRunnable =
        Runnable {
            // Runs the same cleanup as the MediaPlayer completion listener in playAudioMessage:
            // clear the playing flag and the current item, mark it read, release the sensor and
            // restore volume. Session playback has no completion callback here, so this timed
            // runnable stands in for one.
            currentAudioItem?.let {
                it.isPlaying = false
            }
            currentAudioItem = null
            viewModel.markItemRead()
            stopMonitorProximity()
            restoreVolume()
        }

    /**
     * Bound to the main looper so audioDelayRunnable runs on the UI thread. stopAudioMessage and
     * playAudioMessage cancel it through removeCallbacks before it can fire on a stopped item.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    // UI
    private val reminderAdapter: ReminderAdapter =
        ReminderAdapter(
            object : ReminderAdapter.Listener {
                // The adapter is built when the fragment is constructed, before any view exists,
                // and it also receives this fragment as the row event listener. It asks for a
                // scroll after each list update, but the scroll happens only when the view model
                // flagged a pending refresh. The flag is cleared first, so later updates do not
                // move the list again.
                override fun onScrollToPosition(index: Int) {
                    if (viewModel.getRefreshPending()) {
                        viewModel.setRefreshPending(false)
                        getBinding().messageList.scrollToPosition(index)
                    }
                }

                override fun onEditReminder(reminderInfo: IMProtos.ReminderInfo) {
                    // A missing status falls back to 0. The activity check comes before
                    // requireActivity(), which would throw while the fragment is detached.
                    val status = viewModel.getReminderStatus(reminderInfo) ?: 0
                    activity ?: return
                    RemindMeSheetFragment
                        .newInstance(reminderInfo.session, reminderInfo.svrTime, status)
                        .show(
                            requireActivity().supportFragmentManager,
                            "RemindMeSheetFragment",
                        )
                }

                override fun onShowContextMenu(reminderItem: MMMessageItem?) {
                    reminderItem?.let { showContextMenu(it) }
                }

                override fun onRemoveReminder(reminderInfo: IMProtos.ReminderInfo) {
                    // Any playing audio is stopped before the reminder is marked done. When
                    // markReminderDone reports failure the user gets a long error toast.
                    stopAudioMessage()
                    val isSuccess = viewModel.markReminderDone(reminderInfo)
                    if (!isSuccess) {
                        ZmToastUtils.showText(
                            getString(R.string.zm_mm_reminders_reminder_error_285622),
                            Toast.LENGTH_LONG,
                        )
                    }
                }
            },
            this,
        )

    /**
     * Throws a NullPointerException before onCreateView or after onDestroyView. Callbacks that can
     * arrive outside the view lifecycle must not reach it.
     */
    internal fun getBinding(): FragmentMmRemindersBinding = binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = FragmentMmRemindersBinding.inflate(inflater, container, false)
        return getBinding().root
    }

    override fun onDestroyView() {
        // Unregistering comes first so no event is delivered while the view is being torn down.
        // stopAudioMessage then releases the player, the sensor listener and the volume boost, and
        // binding is cleared last, after super.
        EventBus.getDefault().unregister(this)
        stopAudioMessage()
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)

        // Must run before the isRemindersEnabled check, because viewModel is lateinit and reading
        // it earlier throws.
        setupViewModel()

        if (!viewModel.isRemindersEnabled()) {
            // With reminders disabled, the fragment shows a toast and closes only when neither
            // notification key is in the arguments. An entry through show, or with only one key
            // present, continues to load the list.
            if (arguments?.containsKey(NOTIFICATION_SESSION_ID_KEY) == false &&
                arguments?.containsKey(NOTIFICATION_SERVER_TIME_KEY) == false
            ) {
                ZmToastUtils.showText(
                    resources.getString(R.string.zm_mm_reminders_disabled_285622),
                    Toast.LENGTH_LONG,
                )
                dismiss()
                return
            }
        }

        setupViews()

        // Bundle.getLong returns 0 for a missing key and the result is never null, so a session id
        // without a server time still requests a highlight, with time 0.
        arguments?.getString(NOTIFICATION_SESSION_ID_KEY)?.let { sessionId ->
            arguments?.getLong(NOTIFICATION_SERVER_TIME_KEY)?.let { reminderServerTime ->
                viewModel.requestHighlight(sessionId, reminderServerTime)
            }
        }

        setupDeepLinking()

        // Registered last, after the deep-link view model exists. onMessageEvent reads
        // deepLinkingViewModel, which is set in setupDeepLinking.
        EventBus.getDefault().register(this)
    }

    override fun onPause() {
        super.onPause()
        // The list is refreshed both when the fragment pauses and when it resumes, so the data is
        // reloaded around time spent on another screen such as a chat opened from a reminder.
        deepLinkingViewModel.onFragmentPause()
        viewModel.refreshReminders()
    }

    override fun onResume() {
        super.onResume()
        deepLinkingViewModel.onFragmentResume()
        viewModel.refreshReminders()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (context == null) {
            return
        }
        // Same rule as the landscape branch in setupViews, except this one also resets the buttons
        // on phones and in portrait. A tablet in landscape shows Back and hides Close, and every
        // other combination shows Close.
        if (DeviceUtils.isTablet(context) && newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getBinding().btnClose.visibility = View.GONE
            getBinding().btnBack.visibility = View.VISIBLE
        } else {
            getBinding().btnClose.visibility = View.VISIBLE
            getBinding().btnBack.visibility = View.GONE
        }
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Comes back from the router opened by shareFileMessage (REQUEST_FORWARD_SINGLE). The
        // session and message ids must both be non-blank, and the chosen receiver must be
        // non-empty, before forwardToChat runs.
        if (requestCode == REQUEST_FORWARD_SINGLE && resultCode == Activity.RESULT_OK && data != null) {
            val extras = data.extras ?: return
            val sessionId = extras.getString(SESSION_ID_KEY)
            val messageId = extras.getString(MESSAGE_ID_KEY)
            if (sessionId == null || sessionId.isBlank() || messageId == null || messageId.isBlank()) {
                return
            }
            // The picker reports one receiver under "selectedItem", so the receivers list holds at
            // most one entry.
            val selectedItem = data.getStringExtra("selectedItem")
            if (StringUtils.isEmptyOrNull(selectedItem)) {
                return
            }
            val receivers = ArrayList<String>()
            if (selectedItem != null) {
                receivers.add(selectedItem)
            }
            if (receivers.isNotEmpty()) {
                forwardToChat(receivers, sessionId, messageId)
            }
        } else if (requestCode == REQUEST_FORWARD_MULTIPLE && resultCode == Activity.RESULT_OK && data != null) {
            // Comes back from the router opened by openMessageDetail (REQUEST_FORWARD_MULTIPLE),
            // with the same validation. The single receiver then goes to shareToSession instead of
            // forwardToChat.
            val extras = data.extras ?: return
            val sessionId = extras.getString(SESSION_ID_KEY)
            val messageId = extras.getString(MESSAGE_ID_KEY)
            if (!(sessionId == null || sessionId.isBlank()) && !(messageId == null || messageId.isBlank())) {
                val selectedItem = data.getStringExtra("selectedItem")
                if (StringUtils.isEmptyOrNull(selectedItem)) {
                    return
                }
                val receivers = ArrayList<String>()
                if (selectedItem != null) {
                    receivers.add(selectedItem)
                }
                if (receivers.isNotEmpty()) {
                    shareToSession(receivers, sessionId, messageId)
                }
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The permission result is not handled inline. It is queued under this fragment's name and
        // replayed by ReminderMessageSink, which calls handlePermissionResult.
        getNonNullEventTaskManagerOrThrowException()
            .pushLater("MMRemindersFragment", ReminderMessageSink(requestCode, permissions, grantResults))
    }

    private fun setupDeepLinking() {
        // The deep-link view model is scoped to the activity. DeepLinkHelper ties its output to
        // the view lifecycle and child fragment manager, and its trailing callback closes this
        // screen.
        val providerFactory = DeepLinkViewModelFactory(DeepLinkManager.getInstance())
        deepLinkingViewModel = ViewModelProvider(requireActivity(), providerFactory).get(DeepLinkViewModel::class.java)
        context?.let {
            DeepLinkHelper.setup(
                it,
                deepLinkingViewModel,
                viewLifecycleOwner,
                childFragmentManager,
                null,
            ) {
                dismiss()
            }
        }
    }

    private fun setupViewModel() {
        val repository = ReminderRepositoryProvider.getInstance()
        viewModel =
            ViewModelProvider(
                requireActivity(),
                ReminderViewModelFactory(repository, requireActivity().application),
            ).get(MMRemindersViewModel::class.java)

        // Loading shows the spinner, hides the empty view and clears the list so old rows are not
        // shown meanwhile. Success hides the spinner and shows the empty view exactly when the
        // data list is empty. exhaustive makes the when cover every UiState subtype at compile
        // time.
        viewModel.getReminderState().observe(viewLifecycleOwner) { state ->
            when (state) {
                is UiState.Loading -> {
                    getBinding().loadingView.visibility = View.VISIBLE
                    getBinding().emptyView.visibility = View.GONE
                    reminderAdapter.submitList(emptyList())
                }
                is UiState.Success -> {
                    getBinding().loadingView.visibility = View.GONE
                    if (state.data.isEmpty()) {
                        getBinding().emptyView.visibility = View.VISIBLE
                    } else {
                        getBinding().emptyView.visibility = View.GONE
                    }
                    reminderAdapter.submitList(state.data)
                }
            }.exhaustive
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // The block runs while the view is at least STARTED. It is cancelled on stop and
            // started again on the next start, so no dialog is created while the fragment is in
            // the background.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                MessageFlowCoroutine(this@MMRemindersFragment)
                viewModel.reminderFlow.collect { message ->
                    messageDialog?.dismiss()
                    // Each message from reminderFlow replaces the current dialog, so at most one
                    // message alert is on screen.
                    messageDialog =
                        ZmAlertDialog.Builder(requireContext())
                            .setMessage(message)
                            .create()
                    messageDialog?.show()
                }
            }
        }
    }

    private fun setupViews() {
        getBinding().messageList.adapter = reminderAdapter

        getBinding().btnClose.setOnClickListener {
            dismiss()
        }

        getBinding().btnBack.setOnClickListener {
            dismiss()
        }

        // Tablet layout: adjust the header colors and the close/back buttons
        if (DeviceUtils.isTablet(VideoBoxApplication.getNonNullInstance())) {
            if (!ClickUtils.isDarkModeOn()) {
                getBinding().layoutNavigation.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.zm_white))
                getBinding().tabLayout.setTabTextColors(
                    ContextCompat.getColor(requireContext(), R.color.zm_v2_txt_title_header),
                    ContextCompat.getColor(requireContext(), R.color.zm_v2_btn_txt_blue_normal),
                )
                getBinding().tabLayout.setSelectedTabIndicatorColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.zm_v2_btn_txt_blue_normal,
                    ),
                )

                getBinding().btnClose.setImageDrawable(
                    ContextCompat.getDrawable(requireContext(), R.drawable.zm_ic_back_tablet),
                )
            }
            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                getBinding().btnClose.visibility = View.GONE
                getBinding().btnBack.visibility = View.VISIBLE
            }
        }

        // Tags are set by position. getTabAt returns null for a missing index, so a layout with
        // fewer than three tabs skips those tags without throwing. The listener below compares
        // tags, not positions.
        getBinding().tabLayout.getTabAt(0)?.tag = RemindersLivedata.Companion.ReminderFilterType.All
        getBinding().tabLayout.getTabAt(1)?.tag = RemindersLivedata.Companion.ReminderFilterType.Upcoming
        getBinding().tabLayout.getTabAt(2)?.tag = RemindersLivedata.Companion.ReminderFilterType.Past

        getBinding().tabLayout.addOnTabSelectedListener(
            object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab) {
                    // Changing tabs stops playback, since the filtered list may no longer show the
                    // playing row. It then sets the empty-state texts for that tab and pushes the
                    // filter into the view model, which emits a new UiState.
                    stopAudioMessage()

                    if (tab.tag == RemindersLivedata.Companion.ReminderFilterType.All) {
                        ZoomLogEventTracking.eventTrackReminderTabs(178)
                        getBinding().txtNoRemindersSubTitle.setText(R.string.zm_mm_lbl_no_reminders_all_sub_title_285622)
                        getBinding().txtNoRemindersTitle.setText(R.string.zm_mm_lbl_no_reminders_all_title_285622)
                        viewModel.setFilter(RemindersLivedata.Companion.ReminderFilterType.All)
                    } else if (tab.tag == RemindersLivedata.Companion.ReminderFilterType.Upcoming) {
                        ZoomLogEventTracking.eventTrackReminderTabs(179)
                        getBinding().txtNoRemindersSubTitle.setText(R.string.zm_mm_lbl_no_reminders_upcoming_sub_title_285622)
                        getBinding().txtNoRemindersTitle.setText(R.string.zm_mm_lbl_no_reminders_upcoming_title_285622)
                        viewModel.setFilter(RemindersLivedata.Companion.ReminderFilterType.Upcoming)
                    } else if (tab.tag == RemindersLivedata.Companion.ReminderFilterType.Past) {
                        ZoomLogEventTracking.eventTrackReminderTabs(180)
                        getBinding().txtNoRemindersSubTitle.setText(R.string.zm_mm_lbl_no_reminders_past_sub_title_285622)
                        getBinding().txtNoRemindersTitle.setText(R.string.zm_mm_lbl_no_reminders_past_title_285622)
                        viewModel.setFilter(RemindersLivedata.Companion.ReminderFilterType.Past)
                    }
                }

                override fun onTabUnselected(tab: TabLayout.Tab) {
                    // Not Used
                }

                override fun onTabReselected(tab: TabLayout.Tab) {
                    // Not Used
                }
            },
        )
    }

    override fun dismiss() {
        KeyboardUtils.hideSoftKeyboard(activity, view)
        if (DeviceUtils.isTablet(activity)) {
            // On tablets the screen is closed by sending a close route result through the fragment
            // manager of type 1. On phones finishFragment ends it directly. The keyboard is hidden
            // first in both cases.
            val fragmentManager = getFragmentManagerByType(1)
            fragmentManager?.let {
                AttachmentAdapter.sendRouteResult(
                    "route_action",
                    "fragment_route_close",
                    it,
                    "tablet_chats_fragment_route",
                )
            }
        } else {
            finishFragment(true)
        }
    }

    /**
     * Collects the message items of the loaded reminders.
     *
     * The list stays empty unless the current UiState is a Success.
     */
    private fun getLoadedMessages(): List<MMMessageItem> {
        // Returns only the message items behind the current Success state. Reminders whose
        // messageItem is null are skipped, so three reminders with one missing message give two
        // items. Any other state gives an empty list.
        val messages = ArrayList<MMMessageItem>()
        // The is check only covers UiState.Success<*>. The cast to a list of ReminderItem is
        // unchecked and relies on the view model emitting that type.
        if (viewModel.getReminderState().value is UiState.Success<*>) {
            (viewModel.getReminderState().value as UiState.Success<List<ReminderItem>>)
                .data
                .forEach {
                    it.messageItem?.let { message ->
                        messages.add(message)
                    }
                }
        }
        return messages
    }

    private fun dismissContextMenu() {
        contextMenuDialog?.dismiss()
        contextMenuDialog = null
    }

    private fun dismissMultipleMenu() {
        multipleMenuDialog?.dismiss()
        multipleMenuDialog = null
    }

    private fun showNetworkUnavailableDialog() {
        val packageActivity = activity ?: return
        val message =
            getString(
                R.string.zm_sip_error_network_unavailable_99728,
            )
        // A plain message dialog with the network-unavailable text, shown on the activity's
        // fragment manager. Without an activity nothing is shown.
        val dialog = SimpleMessageDialog.newInstance(message, false)
        dialog.show(
            packageActivity.supportFragmentManager,
            SimpleMessageDialog::class.java.name,
        )
    }

    private fun placeSipCall(callNumber: String) {
        // With SIP calling enabled, the number goes to placeCall, which checks network and
        // permissions. Otherwise the call is handed to ImageShareSupport.callNumber, which needs a
        // ZMActivity. Any other activity type is reported and no call is made.
        if (CmmSIPCallManager.getInstance().isSipCallEnabled()) {
            placeCall(callNumber)
            return
        }
        if (activity == null) {
            return
        }
        if (activity !is ZMActivity) {
            ShareLogger.reportException(ClassCastException("MMRemindersFragment-> CallNumber: $activity"))
            return
        }
        if (activity is ZMActivity) {
            ImageShareSupport.callNumber(
                activity as ZMActivity,
                callNumber,
            )
        }
    }

    private fun startMonitorProximity() {
        try {
            val act = activity ?: return
            // Returns quietly when the activity, the sensor service or a proximity sensor is
            // missing, so playback carries on without ear switching. Any exception is logged and
            // not rethrown.
            val sm = act.getSystemService(Context.SENSOR_SERVICE) as SensorManager? ?: return
            val s = sm.getDefaultSensor(Sensor.TYPE_PROXIMITY) ?: return
            sm.registerListener(this, s, SensorManager.SENSOR_DELAY_NORMAL)
        } catch (e: Exception) {
            ZMLog.e(TAG, e, "startMonitorProximity exception")
        }
    }

    private fun placeCall(number: String) {
        if (StringUtils.isEmptyOrNull(number)) {
            return
        }
        if (!NetworkUtils.isNetworkConnected(context)) {
            showNetworkUnavailableDialog()
            return
        }

        // Missing permissions park the number in pendingMakeCallNumber and request them with
        // REQUEST_MAKE_CALL. The call is then made from handlePermissionResult once every
        // permission in the result is granted.
        val permissions = MakeCallHelper.checkPermissionsForMakeCall(this)
        if (permissions.isNotEmpty()) {
            pendingMakeCallNumber = number
            zm_requestPermissions(
                permissions,
                REQUEST_MAKE_CALL,
            )
            return
        }
        if (!StringUtils.isEmptyOrNull(number)) {
            MakeCallHelper.makeCall(
                number,
                null,
            )
        }
    }

    private fun stopMonitorProximity() {
        try {
            // unregisterListener(this) removes this listener from every sensor it was registered
            // on. Calling it when nothing is registered does nothing.
            val act = activity ?: return
            (act.getSystemService(Context.SENSOR_SERVICE) as SensorManager).unregisterListener(this)
        } catch (e: Exception) {
            ZMLog.e(TAG, e, "stopMonitorProximity exception")
        }
    }

    private fun placeCallWithPermission(callNumber: String) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Runtime permission checks exist only from API 23 (M). Older releases go straight to
            // placeSipCall. Without the permission the number waits in pendingCallNumber for the
            // REQUEST_CALL_PHONE result.
            if (checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                pendingCallNumber = callNumber
                zm_requestPermissions(
                    arrayOf(Manifest.permission.CALL_PHONE),
                    REQUEST_CALL_PHONE,
                )
                return
            }
        }

        placeSipCall(callNumber)
    }

    private fun stopAudioMessage(): Boolean {
        // Returns true on every path, also when nothing was playing. Callers can use it as
        // "playback is now stopped" without checking state first.
        val message = currentAudioItem ?: return true
        ZMLog.i(TAG, "stopPlayAudioMessage message: %s", message.messageId)
        currentAudioItem?.let {
            it.isPlaying = false
        }
        // Session playback (56, 57) is stopped through IMAudioSessionMgr, and the pending
        // end-of-playback runnable is cancelled so it cannot fire later for an item that is gone.
        // Other types stop and release the MediaPlayer, and a failure there is logged before the
        // field is cleared.
        when (currentAudioItem?.messageType) {
            // voice messages played through the audio session
            56, 57 -> {
                IMAudioSessionMgr.getInstance().stopPlaySoundFile()
                mainHandler.removeCallbacks(audioDelayRunnable)
            }
            else -> {
                val player = mediaPlayer ?: return true
                try {
                    player.stop()
                    mediaPlayer?.release()
                } catch (e: Exception) {
                    ZMLog.e(TAG, e, "stopPlayAudioMessage exception")
                }
                mediaPlayer = null
            }
        }

        // The order matches the completion paths: clear the item, tell the view model it was read,
        // release the proximity sensor, then put back any volume boost.
        currentAudioItem = null

        viewModel.markItemRead()

        // release proximity sensor
        stopMonitorProximity()

        restoreVolume()
        return true
    }

    private fun restoreVolume() {
        try {
            val act = activity ?: return
            // Restores only when this fragment raised the volume and captured an original level.
            // The finally block resets the state even when the activity or service is missing, so
            // a later playback never restores an old value.
            if (volumeAdjusted && originalVolume >= 0) {
                val am = act.getSystemService(Context.AUDIO_SERVICE) as AudioManager? ?: return
                val current = am.getStreamVolume(AudioManager.STREAM_MUSIC)
                // Only restore if user hasn't manually changed while our boost is applied
                if (current == boostedVolume) {
                    // Example: original 5, boosted 12. If the stream is still at 12 it goes back
                    // to 5. If the user moved it to 10 during playback, 10 is kept.
                    am.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, 0)
                }
            }
        } catch (e: Exception) {
            ZMLog.e(TAG, e, "restoreVolume exception")
        } finally {
            // reset state
            volumeAdjusted = false
            originalVolume = -1
            boostedVolume = -1
        }
    }

    /**
     * True for a null path, an empty path or a path with no file on disk. onClickMessage uses it
     * on preview and local paths to leave items without a usable image out of the image list.
     */
    private fun isInvalidAudioFile(audioFile: String?): Boolean {
        return audioFile == null || audioFile.isEmpty() || !FileValidator.isFileExist(audioFile)
    }

    private fun joinMeetingByNumber(confNum: String) {
        // When offline, an error dialog is shown instead of joining. That dialog needs a
        // ZMActivity context; any other context is reported and nothing is shown.
        if (!NetworkUtils.isNetworkConnected(
                context,
            )
        ) {
            val noJoinConfAsNetDis =
                resources.getString(
                    R.string.zm_alert_network_disconnected,
                )

            if (context == null) {
                return
            }
            if (context !is ZMActivity) {
                ShareLogger.reportException(
                    ClassCastException(
                        "MMRemindersFragment-> joinMeetingByNO: $context",
                    ),
                )
                return
            }
            if (context is ZMActivity) {
                JoinConfView.JoinErrorDialog.show(
                    context as ZMActivity,
                    noJoinConfAsNetDis,
                )
            }
            return
        }

        val number: Long
        try {
            // A '+' is removed before parsing, so "+123456789" becomes 123456789. Text that is not
            // a plain number, or a number too large for a Long, throws and the join is dropped
            // without a message.
            number = java.lang.Long.parseLong(confNum.replace("+", ""))
        } catch (ignored: Exception) {
            return
        }
        confirmJoinByNumber(number)
    }

    private fun confirmJoinByNumber(number: Long) {
        val context = context ?: return
        // The join goes on to checkExistingCall only after JoinMeetingHelper confirms. A null
        // context ends it here.
        JoinMeetingHelper.checkBeforeJoin(
            context,
            object : JoinMeetingHelper.Callback {
                override fun onConfirmed() {
                    checkExistingCall(number)
                }
            },
        )
    }

    private fun checkExistingCall(number: Long) {
        val context = context
        // ZmCheckExistingCall is started with the meeting number only when the context is a
        // ZMActivity. Otherwise nothing happens.
        if (context is ZMActivity) {
            ZmCheckExistingCall(context, number)
        }
    }

    private fun showMeetingNumberMenu(link: String?) {
        if (StringUtils.isEmptyOrNull(link)) {
            return
        }
        if (context == null) {
            return
        }

        // The action codes are join 0, call 1, copy 2, send message 3. Items appear in insertion
        // order (join, call, send message, copy), and the send message entry is left out for
        // emergency numbers. The click handler maps the row position back to its item through the
        // adapter.
        val menuAdapter = ZMMenuAdapter<MeetingNumberMenuItem>(requireContext(), false)
        val items = ArrayList<MeetingNumberMenuItem>()

        items.add(
            MeetingNumberMenuItem(
                getString(
                    R.string.zm_btn_join_meeting,
                ),
                0,
            ),
        )

        items.add(
            MeetingNumberMenuItem(
                getString(
                    R.string.zm_btn_call,
                ),
                1,
            ),
        )

        // The !! is safe here because isEmptyOrNull was checked above.
        if (!MessageUtils.isEmergencyNumber(link!!)) {
            items.add(
                MeetingNumberMenuItem(
                    getString(
                        R.string.zm_sip_send_message_117773,
                    ),
                    3,
                ),
            )
        }

        items.add(
            MeetingNumberMenuItem(
                getString(
                    R.string.zm_btn_copy,
                ),
                2,
            ),
        )

        menuAdapter.addAll(items)

        val tvTitle = TextView(activity)
        TextViewCompat.setTextAppearance(
            tvTitle,
            R.style.ZMTextView_Medium,
        )

        val paddingTop =
            ClickUtils.dip2px(
                activity,
                20.0f,
            )

        // Example: at a density where 20 dp is 40 px, the title gets 40 px padding on the left,
        // top and right and 20 px at the bottom, so it sits closer to the list.
        tvTitle.setPadding(paddingTop, paddingTop, paddingTop, paddingTop / 2)
        tvTitle.text =
            getString(
                R.string.zm_msg_meetingno_hook_title,
                link,
            )

        val dlg =
            ZmAlertDialog.Builder(
                requireContext(),
            )
                .setTitleView(tvTitle)
                .setAdapter(
                    menuAdapter,
                ) { _, which ->
                    onMeetingNumberMenuItemSelected(menuAdapter.getItem(which), link)
                }
                .create()

        dlg.setCanceledOnTouchOutside(true)

        dlg.show()
    }

    private fun showLinkMenu(link: String) {
        if (context == null) {
            return
        }
        // The menu needs an Activity context. Any other context is reported as a class cast
        // problem and no menu is shown.
        if (context !is Activity) {
            ShareLogger.reportException(
                ClassCastException(
                    "MMRemindersFragment-> onClickMultipleMessage: $context",
                ),
            )
            return
        }

        // Two actions: 0 opens the link, 1 copies it. Unlike the meeting number menu, the title is
        // the raw link text.
        val menuAdapter = ZMMenuAdapter<LinkMenuItem>(requireContext(), false)
        val items = ArrayList<LinkMenuItem>()

        items.add(
            LinkMenuItem(
                getString(
                    R.string.zm_mm_lbl_open_link_114679,
                ),
                0,
            ),
        )

        items.add(
            LinkMenuItem(
                getString(
                    R.string.zm_mm_copy_link_68764,
                ),
                1,
            ),
        )

        menuAdapter.addAll(items)

        val tvTitle = TextView(activity)
        TextViewCompat.setTextAppearance(
            tvTitle,
            R.style.ZMTextView_Medium,
        )

        val paddingTop =
            ClickUtils.dip2px(
                activity,
                20.0f,
            )

        tvTitle.setPadding(paddingTop, paddingTop, paddingTop, paddingTop / 2)

        tvTitle.text = link

        val dlg =
            ZmAlertDialog.Builder(
                requireContext(),
            )
                .setTitleView(tvTitle)
                .setAdapter(
                    menuAdapter,
                ) { _, which ->
                    onLinkMenuItemSelected(menuAdapter.getItem(which), link)
                }
                .create()

        dlg.setCanceledOnTouchOutside(true)

        dlg.show()
    }

    private fun onLinkMenuItemSelected(
        item: LinkMenuItem?,
        link: String?,
    ) {
        // A null item or an empty link does nothing. Copy also shows a short confirmation toast.
        if (item != null && !StringUtils.isEmptyOrNull(link)) {
            when (item.action) {
                0 -> ImageShareSupport.openLink(context, link)
                1 -> {
                    ZmMimeTypeUtils.copyText(context, link)
                    ZmToastUtils.showText(getString(R.string.zm_msg_link_copied_to_clipboard_91380), Toast.LENGTH_SHORT)
                }
            }
        }
    }

    private fun onMeetingNumberMenuItemSelected(
        item: MeetingNumberMenuItem?,
        number: String?,
    ) {
        if (item != null && !StringUtils.isEmptyOrNull(number)) {
            // Computed once, from both the phone feature flag and the SIP restricted mode. The
            // call and send message actions both read it.
            val isCallRestricted =
                PhoneFeatures.isCallingRestricted() || CmmSIPCallManager.getInstance().isInCallRestrictedMode()
            when (item.action) {
                0 -> {
                    if (number != null) {
                        joinMeetingByNumber(number)
                    }
                }
                1 -> {
                    // Emergency numbers skip the restriction and capability checks and go through
                    // the CALL_PHONE permission path to placeSipCall. Other numbers use in-app
                    // calling only with SIP capability and no restriction, and otherwise open the
                    // system dialer with the number.
                    if (MessageUtils.isEmergencyNumber(number!!)) {
                        placeCallWithPermission(number)
                        return
                    }
                    if (CmmSIPCallManager.getInstance().hasSipCallCapability() && !isCallRestricted) {
                        placeCall(number)
                    } else {
                        ZmMimeTypeUtils.dialNumber(context, number)
                    }
                }
                2 -> {
                    ZmMimeTypeUtils.copyText(context, number)
                    ZmToastUtils.showText(getString(R.string.zm_msg_link_copied_to_clipboard_91380), Toast.LENGTH_SHORT)
                }
                3 -> {
                    // SMS opens the in-app SMS screen only when SMS is enabled and calling is not
                    // restricted, and that screen needs a ZMActivity. Otherwise the number goes to
                    // the invite helper.
                    if (PhoneFeatures.isSmsEnabled() && !isCallRestricted) {
                        if (activity == null) {
                            return
                        }
                        if (activity !is ZMActivity) {
                            ShareLogger.reportException(
                                ClassCastException("MMRemindersFragment-> onSelectMeetingNoMenuItem: $activity"),
                            )
                            return
                        }
                        if (activity is ZMActivity) {
                            PBXSMSActivity.show(activity as ZMActivity, ArrayList(listOf(number)))
                        }
                    } else {
                        InviteBuddyHelper.show(
                            activity,
                            childFragmentManager,
                            null,
                            arrayOf(number),
                            null,
                            null,
                            null,
                            null,
                            null,
                            2,
                        )
                    }
                }
            }
        }
    }

    override fun onAccuracyChanged(
        sensor: Sensor?,
        i: Int,
    ) {
    }

    override fun onSensorChanged(event: SensorEvent?) {
        // Ignores events that are missing, not from the proximity sensor, or without values.
        // Nothing is rerouted while a wired or Bluetooth headset is connected, since then the
        // sound does not come from the phone speaker.
        event ?: return
        val sensor = event.sensor ?: return
        if (sensor.type != Sensor.TYPE_PROXIMITY) {
            return
        }
        if (event.values == null || event.values.size == 0) {
            return
        }
        if (HeadsetUtil.getInstance().isWiredHeadsetOn() || HeadsetUtil.getInstance().isBluetoothHeadsetOn()) {
            return
        }
        val maxRange = sensor.maximumRange
        ZMLog.i(
            TAG,
            "onSensorChanged, TYPE_PROXIMITY, event.values[0]=%.2f, maxRange=%.2f",
            event.values[0],
            maxRange,
        )
        // Something near the proximity sensor: the phone is held to the ear
        val shouldEarTelphone =
            if (maxRange.toInt() > 3) {
                // Sensors with a range above 3 count as near at 3 or less. Smaller ranges count as
                // near when the reading is below the maximum. Example: range 5 and reading 0 means
                // near; range 1 and reading 1 means far.
                event.values[0] <= 3.0f
            } else {
                event.values[0] < event.sensor.maximumRange
            }
        routeAudioToEarSpeaker(shouldEarTelphone)
    }

    private fun routeAudioToEarSpeaker(useEarSpear: Boolean) {
        ZMLog.i(TAG, "routeAudioToEarSpeaker, b=%b", useEarSpear)
        // Works only while an item is playing. For MediaPlayer playback the player is paused, the
        // audio mode is switched and then playback resumes. A player that is not playing ends the
        // method before the mode changes.
        val ctx = context ?: return
        val item = currentAudioItem ?: return
        var wasPlaying = false
        when (item.messageType) {
            56, 57 -> {
            }
            else -> {
                val player = mediaPlayer
                if (player == null || !player.isPlaying) {
                    return
                }
                try {
                    mediaPlayer?.pause()
                    wasPlaying = true
                } catch (e: Exception) {
                    ZMLog.e(TAG, e, "routeAudioToEarSpeaker, pause media player exception")
                    wasPlaying = false
                }
            }
        }
        val am = ctx.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        when (item.messageType) {
            56, 57 -> {
                // For session playback the loudspeaker is off at the ear and on away from it.
                IMAudioSessionMgr.getInstance().setLoudspeakerStatus(!useEarSpear)
            }
            else -> {
                try {
                    if (useEarSpear) {
                        // MODE_IN_CALL sends playback to the earpiece and MODE_NORMAL returns it
                        // to the speaker. The mode is written only when it differs from the
                        // current one, and a failure is logged.
                        if (am.mode != AudioManager.MODE_IN_CALL) {
                            am.mode = AudioManager.MODE_IN_CALL
                        }
                    } else {
                        if (am.mode != AudioManager.MODE_NORMAL) {
                            am.mode = AudioManager.MODE_NORMAL
                        }
                    }
                } catch (e: Exception) {
                    ZMLog.e(TAG, "SetAudioMode got an exception, cached-->")
                    ZMLog.e(TAG, e.message)
                }
            }
        }

        when (item.messageType) {
            56, 57 -> {
            }
            else -> {
                // resume play
                if (wasPlaying) {
                    try {
                        mediaPlayer?.start()
                    } catch (e: Exception) {
                        ZMLog.e(TAG, e, "routeAudioToEarSpeaker, resume media player exception")
                    }
                }
            }
        }
    }

    private fun playAudioMessage(item: MMMessageItem): Boolean {
        ZMLog.i(TAG, "playAudioMessage message: %s", item.messageId)

        // Only one voice message plays at a time, so any current playback is stopped and cleaned
        // up before the new one starts.
        if (currentAudioItem != null) {
            stopAudioMessage()
        }

        val filePath = item.localFilePath
        if (filePath == null ||
            filePath.isEmpty() ||
            !FileValidator.isFileExist(filePath)
        ) {
            return false
        }

        // The item is recorded before the try block, so the catch below knows what to clear. The
        // volume state is reset so restoreVolume cannot use values from an earlier playback.
        this.currentAudioItem = item
        try {
            this.volumeAdjusted = false
            this.originalVolume = -1
            this.boostedVolume = -1

            // start monitor proximity sensor
            this.startMonitorProximity()

            // Session playback keeps the loudspeaker off while a headset is connected and on
            // otherwise. The end timer is set from audioLength times 1000, so audioLength 7 ends
            // playback after 7000 ms; removing the callback first keeps a single timer.
            when (item.messageType) {
                56, 57 -> {
                    if (HeadsetUtil.getInstance().isWiredHeadsetOn() ||
                        HeadsetUtil.getInstance().isBluetoothHeadsetOn()
                    ) {
                        IMAudioSessionMgr.getInstance().setLoudspeakerStatus(false)
                    } else {
                        IMAudioSessionMgr.getInstance().setLoudspeakerStatus(true)
                    }
                    IMAudioSessionMgr.getInstance().playVoice(filePath)
                    mainHandler.removeCallbacks(audioDelayRunnable)
                    mainHandler.postDelayed(
                        audioDelayRunnable,
                        (currentAudioItem!!.audioLength * 1000).toLong(),
                    )
                }
                else -> {
                    mediaPlayer = MediaPlayer()
                    // On completion the player is stopped and released, and then the same cleanup
                    // as audioDelayRunnable runs: clear the item, mark it read, release the
                    // sensor, restore volume.
                    mediaPlayer!!.setOnCompletionListener { player ->
                        try {
                            player.stop()
                            player.release()
                        } catch (e: Exception) {
                            ZMLog.e(TAG, e, "OnCompletionListener.onCompletion exception")
                        }
                        mediaPlayer = null
                        currentAudioItem?.let {
                            it.isPlaying = false
                        }
                        currentAudioItem = null
                        viewModel.markItemRead()
                        stopMonitorProximity()
                        restoreVolume()
                    }
                    // The stream is closed right after setDataSource. prepare() then loads the
                    // file synchronously on the main thread before start().
                    FileInputStream(filePath).use { mediaPlayer?.setDataSource(it.fd) }
                    mediaPlayer?.prepare()
                    mediaPlayer?.start()
                }
            }

            // The item is flagged as playing and played, locally and in the messenger, and handed
            // to the view model so the row can redraw with its playing state.
            item.isPlaying = true
            markAsPlayed(item)
            viewModel.updateItem(item)

            val act = activity ?: return false
            val am = act.getSystemService(Context.AUDIO_SERVICE) as AudioManager?

            if (am != null) {
                originalVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC)
                val maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC)

                // Raise a quiet stream to 80% of the maximum while playing
                if (originalVolume.toDouble() <= 0.6 * maxVolume.toDouble()) {
                    // A stream at or below 60% of its maximum is raised to 80% for this playback.
                    // Example: maximum 15 and current 9 gives 9 ≤ 9.0, so it is set to 12. At 10
                    // the stream stays as it is.
                    boostedVolume = (maxVolume.toDouble() * 0.8).toInt()
                    am.setStreamVolume(
                        AudioManager.STREAM_MUSIC,
                        boostedVolume,
                        0,
                    )
                    volumeAdjusted = true
                }
            }

            return true
        } catch (e: Exception) {
            ZMLog.e(TAG, e, "playAudioMessage exception, audioFile=%s", item.localFilePath)
            // On failure the item, the player and the sensor listener are cleared, and false is
            // returned. onClickMessage then deletes the file and downloads it again.
            currentAudioItem = null
            // restoreVolume is not called here, since a failure before the volume step leaves
            // volumeAdjusted false. The sensor listener is still released.
            mediaPlayer?.release()
            mediaPlayer = null

            this.stopMonitorProximity()
            return false
        }
    }

    private fun markAsPlayed(item: MMMessageItem) {
        // The local flag is set first. The messenger copy is updated only when the messenger, the
        // session and the message are all found, and otherwise only the in-memory item changes.
        item.isPlayed = true

        val messenger = MessengerHelper.getZoomMessenger() ?: return
        val session = messenger.getSessionById(item.sessionId) ?: return
        val msgInfo = session.getMessageById(item.messageId) ?: return
        msgInfo.setAsPlayed(true)
    }

    private fun openMessageInChat(target: MMMessageItem?) {
        if (target == null) {
            return
        }
        val messenger = MessengerHelper.getZoomMessenger() ?: return
        val myInfo = messenger.myself ?: return

        // The anchor carries the message guid and server time so the chat or comment screen can
        // scroll to that message.
        val messageAnchor = MMContentMessageAnchorInfo()
        messageAnchor.setMsgGuid(target.messageGuid)
        messageAnchor.setSendTime(target.serverSideTime)
        // Navigation is skipped for just one case: a message outside notes, not in a group, in a
        // session whose id is the user's own jid and sent by the user. Every other message opens.
        if (target.isGroupMessage ||
            !StringUtils.isSameString(myInfo.jid, target.sessionId) ||
            !StringUtils.isSameString(myInfo.jid, target.fromJid) ||
            ChatRoomHelper.isNotesSession(target.sessionId)
        ) {
            messageAnchor.setSessionId(target.sessionId)
            // Comments open the comment screen with their thread id and thread time. Other
            // messages open the chat screen at the anchor.
            if (target.isComment) {
                messageAnchor.setComment(true)
                messageAnchor.setThrId(target.threadId)
                messageAnchor.setThrSvr(target.threadTime)
                MMCommentsLauncher.show(this, messageAnchor)
            } else {
                MMChatLauncher.show(
                    this,
                    messageAnchor,
                    true,
                    0,
                )
            }
        }
    }

    private fun showSuspiciousLinkDialog(
        sessionId: String?,
        url: String?,
    ) {
        SuspiciousLinkDialogs.show(
            childFragmentManager,
            sessionId,
            url,
        )
    }

    fun saveVideo(
        target: MMMessageItem?,
        fileIndex: Int,
    ) {
        if (target == null) {
            return
        }

        // Only video files on types 10 and 11 are saved, judged by the MIME type from the file
        // name. Without the storage permission on M and later, the item waits in pendingVideoItem
        // for the REQUEST_SAVE_VIDEO result.
        if (PbxAudioHelper.isVideo(PbxAudioHelper.getMimeType(target.fileName))) {
            val type = target.messageType
            if (type == 10 || type == 11) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                    checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                ) {
                    pendingVideoItem = target
                    zm_requestPermissions(
                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        REQUEST_SAVE_VIDEO,
                    )
                } else {
                    openFileMessage(target, fileIndex.toLong())
                }
            }
        }
    }

    private fun openMessage(
        target: MMMessageItem?,
        openWithOtherApp: Boolean,
    ) {
        if (target == null) {
            return
        }
        if (activity == null) {
            return
        }
        val dataActivity = activity
        // The viewer needs a ZMActivity. Any other activity type is reported and nothing opens.
        if (dataActivity !is ZMActivity) {
            ShareLogger.reportException(
                ClassCastException(
                    "MMRemindersFragment-> onClickMessage: $dataActivity",
                ),
            )
            return
        }

        // E2E file whose server time is not known yet
        if (target.messageType == 11 &&
            target.serverSideTime == 0L
        ) {
            // A type 11 message with no server time yet, in state 4 or 6, goes through the E2E
            // openability check instead of the regular one. Both paths then open the same viewer
            // for file index 0.
            val state = target.messageState
            if (state == 4 || state == 6) {
                if (!FileOpenHelper.checkE2EFileOpenable(
                        dataActivity,
                        target,
                    )
                ) {
                    return
                }

                MMContentFileViewerFragment.show(
                    dataActivity,
                    target.sessionId,
                    target.messageId,
                    target.messageGuid,
                    0L,
                    target.webFileId,
                    0,
                    openWithOtherApp,
                )
                return
            }
        }

        if (!FileOpenHelper.checkFileOpenable(
                dataActivity,
                target,
            )
        ) {
            return
        }

        MMContentFileViewerFragment.show(
            dataActivity,
            target.sessionId,
            target.messageId,
            target.messageGuid,
            0L,
            target.webFileId,
            0,
            openWithOtherApp,
        )
    }

    private fun openFileMessage(
        target: MMMessageItem?,
        fileIndex: Long,
    ) {
        if (target == null) {
            return
        }

        // Looks up the web file id for the chosen file index. An empty id, a missing file manager
        // or an unknown file ends the call.
        val webFileId = MessageFileActions.getWebFileId(target, fileIndex)

        if (StringUtils.isEmptyOrNull(webFileId)) {
            return
        }

        val fileContentMgr = MessengerHelper.getFileContentMgr() ?: return

        val webFile = fileContentMgr.getFileWithWebFileID(webFileId) ?: return

        val file = MMZoomFile.initWithZoomFile(webFile, fileContentMgr)

        val localPath = file.localPath

        // A downloaded file that exists on disk is opened directly. Otherwise the message opens in
        // the file viewer with openWithOtherApp set to true.
        if (!(localPath == null || localPath.isBlank()) &&
            FileValidator.isFileExist(
                localPath,
            )
        ) {
            FileOpenHelper.openFile(localPath)
        } else {
            openMessage(target, true)
        }
    }

    /**
     * Saves the emoji of the message as a private sticker.
     *
     * Types 32 and 33 save the local file, other types save the web file.
     * Files larger than 8 MB show a "too large" dialog.
     */
    fun saveSticker(target: MMMessageItem?) {
        // The 8388608-byte limit is 8 × 1024 × 1024. Web files may be exactly 8 MB, while the
        // cached local file for types 32 and 33 must be smaller than that.
        target ?: return

        val type = target.messageType
        if (type != 33 && type != 32) {
            val webFileId = target.webFileId
            if (webFileId == null || webFileId.isBlank()) {
                return
            }
            val fileContentMgr = MessengerHelper.getFileContentMgr() ?: return

            val webFile = fileContentMgr.getFileWithWebFileID(target.webFileId) ?: return
            val fileSize = webFile.fileSize
            // The file object is destroyed as soon as its size is read and is not used again.
            // makePrivateSticker below works from the web file id.
            fileContentMgr.destroyFileObject(webFile)

            // 8 MB
            if (fileSize <= 8388608L) {
                val stickerMgr = MessengerHelper.getPrivateStickerMgr() ?: return

                val errorCode = stickerMgr.makePrivateSticker(target.webFileId)
                // Error codes 0 and 5 show "save failed", and 2 and 4 show "duplicate emoji". Any
                // other code returns with no toast and no dialog.
                val errorMessage: Int =
                    when (errorCode) {
                        0 -> R.string.zm_mm_msg_save_emoji_failed
                        2, 4 -> R.string.zm_msg_duplicate_emoji
                        5 -> R.string.zm_mm_msg_save_emoji_failed
                        else -> return
                    }
                ZmToastUtils.showRes(errorMessage, Toast.LENGTH_LONG)
                return
            }
        } else {
            // Types 32 and 33 work on the cached local file. Without the storage permission it
            // waits in pendingStickerFile for REQUEST_SAVE_STICKER. A file that fails the size
            // check falls through to the too-large dialog below.
            val file = MessageUtils.getGiphyFile(target.giphyId) ?: return

            // 8 MB
            if (file.length() < 8388608L) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                    checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                ) {
                    pendingStickerFile = file
                    zm_requestPermissions(
                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        REQUEST_SAVE_STICKER,
                    )
                } else {
                    StickerHelper.save(file)
                }
                return
            }
        }
        SimpleMessageDialog.newInstanceWithResId(
            R.string.zm_msg_sticker_too_large,
            false,
        ).show(childFragmentManager, SimpleMessageDialog::class.java.name)
    }

    fun saveFile(
        target: MMMessageItem?,
        fileIndex: Int,
    ) {
        target ?: return
        val type = target.messageType

        if (type != 33 && type != 32) {
            // Only these types save through MessageFileActions, with the chosen file index.
            // Without the storage permission the item and index wait for REQUEST_DOWNLOAD_FILE.
            // Other types outside 32 and 33 do nothing.
            if (type == 4 || type == 5 || type == 27 || type == 28 || type == 59 || type == 60) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                    checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                ) {
                    pendingDownloadItem = target
                    pendingDownloadIndex = fileIndex
                    zm_requestPermissions(
                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        REQUEST_DOWNLOAD_FILE,
                    )
                } else {
                    MessageFileActions.saveFile(this, target, fileIndex.toLong())
                }
            }
        } else {
            // Types 32 and 33 save the cached local image through FileOpenHelper, waiting in
            // pendingExportFile for REQUEST_SAVE_FILE when the permission is still missing.
            val file = MessageUtils.getGiphyFile(target.giphyId) ?: return

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
            ) {
                pendingExportFile = file
                zm_requestPermissions(
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    REQUEST_SAVE_FILE,
                )
            } else {
                FileOpenHelper.saveImageFile(this, file)
            }
        }
    }

    /**
     * Handles the result of a permission request once the fragment is active again.
     *
     * @param requestCode The code associated with the permission request.
     * @param permissions The requested permissions.
     * @param grantResults The grant results for each permission.
     */
    internal fun handlePermissionResult(
        requestCode: Int,
        permissions: Array<String>?,
        grantResults: IntArray?,
    ) {
        // Runs later than onRequestPermissionsResult, through the queued action. Most branches
        // check the permission again through checkSelfPermission instead of reading grantResults,
        // so they act on the state at that moment.
        if (permissions == null || grantResults == null) {
            return
        }
        when (requestCode) {
            REQUEST_CALL_PHONE -> {
                // pendingCallNumber!! relies on placeCallWithPermission having stored a number
                // before it requested REQUEST_CALL_PHONE.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                    checkSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED
                ) {
                    placeSipCall(pendingCallNumber!!)
                }
            }

            REQUEST_MAKE_CALL -> {
                // At the first denied permission the method stops and keeps pendingMakeCallNumber.
                // When the system would not show a rationale, the helper's permission dialog is
                // shown for that permission. The call is made only when every permission was
                // granted.
                for (index in permissions.indices) {
                    if (grantResults[index] != PackageManager.PERMISSION_GRANTED) {
                        val act = activity ?: return
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(
                                act,
                                permissions[index],
                            )
                        ) {
                            PermissionDialogHelper.showDialog(
                                act.supportFragmentManager,
                                permissions[index],
                            )
                        }
                        return
                    }
                }
                pendingMakeCallNumber?.let {
                    MakeCallHelper.makeCall(
                        it,
                        null,
                    )
                }
                pendingMakeCallNumber = null
            }

            // Each save branch returns without action while the permission is still denied, and
            // otherwise runs the save that was paused with the file or item stored before the
            // request.
            REQUEST_SAVE_STICKER -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                    checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                ) {
                    return
                }

                StickerHelper.save(pendingStickerFile)
            }

            REQUEST_SAVE_FILE -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                    checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                ) {
                    return
                }

                FileOpenHelper.saveImageFile(
                    this,
                    pendingExportFile,
                )
            }

            REQUEST_DOWNLOAD_FILE -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                    checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                ) {
                    return
                }

                pendingDownloadItem?.let {
                    MessageFileActions.saveFile(
                        this,
                        it,
                        pendingDownloadIndex.toLong(),
                    )
                }
            }

            REQUEST_SAVE_VIDEO -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                    checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                ) {
                    return
                }
                openFileMessage(pendingVideoItem, 0L)
            }
        }
    }

    private fun shareToSession(
        receivers: ArrayList<String>,
        sessionId: String,
        msgId: String,
    ) {
        if (receivers.isEmpty()) {
            return
        }
        // When the single receiver is the source session, this fragment becomes the picker's
        // target with REQUEST_FORWARD_CHAT. Otherwise it passes no target and request code 0.
        val isForwardToChat = TextUtils.equals(receivers[0], sessionId)
        activity?.supportFragmentManager?.let { fragmentManager ->
            ForwardPicker.show(
                fragmentManager,
                receivers,
                msgId,
                sessionId,
                if (isForwardToChat) this else null,
                if (isForwardToChat) REQUEST_FORWARD_CHAT else 0,
            )
        }
    }

    private fun forwardToChat(
        receivers: ArrayList<String>,
        sessionId: String,
        msgId: String,
    ) {
        // Opens the share-to-chat screen on the activity's fragment manager with the receivers,
        // message id and session id. Without an activity nothing opens.
        activity?.supportFragmentManager?.let { fragmentManager ->
            ShareToChatHelper.show(
                fragmentManager,
                receivers,
                null,
                "",
                msgId,
                sessionId,
                null,
                0,
            )
        }
    }

    private fun copyMessageText(item: MMMessageItem?) {
        if (item == null) {
            return
        }
        // Copies item.message as it is, so no check on an empty text is made here. The context
        // menu offers this action only when canCopy holds.
        ZmMimeTypeUtils.copyText(context, item.message)
    }

    // Shares a text message after checking it against the DLP policy
    private fun shareTextMessage(item: MMMessageItem?) {
        // Only types 0, 1, 59 and 60 are checked against the DLP policy, and other types go
        // straight to the detail screen. A null result, or a result that does not trigger, also
        // opens the detail screen.
        if (item == null) {
            return
        }
        val type = item.messageType
        if (type == 1 || type == 0 || type == 59 || type == 60) {
            val text = item.message
            val result = DlpHelper.checkPolicy(text?.toString() ?: "")
            if (result != null && result.result) {
                val policy = result.policy ?: return
                val actionType = policy.actionType
                val builder =
                    DlpHelper.buildPolicyEvent(
                        VideoBoxApplication.getNonNullInstance(),
                        policy.policyID,
                        result.content,
                        result.keyword,
                        item.sessionId,
                        item.isGroupMessage,
                    ) ?: return
                // Action type 1 falls through and opens the detail screen. Type 2 shows a warning
                // with two callbacks, one opening the detail screen and one reporting the policy
                // event. Type 3 shows a block dialog. Any other value returns without sharing.
                if (actionType != 1) {
                    if (actionType == 2) {
                        if (activity is ZMActivity) {
                            val zmActivity = activity as ZMActivity
                            DlpHelper.showWarnDialog(
                                zmActivity,
                                policy.policyName,
                                { _, _ -> openMessageDetail(item) },
                                { _, _ -> DlpHelper.reportPolicyEvent(builder) },
                                true,
                            )
                        }
                        return
                    }
                    if (actionType == 3 && activity is ZMActivity) {
                        val zmActivity = activity as ZMActivity
                        DlpHelper.showBlockDialog(zmActivity, builder, policy.policyName, true)
                    }
                    return
                }
            }
        }
        openMessageDetail(item)
    }

    private fun openMessageDetail(target: MMMessageItem) {
        val type = target.messageType
        // Types 59 and 60 are routed with shareAsText false and all other types with true. More
        // than one attached file sets the multiple-files flag.
        val shareAsText = type != 59 && type != 60
        val args =
            Bundle().apply {
                putString(SESSION_ID_KEY, target.sessionId)
                putString(MESSAGE_ID_KEY, target.messageGuid)
            }
        // On tablets the route uses ContentRouter with the fragment manager of type 1, on phones
        // FragmentRouter with this fragment. Either way the result comes back as
        // REQUEST_FORWARD_MULTIPLE to onActivityResult, which then calls shareToSession.
        val isMultipleFiles = target.fileInfoList.size > 1
        if (DeviceUtils.isTablet(VideoBoxApplication.getNonNullInstance())) {
            ContentRouter.show(
                getFragmentManagerByType(1),
                CLASS_NAME,
                args,
                shareAsText,
                false,
                true,
                REQUEST_FORWARD_MULTIPLE,
                false,
                isMultipleFiles,
            )
        } else {
            FragmentRouter.show(
                this,
                args,
                shareAsText,
                false,
                REQUEST_FORWARD_MULTIPLE,
                false,
                isMultipleFiles,
            )
        }
    }

    fun shareFileMessage(target: MMMessageItem?) {
        if (target == null) {
            return
        }
        // Same routing as openMessageDetail, but with shareAsText false and
        // REQUEST_FORWARD_SINGLE. The result therefore ends in forwardToChat.
        val args =
            Bundle().apply {
                putString(SESSION_ID_KEY, target.sessionId)
                putString(MESSAGE_ID_KEY, target.messageGuid)
            }
        val isMultipleFiles = target.fileInfoList.size > 1
        if (DeviceUtils.isTablet(VideoBoxApplication.getNonNullInstance())) {
            ContentRouter.show(
                getFragmentManagerByType(1),
                CLASS_NAME,
                args,
                false,
                false,
                true,
                REQUEST_FORWARD_SINGLE,
                false,
                isMultipleFiles,
            )
        } else {
            FragmentRouter.show(
                this,
                args,
                false,
                false,
                REQUEST_FORWARD_SINGLE,
                false,
                isMultipleFiles,
            )
        }
    }

    private fun showConfirmDeleteDialog(message: MMMessageItem) {
        if (activity == null) {
            return
        }
        // The delete dialog is shown on the ZMActivity's fragment manager with the message id and
        // session id. Other activity types are reported and a message without a session id is
        // ignored.
        if (activity !is ZMActivity) {
            ShareLogger.reportException(
                ClassCastException(
                    "MMRemindersFragment-> showConfirmDeleteDialog: $activity",
                ),
            )
            return
        }
        if (message.sessionId == null) {
            return
        }
        if (activity is ZMActivity) {
            val dlg = MessageDeleteDialog.newInstance(message.messageId, message.sessionId)
            dlg.show(
                (activity as ZMActivity).supportFragmentManager,
                MessageDeleteDialog::class.java.name,
            )
        }
    }

    private fun showContextMenu(item: MMMessageItem) {
        // Builds the context menu for one message. The type decides the share, copy and save
        // entries, then bookmark, jump to message, save video and delete are added. Everything is
        // sorted by action code before display.
        val activity = getActivity() ?: return
        val messenger = MessengerHelper.getZoomMessenger() ?: return

        dismissContextMenu()

        val menuAdapter = ContextMenuAdapter<ContextMenuItem>(activity)
        val items = ArrayList<ContextMenuItem>()
        val type = item.messageType

        // A message counts as E2E when it is flagged so or the user's E2E option is 2. In E2E
        // chats sharing and emoji saving are hidden, and delete needs an extra check.
        val isE2EChat = item.isE2EMessage || messenger.e2eGetMyOption() == 2
        val canCopy = messenger.msgCopyGetOption() == 1 && !TextUtils.isEmpty(item.message)

        // Text types use share action 18, which goes through the DLP check in shareTextMessage.
        // Image and file types use share action 9, which routes straight to shareFileMessage.
        // Types not listed here get only the shared entries below.
        when (type) {
            0, 1, 34, 35 -> {
                items.add(ContextMenuItem(getString(R.string.zm_btn_share), 18))
                if (canCopy) {
                    items.add(ContextMenuItem(getString(R.string.zm_mm_lbl_copy_message), 21))
                }
            }
            4, 5, 27, 28 -> {
                if (!isE2EChat && !MessengerHelper.isShareRestricted()) {
                    items.add(ContextMenuItem(getString(R.string.zm_btn_share), 9))
                }
                items.add(ContextMenuItem(activity.getString(R.string.zm_mm_btn_save_image), 27))
                if (item.isEmojiSupported() &&
                    (!TextUtils.isEmpty(item.webFileId) || StickerHelper.isStickerFile(item.localFilePath)) &&
                    !isE2EChat && !MessengerHelper.isShareRestricted()
                ) {
                    items.add(ContextMenuItem(activity.getString(R.string.zm_mm_lbl_save_emoji_160566), 30))
                }
            }
            10, 11 -> {
                if (!isE2EChat && !MessengerHelper.isShareRestricted()) {
                    items.add(ContextMenuItem(getString(R.string.zm_btn_share), 9))
                }
                items.add(ContextMenuItem(activity.getString(R.string.zm_btn_open_with_app_14906), 57))
            }
            59, 60 -> {
                if (!isE2EChat && !MessengerHelper.isShareRestricted()) {
                    items.add(ContextMenuItem(getString(R.string.zm_btn_share), 18))
                }
                if (canCopy) {
                    items.add(ContextMenuItem(activity.getString(R.string.zm_mm_lbl_copy_text_137127), 21))
                }
            }
            32, 33 -> {
                items.add(ContextMenuItem(activity.getString(R.string.zm_mm_btn_save_image), 27))
                if (!isE2EChat && !MessengerHelper.isShareRestricted()) {
                    items.add(ContextMenuItem(activity.getString(R.string.zm_mm_lbl_save_emoji_160566), 30))
                }
            }
        }

        // bookmark / unbookmark
        items.add(
            if (item.isStarred) {
                ContextMenuItem(getString(R.string.zm_mme_menu_bookmark_remove_274700), 54)
            } else {
                ContextMenuItem(getString(R.string.zm_mme_menu_bookmark_274700), 51)
            },
        )
        items.add(ContextMenuItem(getString(R.string.zm_mm_jump_to_message_210513), 297))

        if (PbxAudioHelper.isVideo(PbxAudioHelper.getMimeType(item.fileName))) {
            items.add(ContextMenuItem(activity.getString(R.string.zm_mm_btn_save_video_315835), 19))
        }

        // Buddy deleted or inactive check: group messages pass, and so does a direct chat whose
        // buddy is unknown or has account status 0.
        val isBuddyActive =
            item.isGroupMessage ||
                messenger.getBuddyWithJID(item.sessionId).let { it == null || it.accountStatus == 0 }
        val isBlockedUser = !item.isGroupMessage && messenger.blockUserIsBlocked(item.sessionId)

        if (isBuddyActive && !isBlockedUser && item.isMyMessage() &&
            FileOpenHelper.isMessageDeletable(item.messageId) &&
            (!MessageUtils.isSendingMessage(item.messageId) || MessageUtils.isSendFailedMessage(item.messageId))
        ) {
            // Delete is offered for the user's own deletable message that is not in the middle of
            // sending (or that failed to send), in a chat that is not blocked. In E2E chats
            // outside notes it also needs edit rights and message state 7 or 2.
            val isEnabledEditContent =
                isE2EChat && messenger.e2eGetCanEditMessage() &&
                    (item.messageState == 7 || item.messageState == 2)
            if (!isE2EChat || ChatRoomHelper.isNotesSession(item.sessionId) || isEnabledEditContent) {
                items.add(
                    ContextMenuItem(
                        activity.getString(R.string.zm_lbl_delete),
                        69,
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.zm_v2_txt_desctructive,
                        ),
                    ),
                )
            }
        }

        // Display order follows the action codes. Example: an image offers share 9, save image 27,
        // save emoji 30, bookmark 51, delete 69 and jump 297, in that order.
        items.sortWith(Comparator { menuItem1, menuItem2 -> menuItem1.action - menuItem2.action })

        menuAdapter.addAll(items)

        if (activity !is ZMActivity) {
            ShareLogger.reportException(ClassCastException("MMRemindersFragment-> showSelectContextDialog: $activity"))
            return
        }

        // The menu is shown on the activity's fragment manager and kept in contextMenuDialog, so
        // the next call to showContextMenu dismisses it.
        val fragmentManager = activity.supportFragmentManager
        val dialog =
            ContextMenuDialog.builder(activity)
                .setMenuAdapter(menuAdapter) { _, which ->
                    val menuItem = menuAdapter.getItem(which)
                    if (menuItem != null) {
                        onContextItemClick(menuItem, item)
                    }
                }.build()
        contextMenuDialog = dialog
        dialog?.showDialog(fragmentManager)
    }

    private fun onContextItemClick(
        menuItem: ContextMenuItem?,
        target: MMMessageItem,
    ) {
        if (menuItem == null) {
            return
        }
        // Maps the codes set in showContextMenu to their actions. Save (27) and save video (19)
        // work on file index 0. Delete (69) first checks the connection and shows a toast when it
        // is down.
        when (menuItem.action) {
            9 -> shareFileMessage(target)
            21 -> copyMessageText(target)
            27 -> saveFile(target, 0)
            30 -> saveSticker(target)
            51 -> viewModel.setStarred(target, true)
            54 -> viewModel.setStarred(target, false)
            57 -> MessageFileActions.openWithOtherApp(activity, target)
            69 -> {
                val messenger = MessengerHelper.getZoomMessenger()
                if (messenger != null) {
                    if (messenger.isConnectionGood()) {
                        showConfirmDeleteDialog(target)
                    } else {
                        ZmToastUtils.showText(
                            resources.getString(R.string.zm_mm_msg_network_unavailable),
                            Toast.LENGTH_LONG,
                        )
                    }
                }
            }
            297 -> openMessageInChat(target)
            18 -> shareTextMessage(target)
            19 -> saveVideo(target, 0)
        }
    }

    private fun onFileMenuItemClick(
        menuItem: FileMenuItem,
        target: MMMessageItem,
        fileIndex: Int,
    ) {
        when (menuItem.action) {
            // Codes from onShowContextMenuForMultipleMessage. Every action works on the single
            // file at fileIndex within the message.
            0 -> MessageFileActions.shareFile(this, target, fileIndex)
            1 -> MessageFileActions.saveFile(this, target, fileIndex.toLong())
            2 -> MessageFileActions.openFileWithOtherApp(activity, target, fileIndex)
            3 -> MessageFileActions.deleteFile(activity, target, fileIndex)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(qr: DeepLinkEvent?) {
        // The event is ignored unless the fragment is both added and resumed.
        if (!isAdded || !isResumed) {
            return
        }

        // Runs on the main thread and only while the fragment is added and resumed. A suspicious
        // link shows the warning dialog unless the user turned that reminder off, deep links go to
        // the deep-link view model, and any other URL opens externally.
        if (qr != null && context != null) {
            val messenger = MessengerHelper.getZoomMessenger() ?: return

            val needToReminder =
                messenger.isSuspiciousWhenOpenLink(
                    qr.url,
                    qr.sessionId,
                )

            val skipReminder =
                PreferenceUtil.readBooleanValue(
                    PrefKeyHelper.getUserKey("FTE_SUSPICIOUS_LINK_REMIND"),
                    false,
                )

            if (needToReminder && !skipReminder) {
                showSuspiciousLinkDialog(
                    qr.sessionId,
                    qr.url,
                )
            } else if (
                MessageUtils.isDeepLink(qr.url)
            ) {
                deepLinkingViewModel.handleDeepLink(qr.url)
            } else {
                ImageShareSupport.openUrl(
                    context,
                    qr.url,
                )
            }
        }
    }

    override fun onMentionClick(jid: String?) {
    }

    override fun onLoadMore() {
    }

    override fun onDataLoaded() {
    }

    override fun onClickMoreButton(
        view: View?,
        position: Int,
        expand: Boolean,
    ) {
    }

    override fun onClickReaction(
        view: View?,
        item: MMMessageItem?,
        emoji: ReactionEmoji?,
        isAdd: Boolean,
    ) {
    }

    override fun onShowReactionList(
        view: View?,
        sessionId: String?,
        messageId: String?,
        emojis: List<EmojiCountItem>?,
    ) {
    }

    override fun onClickAvatar(item: MMMessageItem?) {
    }

    override fun onClickMoreAction(
        item: MMMessageItem?,
        view: View?,
    ) {
    }

    override fun onClickMultipleMessage(
        listItem: MMMessageItem?,
        file: MMZoomFile?,
    ) {
        if (activity == null) {
            return
        }

        if (activity !is ZMActivity) {
            ShareLogger.reportException(
                ClassCastException(
                    "MMRemindersFragment-> onClickMultipleMessage: $activity",
                ),
            )
            return
        }

        // file and listItem are used with !!, so a null from the caller throws. Images open the
        // image list at fileIndex among the loaded reminder messages, and other files open the
        // viewer at that index.
        val isImage = file!!.isImage
        val fileIndex = file.fileIndex.toInt()

        if (isImage) {
            val loadedMessages = getLoadedMessages()

            // With no loaded messages the image list is not opened, since it would have nothing to
            // show.
            if (CollectionHelper.isEmpty(loadedMessages)) {
                return
            }

            val context = requireContext()

            MMImageListActivity.show(
                context,
                listItem!!.sessionId,
                listItem.messageGuid,
                fileIndex,
                loadedMessages,
            )
        } else {
            val index = fileIndex.toLong()
            val webFileId = MessageFileActions.getWebFileId(listItem!!, index)

            if (StringUtils.isEmptyOrNull(webFileId)) {
                return
            }

            if (activity is ZMActivity) {
                MMContentFileViewerFragment.show(
                    activity as ZMActivity,
                    listItem.sessionId,
                    listItem.messageId,
                    listItem.messageGuid,
                    index,
                    webFileId,
                    0,
                )
            }
        }
    }

    override fun onSelectionChanged(
        item: MMMessageItem?,
        selection: MessageSelection?,
    ) {
    }

    override fun onTemplateAction(action: MessageTemplate.ActionItem?) {
    }

    override fun onClickMeetingNumber(number: String?) {
        // Meeting numbers get the same menu as phone numbers: join, call, send message and copy.
        showMeetingNumberMenu(number)
    }

    override fun onStartMeeting(
        sessionId: String?,
        info: IMProtos.ScheduleMeetingInfo?,
    ) {
        // Goes to the existing-call check with the numeric meeting number. Unlike onJoinMeeting,
        // it makes no network check and asks for no confirmation.
        if (info != null) {
            checkExistingCall(info.number)
        }
    }

    override fun onClickTemplateLink(
        sessionId: String?,
        messageId: String?,
        link: String?,
    ) {
    }

    override fun onLongClickAvatar(
        view: View?,
        item: MMMessageItem?,
    ): Boolean {
        return false
    }

    /**
     * Handles a click on a link inside a message bubble.
     *
     * Meeting numbers and phone numbers get their own actions, anything else shows the link menu.
     *
     * @return true once the link is not empty.
     */
    override fun onClickLink(
        view: View?,
        item: MMMessageItem?,
        link: String?,
    ): Boolean {
        // Example: "123-456 789" becomes "123456789" before the meeting, emergency and phone
        // number checks. A plain link gets its menu with the original, unchanged text.
        if (StringUtils.isEmptyOrNull(link)) {
            return false
        }

        // Normalize the link by removing hyphens and spaces
        val normalizedLink =
            link!!.replace("-", "").replace(" ", "")

        if (MessageUtils.isMeetingNumber(normalizedLink)) {
            onClickMeetingNumber(normalizedLink)
        } else if (MessageUtils.isEmergencyNumber(normalizedLink)) {
            placeCallWithPermission(normalizedLink)
        } else if (MessageUtils.isPhoneNumber(normalizedLink)) {
            showMeetingNumberMenu(normalizedLink)
        } else {
            showLinkMenu(link)
        }
        return true
    }

    override fun onLongClickReaction(
        view: View?,
        item: MMMessageItem?,
        emoji: ReactionEmoji?,
    ): Boolean {
        return false
    }

    override fun onClickStatusImage(
        view: View?,
        item: MMMessageItem?,
    ) {
    }

    override fun onCheckAutoDownload(item: MMMessageItem?) {
        val messenger = MessengerHelper.getZoomMessenger() ?: return
        // item!! throws on a null item. Only type 4 asks the session to auto-download, and the
        // flag is cleared so the check runs once per item.
        val session = messenger.getSessionById(item!!.sessionId) ?: return

        if (item.messageType == 4) {
            session.checkAutoDownloadForMessage(item.messageId)
            item.needAutoDownload = false
        }
    }

    override fun onJoinMeeting(
        sessionId: String?,
        info: IMProtos.ScheduleMeetingInfo?,
    ) {
        if (info != null) {
            // The number is turned into text so joinMeetingByNumber can check the network and
            // parse it again.
            joinMeetingByNumber(info.number.toString())
        }
    }

    override fun onShowContextMenuForMultipleMessage(
        message: MMMessageItem,
        mmZoomFile: MMZoomFile,
    ): Boolean {
        // Needs an Activity context. The menu uses file codes 0 share, 1 save image, 2 open with
        // app and 3 delete, and delete follows the same rules as in showContextMenu.
        if (context == null) {
            return false
        }
        if (context !is Activity) {
            ShareLogger.reportException(
                ClassCastException(
                    "MMRemindersFragment-> onShowContextMenuForMultipleMessage: $context",
                ),
            )
            return false
        }

        val messenger = MessengerHelper.getZoomMessenger() ?: return false

        dismissMultipleMenu()

        val localPath = mmZoomFile.localPath
        // "Open with app" needs a local path, a file on disk and an app on the device that can
        // open that file type.
        val fileOpenable =
            localPath != null && FileValidator.isFileExist(localPath) &&
                ZmMimeTypeUtils.isFileOpenable(
                    requireContext(),
                    File(localPath),
                )

        val menuAdapter = FileMenuAdapter<FileMenuItem>(requireContext())
        val items = ArrayList<FileMenuItem>()

        // Sharing is hidden for E2E messages, when the user's E2E option is 2, and when sharing is
        // restricted.
        if (!message.isE2EMessage && messenger.e2eGetMyOption() != 2 && !MessengerHelper.isShareRestricted()) {
            items.add(
                FileMenuItem(
                    getString(
                        R.string.zm_btn_share,
                    ),
                    0,
                ),
            )
        }

        if (mmZoomFile.isImage) {
            items.add(
                FileMenuItem(
                    getString(
                        R.string.zm_mm_btn_save_image,
                    ),
                    1,
                ),
            )
        }

        if (fileOpenable) {
            items.add(
                FileMenuItem(
                    getString(
                        R.string.zm_btn_open_with_app_14906,
                    ),
                    2,
                ),
            )
        }

        val isBuddyActive =
            message.isGroupMessage ||
                messenger.getBuddyWithJID(message.sessionId).let { it == null || it.accountStatus == 0 }
        val isBlockedUser = !message.isGroupMessage && messenger.blockUserIsBlocked(message.sessionId)
        val isE2EChat = message.isE2EMessage || messenger.e2eGetMyOption() == 2

        if (isBuddyActive && !isBlockedUser && message.isMyMessage() &&
            FileOpenHelper.isMessageDeletable(message.messageId) &&
            (!MessageUtils.isSendingMessage(message.messageId) || MessageUtils.isSendFailedMessage(message.messageId))
        ) {
            val isEnabledEditContent =
                isE2EChat && messenger.e2eGetCanEditMessage() &&
                    (message.messageState == 7 || message.messageState == 2)

            if (!isE2EChat || ChatRoomHelper.isNotesSession(message.sessionId) || isEnabledEditContent) {
                items.add(
                    FileMenuItem(
                        getString(
                            R.string.zm_lbl_delete,
                        ),
                        3,
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.zm_v2_txt_desctructive,
                        ),
                    ),
                )
            }
        }

        menuAdapter.addAll(items)

        TextViewCompat.setTextAppearance(TextView(activity), R.style.ZMTextView_Medium)

        val dialog =
            ContextMenuDialog.Builder(
                activity,
            )
                .setMenuAdapter(menuAdapter) { _, which ->
                    val menuItem = menuAdapter.getItem(which)
                    if (menuItem != null) {
                        onFileMenuItemClick(menuItem, message, mmZoomFile.fileIndex.toInt())
                    }
                }.build()
        multipleMenuDialog = dialog

        // This dialog uses the child fragment manager, while showContextMenu uses the activity's.
        // It is kept in multipleMenuDialog so the next call dismisses it.
        dialog?.showDialog(childFragmentManager)

        return true
    }

    override fun onClickReplyCount(
        view: View?,
        item: MMMessageItem?,
    ) {
    }

    override fun onClickMeetingCard(item: MMMessageItem?) {
    }

    override fun onTemplateSelected(
        sessionId: String?,
        items: List<MessageTemplate.SelectItem>?,
    ) {
    }

    override fun onClickMessageDetail(
        view: View?,
        item: MMMessageItem?,
    ) {
    }

    override fun onClickLinkPreview(item: MMMessageItem?) {
    }

    override fun onClickLinkPreviewUrl(url: String?) {
    }

    override fun onShowContextMenu(
        view: View?,
        item: MMMessageItem?,
    ): Boolean {
        // Returns true in both cases, so the long press counts as handled even when no menu is
        // shown before web sign-on.
        if (!SignOnHelper.isWebSignedOn()) {
            ZMLog.i(TAG, "onShowContextMenu before web sign on, ignore")
            return true
        }
        if (item != null) {
            showContextMenu(item)
        }
        return true
    }

    override fun onClickAddReaction(
        view: View?,
        item: MMMessageItem?,
    ) {
    }

    override fun onClickMessage(message: MMMessageItem?) {
        if (message == null) {
            return
        }
        // Voice types fall out of the when to the playback code below. Image, file, integration
        // and card types return inside their branches, and any other type returns at once.
        when (message.messageType) {
            // voice messages are handled below
            2, 3, 56, 57 -> {
            }

            4, 5, 27, 28, 32, 33 -> {
                val type = message.messageType
                // Types 5, 32 and 28 in state 4 or 1 are not opened yet.
                if (type == 5 || type == 32 || type == 28) {
                    val state = message.messageState
                    if (state == 4 || state == 1) {
                        return
                    }
                }
                val activity = getActivity() ?: return
                val loadedMessages = getLoadedMessages()
                val imageMessages = ArrayList<MMMessageItem>()
                // Types 32, 33, 59 and 60 always go into the image list. Other loaded messages
                // join only when their preview path or local path points to an existing file.
                for (loaded in loadedMessages) {
                    val loadedType = loaded.messageType
                    if (loadedType != 32 && loadedType != 33 && loadedType != 59 && loadedType != 60 &&
                        isInvalidAudioFile(loaded.picturePreviewPath) && isInvalidAudioFile(loaded.localFilePath)
                    ) {
                        continue
                    }
                    imageMessages.add(loaded)
                }
                if (imageMessages.size > 0) {
                    MMImageListActivity.show(activity, message.sessionId, message.messageGuid, imageMessages)
                }
                return
            }

            10, 11 -> {
                openMessage(message, false)
                return
            }

            // Type 45 in state 4 or 1 is not opened. Integration files that are not public need
            // authentication first and show a dialog whose positive button opens the file. Other
            // files open with an external app.
            45, 46 -> {
                if (message.messageType == 45) {
                    val state = message.messageState
                    if (state == 4 || state == 1) {
                        return
                    }
                }
                if (message.isIntegrationFile()) {
                    if (!message.isPublicIntegrationFile()) {
                        val authChecker = IntegrationAuthChecker()
                        if (!authChecker.isAuthenticated(message.isExternalIntegration, message.sessionId)) {
                            val ctx = context ?: return
                            val rsc = IntegrationNames.getNameRes(message.fileIntegrationType)
                            val integrationName =
                                if (rsc != null) {
                                    ctx.getString(rsc)
                                } else {
                                    ""
                                }
                            val dialog =
                                ZmAlertDialog.Builder(ctx)
                                    .setTitle(ctx.getString(R.string.zm_You_need_to_authenticate_to_212554, integrationName))
                                    .setMessage(ctx.getString(R.string.zm_authenticate_to_212554, integrationName))
                                    .setNegativeButton(R.string.zm_btn_cancel_160917, null)
                                    .setPositiveButton(R.string.zm_search_authenticate_212554) { _, _ ->
                                        MessageFileActions.openIntegrationFile(message, ctx)
                                    }
                                    .create()
                            dialog.show()
                            // Gives the positive button its own accessibility description. It is
                            // set after show(), once the button exists.
                            dialog.getButton(DialogInterface.BUTTON_POSITIVE)?.contentDescription =
                                ctx.getString(R.string.zm_search_authenticate_link_212554)
                            return
                        }
                    }
                    MessageFileActions.openIntegrationFile(message, context)
                    return
                }
                MessageFileActions.openWithOtherApp(activity, message)
                return
            }

            76, 77 -> {
                val activity = getActivity() ?: return
                if (activity is ZMActivity) {
                    // Card messages open through the tablet helper on tablet layouts and through
                    // MessageCardHelper otherwise, and only for a ZMActivity.
                    if (DeviceUtils.isTabletUi(activity)) {
                        MessageCardTabletHelper.show(getFragmentManagerByType(1), message)
                        return
                    }
                    MessageCardHelper.show(activity, message)
                }
                return
            }

            else -> return
        }

        // Clicking a voice message that is playing stops it.
        if (message.isPlaying) {
            stopAudioMessage()
            return
        }

        // refresh the local path of the voice file
        val messenger = MessengerHelper.getZoomMessenger()
        // The local path is read again from the messenger, so a file downloaded since the item was
        // built is found.
        if (messenger != null) {
            val session = messenger.findSessionById(message.sessionId)
            if (session != null) {
                val zoomMessage = session.getMessageById(message.messageId)
                if (zoomMessage != null) {
                    message.localFilePath = zoomMessage.getLocalFilePath(0L)
                }
            }
        }

        val filePath = message.localFilePath
        // A null path gives no download. An empty or missing file gives a download. An existing
        // file that fails to play is deleted and downloaded again.
        val needDownload =
            if (filePath != null) {
                if (filePath.isNotEmpty() && FileValidator.isFileExist(filePath)) {
                    if (playAudioMessage(message)) {
                        false
                    } else {
                        File(filePath).delete()
                        true
                    }
                } else {
                    true
                }
            } else {
                false
            }

        if (needDownload) {
            val zoomMessenger = MessengerHelper.getZoomMessenger() ?: return
            val type = message.messageType
            // Types 3 and 56 download only in state 2 or 3, and other states return.
            if (type == 3 || type == 56) {
                val state = message.messageState
                if (state != 2 && state != 3) {
                    return
                }
            }
            val session = zoomMessenger.getSessionById(message.sessionId) ?: return
            val messageId = message.messageId
            // Downloads file index 0 to the path MessageUtils gives for this session and message.
            // A false result is logged, and success marks the item read in the view model.
            if (!session.downloadFileForMessage(
                    messageId,
                    0L,
                    MessageUtils.getDownloadPath(message.sessionId, messageId, 0L),
                    true,
                )
            ) {
                ZMLog.e(
                    TAG,
                    "onClickMessage, downloadFileForMessage returns false. Audio, msgId=%s",
                    message.messageId,
                )
            } else {
                viewModel.markItemRead(message)
            }
        }
    }

    override fun onClickGiphyButton(item: MMMessageItem?) {
    }

    override fun onClickAtUser(
        sessionId: String?,
        jid: String?,
    ) {
    }

    override fun onKeyboardVisibilityChanged(visible: Boolean) {
    }

    override fun onClickFailedMessage(item: MMMessageItem?) {
    }

    override fun onClickThreadFollow(item: MMMessageItem?) {
    }

    override fun onShowMessageInfo(item: MMMessageItem?) {
        if (item == null) {
            return
        }
        // Only a ZMActivity shows details. Tablets use MessageDetailHelper on the fragment manager
        // of type 1, and phones open MessageOpenHelper.
        if (activity !is ZMActivity) {
            return
        }

        if (DeviceUtils.isTablet(activity)) {
            MessageDetailHelper.show(
                getFragmentManagerByType(1),
                item,
            )
        } else if (activity is ZMActivity) {
            MessageOpenHelper.show(activity as ZMActivity, item)
        }
    }

    override fun onClickTemplateMention(
        sessionId: String?,
        jid: String?,
    ) {
    }

    override fun onClickMention(item: MMMessageItem?) {
    }

    override fun onScrollToBottom() {
    }

    override fun onClickStickerHint(id: String?) {
    }

    override fun onLongClickReply(item: MMMessageItem?): Boolean {
        return false
    }

    /**
     * Opens the link in the whiteboard preview when it is a whiteboard link.
     *
     * @return `true` if the link was handled, `false` otherwise.
     */
    override fun onOpenWhiteboardLink(url: String?): Boolean {
        // Returns false when the messenger is missing or the URL is not a whiteboard URL, so the
        // caller can handle the link another way. When it is handled, an analytics event is also
        // sent.
        val messenger = MessengerHelper.getZoomMessenger() ?: return false

        if (!messenger.isWhiteboardURL(
                url,
            )
        ) {
            return false
        }
        WhiteboardHelper.open(requireContext(), url)
        ZoomLogEventTracking.eventTrackWhiteboardPreview("Link")
        return true
    }

    override fun onSwitchToThread() {
    }

    // Runs the permission result once the fragment can handle it
    private class PermissionResultAction(
        private val requestCode: Int,
        private val permissions: Array<String>,
        private val grantResults: IntArray,
    ) : EventAction() {
        /**
         * Passes the stored request code and results to handlePermissionResult, but only when the
         * element running it is an MMRemindersFragment.
         */
        override fun run(ui: IUIElement) {
            if (ui is MMRemindersFragment) {
                ui.handlePermissionResult(requestCode, permissions, grantResults)
            }
        }
    }
}
