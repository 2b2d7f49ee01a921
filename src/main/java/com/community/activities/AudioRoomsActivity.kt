/*
 * Runs a voice room screen: it reads the channel, group and user from the launching intent and
 * shows a start button whose label depends on whether a room is live and on the user's role. On
 * tap it fetches a token through ChannelRepository, connects with RoomClient and stores the room
 * in SessionStore. Participants are then split into a speaker list and a listener list, and
 * RoomEventCollector calls the internal methods here to add, remove or refresh rows and to toggle
 * the reconnecting banner. Speakerphone, microphone mute, audio mode and focus are taken over on
 * creation and restored in onDestroy unless leaving is set. Companion-object flags outlive the
 * activity, so a relaunch while leaving is true skips the start screen and reuses the room already
 * in SessionStore.
 */
package com.community.activities

import app.adapters2.ParticipantAdapter
import android.app.PendingIntent
import android.app.PictureInPictureParams
import android.app.RemoteAction
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.drawable.Icon
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.util.Rational
import android.util.TypedValue
import android.view.View
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import client.ConnectOptions
import client.RoomClient
import client.RoomOptions
import app.chat.binding.ActivityAudioRoomsBinding
import dialog.AlertDialogBuilder
import kotlinx.coroutines.launch
import media.MediaOptions
import app.chat.model.AudioRoom
import app.chat.model.ChannelGroup
import app.chat.model.ChannelModel
import app.chat.model.Mention
import participant.Participant
import participant.RemoteParticipant
import app.community.util.ChannelRepository
import app.community.layouts.ColorIds
import app.community.layouts.DrawableIds
import app.community.layouts.LayoutIds
import state.AudioRoomState
import app.utils.Analytics
import app.core.AppCore
import app.utils.AppSession
import app.utils.ImageLoader
import app.utils.SessionStore

class AudioRoomsActivity : AppCompatActivity() {

    /**
     * Read from the "CHANNEL" extra and may be null; a null channel counts as no live room in
     * init, and its null id is passed on to ChannelRepository as is.
     */
    private var channel: ChannelModel? = null
    private var group: ChannelGroup? = null
    lateinit var binding: ActivityAudioRoomsBinding
    /**
     * Internal so RoomEventCollector can find a speaker's position in this adapter's list when
     * active speakers change.
     */
    internal var speakerAdapter: ParticipantAdapter? = null
    private var listenerAdapter: ParticipantAdapter? = null
    private var user: Mention? = null
    /**
     * Stays false until connectRoom finishes, so before joining, back presses disconnect and
     * finish normally and enterPipMode does nothing.
     */
    private var pipSupported = false
    private lateinit var audioManager: AudioManager
    private var muteReceiver: BroadcastReceiver? = null
    private var disconnectReceiver: BroadcastReceiver? = null
    private var headsetReceiver: BroadcastReceiver? = null
    /**
     * Together with speakerWasOn, copied from the companion's saved values in setupAudioManager
     * and written back to the device in onDestroy.
     */
    private var micWasMuted = false
    /**
     * Cleared by RoomEventCollector on Reconnecting and set again by hideReconnecting; while
     * false, removeParticipantFromAdapters ignores departures.
     */
    internal var connected = true

    // Action strings for the picture-in-picture controls
    private val muteUnmuteAction = "com.community.audio_rooms.mute_unmute"
    /**
     * Each action string is used both as the broadcast action in buildRemoteActions and as the
     * filter in registerPipReceivers, so the two must stay equal.
     */
    private val disconnectAction = "com.community.audio_rooms.disconnect"
    private var speakerWasOn = true

    // Audio focus changes are not handled
    private val focusListener = AudioManager.OnAudioFocusChangeListener { }
    internal val tag = "AudioRoomsActivity"

    /**
     * Keyed by a participant's index in speakerAdapter's list; RoomEventCollector invokes the
     * entry at that index on ActiveSpeakersChanged and skips indices with no entry.
     */
    val callbacks = HashMap<Int, (Participant) -> Unit>()

    /**
     * The order matters: binding must exist before setClickListeners, which must run before init
     * because init may performClick the start button, and initReceivers must create
     * headsetReceiver before it is registered.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AudioRoomState.setActive(true)
        window.statusBarColor = ContextCompat.getColor(this, ColorIds.audio_rooms_bg)
        binding = DataBindingUtil.setContentView(this, LayoutIds.activity_audio_rooms)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        channel =
            intent.getParcelableExtra("CHANNEL")
        group =
            intent.getParcelableExtra("ENTITY")
        user = intent.getParcelableExtra("USER")
        audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
        setClickListeners()
        init()
        setupAudioManager()
        initReceivers()
        registerHeadsetReceiver()
    }

    /**
     * When leaving is true the user is returning to a room they never left, so the start tap is
     * simulated at once and the labels below are skipped.
     */
    private fun init() {
        if (leaving) {
            binding.startListeningButton.performClick()
            return
        }

        // Example: audioRoomActive true and role "admin" gives "Join\nRoom"; audioRoomActive false
        // and a non-admin role shows a toast and finishes.
        val connected = channel?.audioRoomActive ?: false
        if (connected) {
            binding.textViewAudioRoom.text = "Ongoing Audio Room"
            binding.textViewAudioRoom.visibility = View.VISIBLE
            val isAdmin = channel?.role == "admin"
            if (isAdmin) {
                binding.startListeningButton.text = "Join\nRoom"
            } else {
                binding.startListeningButton.text = "Start\nListening"
            }
        } else {
            val isAdmin = channel?.role == "admin"
            if (isAdmin) {
                binding.textViewReconnecting.visibility = View.VISIBLE
                binding.textViewAudioRoom.visibility = View.VISIBLE
                binding.textViewReconnecting.visibility = View.VISIBLE
                binding.textViewAudioRoom.text = "Start audio room to notify your members"
                binding.startListeningButton.text = "Start\nRoom"
            } else {
                AppSession.toast(this, "Audio room does not exist")
                // finish() does not return, so the bottom bar and user details below are still
                // filled in before the activity closes.
                finish()
            }
        }

        binding.llBottomBar.visibility = View.VISIBLE
        binding.textViewUsername.text = AppSession.displayName(user)
        ImageLoader.load(
            binding.userImage, user?.imageUrl,
            binding.textViewInitials, AppSession.displayName(user), user?.id
        )
    }

    /**
     * The device's own speaker and mute state are captured only when not leaving; on a leaving
     * relaunch the device still holds call settings, and saving them would overwrite the values
     * onDestroy must restore.
     */
    private fun setupAudioManager() {
        if (!leaving) {
            savedSpeakerOn = audioManager.isSpeakerphoneOn()
            savedMicMuted = audioManager.isMicrophoneMute()
        }
        speakerWasOn = savedSpeakerOn
        micWasMuted = savedMicMuted

        // Setup configuration for the call
        audioManager.setMicrophoneMute(false)
        setSpeakerphone(true)

        // MODE_IN_COMMUNICATION plus focus on STREAM_VOICE_CALL puts the device in voice call
        // routing; onDestroy undoes both unless leaving is set.
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION)
        audioManager.requestAudioFocus(
            focusListener,
            AudioManager.STREAM_VOICE_CALL,
            AudioManager.AUDIOFOCUS_GAIN
        )
    }

    private fun setSpeakerphone(on: Boolean) {
        audioManager.setSpeakerphoneOn(on)
    }

    private fun setClickListeners() {
        // Disconnects the room held in SessionStore, if any, and closes the screen; PiP close, the
        // disconnect PiP action and Disconnected events all go through this handler.
        binding.imageButtonBack.setOnClickListener {
            val room = SessionStore.current()
            room?.disconnect()
            finish()
        }
        binding.imageMic.setOnClickListener {
            setMuteUnmute()
        }
        binding.imageEnterPip.setOnClickListener {
            // Below Android O there is no PiP, so leaving is set before finishing; onDestroy then
            // keeps the audio settings and the next launch rejoins via init.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                enterPipMode()
            } else {
                leaving = true
                finish()
            }
        }
        binding.imageEnd.setOnClickListener {
            showEndSessionDialog()
        }
        // Swaps the start screen for the in-room controls before the room is fetched, so the
        // controls appear even if the fetch yields no token.
        binding.startListeningButton.setOnClickListener {
            binding.llBottomBar.visibility  = View.GONE
            binding.startListeningButton.visibility = View.GONE
            binding.textViewAudioRoom.visibility = View.GONE
            binding.textViewReconnecting.visibility = View.GONE
            binding.imageMic.visibility = View.VISIBLE
            binding.imageEnterPip.visibility = View.VISIBLE
            binding.imageButtonBack.visibility = View.VISIBLE
            binding.textViewParticipants.visibility = View.VISIBLE
            fetchAudioRoom()
        }
    }

    /**
     * Only remote participants are listed here; the local user is added afterwards by
     * setLocalParticipant. Example: remotes A (canSpeak true), B (false) and C (no permission)
     * give speakers [A] and listeners [B, C].
     */
    private fun setParticipantAdapters() {
        Log.d(tag, "setParticipantAdapters: ")
        val list = ArrayList<Participant>()
        list.addAll(SessionStore.current()?.remoteParticipants?.values ?: emptyList())
        val audience = ArrayList<Participant>()
        list.forEach {
            if (it.permission?.canSpeak == true) {
                audience.add(it)
            }
        }
        speakerAdapter = ParticipantAdapter(this, audience, true)

        val participants = ArrayList<Participant>()
        list.forEach {
            if (it.permission?.canSpeak != true) {
                participants.add(it)
            }
        }
        listenerAdapter = ParticipantAdapter(this, participants, false)
        binding.rvSpeakers.adapter = speakerAdapter
        binding.rvListeners.adapter = listenerAdapter
    }

    /**
     * Called on entering PiP; both receivers must already exist from initReceivers, and
     * RECEIVER_NOT_EXPORTED keeps other apps from reaching them.
     */
    private fun registerPipReceivers() {
        val muteUnmuteIntentFilter = IntentFilter()
        muteUnmuteIntentFilter.addAction(muteUnmuteAction)
        registerReceiver(
            muteReceiver, muteUnmuteIntentFilter,
            Context.RECEIVER_NOT_EXPORTED
        )

        val disconnectIntentFilter = IntentFilter()
        disconnectIntentFilter.addAction(disconnectAction)
        registerReceiver(
            disconnectReceiver, disconnectIntentFilter,
            Context.RECEIVER_NOT_EXPORTED
        )
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun buildRemoteActions(): MutableList<RemoteAction> {
        val actions: MutableList<RemoteAction> = ArrayList<RemoteAction>()

        // This is the PendingIntent that is invoked when a user clicks on the action item.
        // You need to use distinct request codes for each PendingIntent.
        val intent = Intent(muteUnmuteAction).setPackage(packageName)
        val action = RemoteAction(
            Icon.createWithResource(
                this@AudioRoomsActivity,
                if (unmuted) DrawableIds.ic_mute else DrawableIds.ic_unmute
            ),
            "Info",
            "Video Info",
            PendingIntent.getBroadcast(
                this@AudioRoomsActivity, 101, intent,
                PendingIntent.FLAG_IMMUTABLE
            )
        )
        actions.add(action)
        val disconnectIntent = Intent(disconnectAction).setPackage(packageName)
        actions.add(
            RemoteAction(
                Icon.createWithResource(this@AudioRoomsActivity, DrawableIds.ic_exit),
                "Info",
                "Video Info",
                PendingIntent.getBroadcast(
                    this@AudioRoomsActivity, 102, disconnectIntent,
                    PendingIntent.FLAG_IMMUTABLE
                )
            )
        )

        return actions
    }

    /**
     * Exceptions are printed and dropped; if the first unregister throws, the second is not
     * attempted.
     */
    private fun unregisterPipReceivers() {
        try {
            unregisterReceiver(muteReceiver)
            unregisterReceiver(disconnectReceiver)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun enterPipMode() {
        Log.d(tag, "enterPipMode: ")
        if (pipSupported) {
            // AppCore.listener is told only when AppSession reports no call in progress.
            if (!AppSession.isInCall()) AppCore.listener?.perform()
            val builder = PictureInPictureParams.Builder()
            val width = binding.layoutRoom.width
            val height = binding.layoutRoom.height

            val aspectRatio = Rational(width, height)
            builder.setActions(buildRemoteActions())
            builder.setAspectRatio(aspectRatio).build()
            enterPictureInPictureMode(builder.build())
        }
    }

    /**
     * Entering PiP swaps the full layout for the compact one and starts listening for the PiP
     * buttons; leaving PiP reverses both.
     */
    override fun onPictureInPictureModeChanged(
        isInPictureInPictureMode: Boolean,
        newConfig: Configuration
    ) {
        Log.d(tag, "onPictureInPictureModeChanged: " + isInPictureInPictureMode + " : " + lifecycle.currentState)
        if (isInPictureInPictureMode) {
            // View visibility changes
            binding.rlMain.visibility = View.GONE
            binding.llPip.visibility = View.VISIBLE
            registerPipReceivers()
        } else {
            binding.rlMain.visibility = View.VISIBLE
            binding.llPip.visibility = View.GONE
            unregisterPipReceivers()
        }

        // A CREATED state means the activity has been stopped, so a PiP change arriving then is
        // handled like a back tap: the room is disconnected and the screen finishes.
        if (lifecycle.currentState == Lifecycle.State.CREATED) {
            Log.d(tag, "onPictureInPictureModeChanged: ")
            binding.imageButtonBack.performClick()
        } else if (lifecycle.currentState == Lifecycle.State.STARTED) {
            // No action while started
        }

        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
    }

    /**
     * Called when the user moves away, e.g. with the home button, so the room continues in a PiP
     * window if supported.
     */
    override fun onUserLeaveHint() {
        Log.d(tag, "onUserLeaveHint: ")
        enterPipMode()
    }

    /**
     * With PiP available, back keeps the room alive in a small window instead of disconnecting.
     */
    override fun onBackPressed() {
        if (pipSupported) {
            enterPipMode()
        } else {
            SessionStore.current()?.disconnect()
            super.onBackPressed()
        }
    }

    /**
     * Runs in lifecycleScope because updateMuteIcon is a suspend function; unmuted is companion
     * state, so the choice survives a leaving relaunch.
     */
    private fun setMuteUnmute() {
        lifecycleScope?.launch {
            unmuted = !unmuted
            updateMuteIcon()
        }
    }

    /**
     * unmuted true shows ic_mute and unmutes the local microphone; false shows ic_mic_big and
     * mutes it. Without a room only the icon changes.
     */
    private suspend fun updateMuteIcon() {
        if (unmuted) {
            binding.imageMic.setImageResource(DrawableIds.ic_mute)
            val participant = SessionStore.current()?.localParticipant
            participant?.setMicrophoneMuted(false)
        } else {
            binding.imageMic.setImageResource(DrawableIds.ic_mic_big)
            val participant = SessionStore.current()?.localParticipant
            participant?.setMicrophoneMuted(true)
        }
    }

    /**
     * When leaving is true the existing SessionStore room is reused and no new connection is made;
     * in both cases the lists, count and local user are rebuilt for this activity instance.
     */
    private fun connectRoom(token: String) {
        val serverUrl = "wss://audio-rooms.example/"

        lifecycleScope
            .launch {
                if (!leaving) {
                    val room = RoomClient.connect(
                        this@AudioRoomsActivity,
                        serverUrl,
                        token,
                        RoomOptions(),
                        ConnectOptions(mediaOptions = MediaOptions()),
                    )
                    SessionStore.set(room)
                }
                joinRoomEvents() // Launch a separate coroutine for collecting events
                setParticipantAdapters()
                updateParticipantCount()
                updateEmptyViews()
                setLocalParticipant()
                // On a rejoin the stored unmuted value is pushed to the icon and microphone, since
                // this new instance starts with the default icon.
                if (leaving) {
                    updateMuteIcon()
                }
                // Cleared only after the rejoin path has used it, so later connects start fresh.
                leaving = false
                // Set last, so PiP and the PiP back behaviour become available only once the room
                // is set up.
                pipSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                        packageManager.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)
            }
    }

    /**
     * Also restores connected, so participant departures are applied to the lists again.
     */
    internal fun hideReconnecting() {
        binding.textViewReconnecting.visibility = View.GONE
        binding.textViewReconnecting.clearAnimation()
        connected = true
    }

    /**
     * The text fades from invisible to opaque over 1000 ms and back, repeating until
     * hideReconnecting clears the animation.
     */
    internal fun showReconnecting() {
        binding.textViewReconnecting.visibility = View.VISIBLE
        binding.textViewReconnecting.text = "Reconnecting..."
        binding.textViewReconnecting.setTextColor(ContextCompat.getColor(this, ColorIds.red))
        val animation = AlphaAnimation(0.0f, 1.0f)
        animation.duration = 1000
        animation.startOffset = 20
        animation.repeatMode = Animation.REVERSE
        animation.repeatCount = Animation.INFINITE
        binding.textViewReconnecting.startAnimation(animation)
        binding.textViewReconnecting.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
    }
    /**
     * The count adds one for the local user, who is not among remoteParticipants: three remote
     * users shows "4", and no room shows "1".
     */
    internal fun updateParticipantCount() {
        binding.textViewParticipants.text =
            (((SessionStore.current()?.remoteParticipants?.size ?: 0) + 1).toString())
    }

    /**
     * Departures arriving while reconnecting are dropped, not queued.
     */
    internal fun removeParticipantFromAdapters(participant: RemoteParticipant) {
        if (connected) {
            Log.d(tag, "removeParticipant: ")
            speakerAdapter?.removeParticipant(participant)
            listenerAdapter?.removeParticipant(participant)
            updateEmptyViews()
        }
    }

    private fun joinRoomEvents() {
        lifecycleScope
            .launch {
                SessionStore.current()?.eventSource?.events?.
                collect(RoomEventCollector(this@AudioRoomsActivity))
            }
    }

    /**
     * Both adapters are given the update, since the caller does not know which list holds the
     * participant.
     */
    internal fun updateParticipantInAdapters(participant: Participant) {
        speakerAdapter?.updateParticipant(participant)
        listenerAdapter?.updateParticipant(participant)
    }

    /**
     * Placement is decided once from canSpeak; a missing permission counts as a listener.
     */
    internal fun addParticipantToAdapters(participant: Participant) {
        if (participant.permission?.canSpeak == true) {
            speakerAdapter?.addParticipant(participant)
        } else {
            listenerAdapter?.addParticipant(participant)
        }
        updateEmptyViews()
    }

    /**
     * Each label is visible only when its adapter holds at least one participant; INVISIBLE rather
     * than GONE keeps the layout space reserved.
     */
    private fun updateEmptyViews() {
        binding.textViewEmpty.visibility = if (listenerAdapter?.getParticipants?.isNotEmpty() == true) View.VISIBLE else View.INVISIBLE
        binding.speakerText.visibility = if (speakerAdapter?.getParticipants?.isNotEmpty() == true) View.VISIBLE else View.INVISIBLE
    }

    /**
     * Applies the stored mute choice, keeps the camera off, adds the local user to the matching
     * list and shows the mic button only to users allowed to speak.
     */
    private suspend fun setLocalParticipant() {
        val participant = SessionStore.current()?.localParticipant
        participant?.setMicrophoneMuted(!unmuted)
        participant?.setCameraEnabled(false)
        participant?.let {
            addParticipantToAdapters(it)
        }
        if (participant?.permission?.canSpeak == true){
            binding.imageMic.visibility = View.VISIBLE
        } else {
            binding.imageMic.visibility = View.GONE
        }
    }
    private fun registerHeadsetReceiver() {
        val intentFilter = IntentFilter(Intent.ACTION_HEADSET_PLUG)
        registerReceiver(headsetReceiver, intentFilter)
    }

    /**
     * Creates the three receivers without registering them; the PiP pair is registered and
     * unregistered with PiP mode, the headset one once in onCreate.
     */
    private fun initReceivers() {
        muteReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                try {
                    // After toggling, the PiP actions are rebuilt so the mute button's icon
                    // matches the new state; exceptions are silently dropped.
                    setMuteUnmute()
                    val builder = PictureInPictureParams.Builder()
                    builder.setActions(buildRemoteActions())
                    setPictureInPictureParams(builder.build())
                } catch (e: Exception) { }
            }
        }

        disconnectReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                // Follows the back button's path, disconnecting the room before finishing.
                binding.imageButtonBack.performClick()
                finish()
            }
        }

        headsetReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (Intent.ACTION_HEADSET_PLUG == intent.action) {
                    // The "state" extra is 0 when unplugged and 1 when plugged; a missing extra
                    // gives -1 and changes nothing.
                    val state = intent.getIntExtra("state", -1)

                    if (state == 0) {
                        Log.d(tag, "onReceive: microphone not plugged in")
                        // Speakerphone on for the built-in speaker and off for the headset.
                        setSpeakerphone(true)//switch speakerphone to on if no headset plugged in.
                    }
                    if (state == 1) {
                        setSpeakerphone(false)
                        Log.d(tag, "onReceive: microphone plugged in")
                    }
                }
            }
        }
    }

    /**
     * Connects only when the loaded room carries a token; the end-session button is shown when the
     * room's creator id equals the current user's id.
     */
    fun fetchAudioRoom() {
        Analytics.start(this@AudioRoomsActivity)
        ChannelRepository.getAudioRoom(this, group?.id, channel?.id,object: ChannelRepository.RoomCallback {
            override fun onRoomLoaded(audioRoom: AudioRoom) {
                Log.d(tag, "Audio Room loaded")
                audioRoom.token?.let { connectRoom(token = it) }
                val admin = audioRoom.createdBy
                if (admin?.id.equals(user?.id)) {
                    binding.imageEnd.visibility = View.VISIBLE
                }
            }
        })
    }

    /**
     * The room is disconnected and the screen closed only once the server leave call completes,
     * not when the button is tapped.
     */
    fun showEndSessionDialog() {
        AlertDialogBuilder(this)
            .setTitle("Alert")
            .setMessage("Are you sure you want end audio session?")
            .setPositiveButton("End Session")
            { _, _ ->
                Analytics.start(this)
                ChannelRepository.leave(group?.id, channel?.id, object : ChannelRepository.LeaveCallback {
                    override fun onComplete() {
                        SessionStore.current()?.disconnect()
                        finish()
                    }
                })
            }
            .setNegativeButton("Cancel") { dialog, _ -> dialog.dismiss() }
            .show()
    }

    /**
     * The headset receiver is unregistered and AudioRoomState cleared in every case. With leaving
     * set it returns early, keeping the call audio settings and flags for the next launch;
     * otherwise it restores the saved speaker and mute state, drops focus, sets MODE_NORMAL and
     * resets the flags. Any exception is swallowed.
     */
    override fun onDestroy() {
        super.onDestroy()
        Log.d(tag, "onDestroy: ")
        try {
            Analytics.clear()
            unregisterReceiver(headsetReceiver)
            AudioRoomState.setActive(false)
            if (leaving) return
            val audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
            audioManager.setSpeakerphoneOn(speakerWasOn)
            audioManager.setMicrophoneMute(micWasMuted)
            audioManager.abandonAudioFocus(focusListener)
            audioManager.setMode(AudioManager.MODE_NORMAL)
            leaving = false
            unmuted = true
        } catch (e: Exception) {
        }
    }

    /**
     * Companion fields are shared by every instance in the process, so they carry the leaving,
     * mute and saved device audio state from one activity instance to the next.
     */
    companion object {
        var leaving = false
        var unmuted = true
        private var savedSpeakerOn = true
        private var savedMicMuted = false
    }
}
