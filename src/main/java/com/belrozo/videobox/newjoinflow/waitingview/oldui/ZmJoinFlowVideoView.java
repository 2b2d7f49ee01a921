/*
 * Shows a waiting-room video with loading, failure and reload states, and keeps playback going
 * across view lifecycles. Splash data decides whether to show progress, an error with a reload
 * button, or to start an ExoPlayer on the downloaded file. Download progress arrives through a
 * weakly referenced command handler that is registered while the view is attached. Playback
 * position, window, play-when-ready, volume and mute state are written to the shared
 * ConfDataHelper instance when the player is released, and read back when the view is built or
 * playback restarts. A new view instance can therefore resume where the previous one stopped.
 */
package com.belrozo.videobox.newjoinflow.waitingview.oldui;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.belrozo.videobox.confapp.AudioSessionMgr;
import com.belrozo.videobox.confapp.ConfAppProtos;
import com.belrozo.videobox.confapp.meeting.confhelper.ConfDataHelper;
import com.belrozo.videobox.conference.context.ZmUISessionType;
import com.belrozo.videobox.conference.jni.confinst.IDefaultConfContext;
import com.belrozo.videobox.conference.model.message.ZmConfUICmdType;
import com.belrozo.videobox.ptapp.ZoomLogEventTracking;

import java.lang.ref.WeakReference;
import java.util.HashSet;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

import com.google.android.exoplayer2.audio.AudioAttributes;

import us.zoom.core.helper.ZMLog;
import us.zoom.proguard.ConfController;
import us.zoom.proguard.ConfUiCommand;
import us.zoom.proguard.StringUtils;
import us.zoom.proguard.ConfUiCommandRegistry;
import us.zoom.proguard.StringConcat;
import us.zoom.proguard.AudioModeHelper;
import us.zoom.proguard.WeakRefUiCommandHandler;
import us.zoom.proguard.ReactionUiHelper;
import us.zoom.uicommon.widget.view.ZMCommonTextView;
import us.zoom.videomeetings.R;

public class ZmJoinFlowVideoView extends LinearLayout implements View.OnClickListener, Player.Listener {
    private static final String TAG = "ZmJoinFlowVideoView";
    private ProgressBar loadingProgress;
    private PlayerView playerView;
    private ImageButton muteButton;
    private TextView statusText;
    private View reloadButton;
    private PlayerControlView playerControlView;
    private ZMCommonTextView titleText;
    private SimpleExoPlayer player;
    /**
     * Cached playback state: releasePlayer fills these from the live player, and playVideo hands
     * them back through setPlayWhenReady and seekTo, so hiding and re-showing the view resumes
     * rather than restarts.
     */
    private boolean playWhenReady = true;
    private int currentWindow = 0;
    private long playbackPosition = 0;
    /**
     * Empty until updateSplashData accepts a ready video; while empty, playVideo returns at once,
     * so becoming visible plays nothing.
     */
    private String videoPath = "";
    private int progressPercent = 0;
    private int releaseCount = 0;
    /**
     * volumeBeforeMute is the level restored on unmute, for example 1.0 saved while muting, then
     * put back when unmuting; currentVolume mirrors what was last applied to the player.
     */
    private float currentVolume = 0;
    private float volumeBeforeMute = 0;
    /**
     * Only the download-progress command is subscribed to, so the handler below receives nothing
     * else through this registration.
     */
    private static final HashSet<ZmConfUICmdType> downloadCmdTypes = new HashSet<>();
    static {
        downloadCmdTypes.add(ZmConfUICmdType.WAITING_ROOM_VIDEO_DOWNLOADING_PROGRESS);
    }

    public ZmJoinFlowVideoView(Context context) {
        super(context);
        initViews();
    }

    public ZmJoinFlowVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ZmJoinFlowVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public ZmJoinFlowVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    /**
     * Every view lookup is null-checked here and in later methods, so a layout without a given
     * child degrades to skipping that feature instead of crashing.
     */
    private void initViews() {
        inflate(getContext(), R.layout.zm_new_joinflow_video, this);
        titleText = findViewById(R.id.tvWebTitle);
        playerView = findViewById(R.id.video_view);
        statusText = findViewById(R.id.tvVidoeStatus);
        reloadButton = findViewById(R.id.btnReloadVideo);
        if(playerView!=null){
            playerControlView = playerView.findViewById(R.id.exo_controller);
        }
        if(playerControlView!=null){
            muteButton = playerControlView.findViewById(R.id.btnMute);
            DefaultTimeBar controller = playerView.findViewById(R.id.exo_progress);
            // swallow touches so the time bar cannot be used to seek
            controller.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            if(muteButton!=null){
                muteButton.setOnClickListener(this);
                updateMuteButton();
            }
        }
        loadingProgress = findViewById(R.id.pbLoadingVidoe);
        if(reloadButton!=null){
            reloadButton.setOnClickListener(this);
        }
        // Seeded from the shared helper rather than defaults, so a freshly constructed view
        // continues from the position a previously released player saved.
        currentWindow = ConfDataHelper.getInstance().getCurrentWindow();
        playbackPosition = ConfDataHelper.getInstance().getPlaybackPosition();
        playWhenReady = ConfDataHelper.getInstance().isPlayWhenReady();
        ZMLog.d("ZmJoinFlowVideoView", "mCurrentWindow ==%d", currentWindow);
        ZMLog.d("ZmJoinFlowVideoView", "mPlaybackPosition ==%d", playbackPosition);

    }
    /**
     * Reuses an existing player if one is still alive, otherwise builds one. Each call attaches
     * the player to the view, loads the given path, and restores the saved window, position and
     * play-when-ready state. It also hides the loading UI and applies the shared volume.
     */
    private void playVideo(String videoPath){
        ZMLog.d("ZmJoinFlowVideoView", "initializePlayer");
        if(StringUtils.isEmptyOrNull(videoPath)){
            return;
        }
        if (player == null) {
            player = new SimpleExoPlayer.Builder(getContext()).build();
            player.setAudioAttributes(new AudioAttributes.Builder()
                    .setContentType(C.CONTENT_TYPE_MOVIE)
                    .build(), false);
        }

        if(playerView==null){
            return;
        }
        // Detaching before reattaching makes the PlayerView rebind to the player even when the
        // same instance is set again.
        playerView.setPlayer(null);
        playerView.setPlayer(player);
        MediaItem mediaItem = MediaItem.fromUri(Uri.parse(videoPath) );
        player.addListener(this);
        player.setMediaItem(mediaItem );
        player.setPlayWhenReady(playWhenReady);
        // Seeking before prepare sets the start point, so the first frames come from the saved
        // position rather than from zero.
        player.seekTo(currentWindow, playbackPosition);
        player.prepare();
        // REPEAT_MODE_ONE loops the single item, so STATE_ENDED is not normally reached while
        // playing.
        player.setRepeatMode(Player.REPEAT_MODE_ONE);
        if(loadingProgress!=null){
            loadingProgress.setVisibility(GONE);
        }
        if(statusText!=null){
            statusText.setVisibility(GONE);
        }
        // A newly built ExoPlayer starts at volume 1.0, so that level is remembered as the unmute
        // target before the shared, possibly zero, volume overwrites it.
        if(player.getVolume()!=0){
            volumeBeforeMute = player.getVolume();
        }
        currentVolume = ConfDataHelper.getInstance().getCurrentVolume();
        player.setVolume(currentVolume);
        playerView.showController();
        // Only in the waiting room is conference audio stopped and the device switched to normal
        // media output, so the video is heard.
        if(ConfDataHelper.getInstance().isWaingRoom()){
            resetAudioSession();
        }
    }

    /**
     * Flips the shared mute flag. Muting stores the current player volume and applies 0. Unmuting
     * applies the stored volume. The new volume is written to the helper so the next playVideo
     * applies the same level.
     */
    private void onClickMute(){
        ZMLog.d("ZmJoinFlowVideoView", "onClickMute ");
        // The event is reported before the null-player check, so a tap is recorded even when no
        // player exists.
        ReactionUiHelper.e(ConfDataHelper.getInstance().isMuted() ? 17:16, 2);
        if(player==null){
            return;
        }
        if(ConfDataHelper.getInstance().isMuted()){
            currentVolume = volumeBeforeMute;
            player.setVolume(currentVolume);
            ConfDataHelper.getInstance().setIsMuted(false);
            ConfDataHelper.getInstance().setCurrentVolume(currentVolume);
        }else{
            volumeBeforeMute = player.getVolume();
            currentVolume = 0;
            player.setVolume(currentVolume);
            ConfDataHelper.getInstance().setIsMuted(true);
            ConfDataHelper.getInstance().setCurrentVolume(currentVolume);
        }
        updateMuteButton();

    }
    /**
     * Asks the conference controller to download the video again and switches the UI back to the
     * loading state; the resulting status arrives later through updateSplashData.
     */
    private void onClickReload(){
        ConfController.m().i().requestToDownloadWaitingRoomVideo();
        if(loadingProgress!=null){
            loadingProgress.setVisibility(VISIBLE);
        }
        if(statusText!=null){
            statusText.setVisibility(VISIBLE);
        }
        if(reloadButton!=null){
            reloadButton.setVisibility(GONE);
        }
        // Reset so that progress values from the new download are not discarded as repeats of the
        // last value seen.
        progressPercent = 0;
    }
    /**
     * Stops conference audio and playout, sets AudioManager to MODE_NORMAL and passes STREAM_MUSIC
     * to the helper. Exceptions are only logged, so the loudspeaker step after the try still runs.
     * A missing AudioManager returns early and skips the loudspeaker step.
     */
    private void resetAudioSession(){
        try {
            AudioSessionMgr confAudioCmd = ConfController.m().d();
            if (confAudioCmd != null) {
                confAudioCmd.stopAudio();
                confAudioCmd.stopPlayout();
            }
            AudioManager audioManager = (AudioManager)getContext().getSystemService(Context.AUDIO_SERVICE);
            if (audioManager == null) {
                ZMLog.d(TAG, "Could not set audio mode - no audio manager");
                return;
            }
            audioManager.setMode(AudioManager.MODE_NORMAL);
            AudioModeHelper.a(AudioManager.STREAM_MUSIC);
        } catch (Exception e) {
            ZMLog.d(TAG, "AudioManager - exception");
        }
        AudioSessionMgr confAudioCmd = ConfController.m().d();
        if(confAudioCmd!=null){
            confAudioCmd.setLoudSpeakerStatus(true);
        }
    }

    /**
     * Without a conference context the icon is left unchanged and no event is logged. Every other
     * call, including the one from initViews, logs a mute or unmute tracking event.
     */
    private void updateMuteButton(){
        if(muteButton==null){
            return;
        }
        IDefaultConfContext confContext = ConfController.m().l();
        if(confContext==null){
            return;
        }
        if(ConfDataHelper.getInstance().isMuted()){
            muteButton.setImageResource(R.drawable.zm_icon_mute);
            // The content description names the action a tap performs, so the muted state
            // announces unmute.
            muteButton.setContentDescription(getResources().getString(R.string.zm_mi_unmute));
            ZoomLogEventTracking.eventTrackWaitingRoomMute(confContext.getMeetingId());
        }else{
            muteButton.setImageResource(R.drawable.zm_icon_unmute);
            muteButton.setContentDescription(getResources().getString(R.string.zm_mi_mute));
            ZoomLogEventTracking.eventTrackWaitingRoomUnmute(confContext.getMeetingId());
        }
    }

    /**
     * Skips repeated values, for example 40 followed by 40 updates once. The bar only changes in
     * the waiting room while it is visible, so progress arriving after playback has hidden it is
     * ignored.
     */
    public  void updateProgress(int percent){
        if(percent==progressPercent){
            return;
        }
        progressPercent = percent;
        ZMLog.d("ZmJoinFlowVideoView", "percent ==%d", progressPercent);
        if(ConfDataHelper.getInstance().isWaingRoom()){
            if(loadingProgress!=null&&loadingProgress.getVisibility()==VISIBLE){
                loadingProgress.setProgress(progressPercent);
            }
        }
    }

    /**
     * Status 2 with a non-empty path plays. Status 3, or 2 with an empty path, shows the failure
     * text and reload button. Status 1 shows the loading text. Any other status changes nothing
     * beyond the title and player visibility.
     */
    public void updateSplashData(ConfAppProtos.CmmWaitingRoomSplashData waitingRoomSplashData){

        ZMLog.d("ZmJoinFlowVideoView", "updateWaitingByPlayVideo waitingRoomSplashData==" + waitingRoomSplashData.toString());
        if(playerView!=null){
            playerView.setVisibility(VISIBLE);
        }
        if(titleText!=null){
            titleText.setText(StringUtils.safeString(waitingRoomSplashData.getTitle()));
        }
        String vidoePath = waitingRoomSplashData.getVideoPath();
        ZMLog.d("ZmJoinFlowVideoView", StringConcat.a("vidoePath= ", vidoePath));
        ZMLog.d("ZmJoinFlowVideoView", "getVideoDownloadStatus= " + waitingRoomSplashData.getVideoDownloadStatus());
        // status 1: still loading, 2: ready to play, 3: failed
        int videoDownloadStatus = waitingRoomSplashData.getVideoDownloadStatus();
        if (videoDownloadStatus == 2 && !StringUtils.isEmptyOrNull(vidoePath)) {
            // Releasing first saves the old player's position into the cached fields, which
            // playVideo then resumes from on the new player.
            releasePlayer();
            this.videoPath = vidoePath;
            playVideo(vidoePath);
        } else if (videoDownloadStatus == 3 || (videoDownloadStatus == 2 && StringUtils.isEmptyOrNull(vidoePath))) {
            if(loadingProgress!=null){
                loadingProgress.setVisibility(GONE);
            }
            if(statusText!=null){
                statusText.setVisibility(VISIBLE);
            }
            if(statusText!=null){
                statusText.setTextColor(getResources().getColor(R.color.zm_v1_white));
                statusText.setText(getResources().getString(R.string.zm_msg_waiting_meeting_video_failed_297193));
            }
            if(reloadButton!=null){
                reloadButton.setVisibility(VISIBLE);
            }
        } else if (videoDownloadStatus == 1) {
            if(loadingProgress!=null){
                loadingProgress.setVisibility(VISIBLE);
            }
            if(statusText!=null){
                statusText.setVisibility(VISIBLE);
                statusText.setTextColor(getResources().getColor(R.color.zm_text_dim));
                statusText.setText(getResources().getString(R.string.zm_msg_waiting_meeting_video_loading_297193));
            }
        }


    }
    /**
     * Idempotent: with no player only releaseCount is reset. Otherwise the playback state is saved
     * to the fields and the shared helper before the listener is removed and the player released,
     * since none of it can be read afterwards.
     */
    protected void releasePlayer() {
        ZMLog.d("ZmJoinFlowVideoView", "releasePlayer");
        releaseCount = 0;
       if (player != null) {
            playWhenReady = player.getPlayWhenReady();
            ConfDataHelper.getInstance().setIsPlayWhenReady(playWhenReady);
           ZMLog.d("ZmJoinFlowVideoView", "releasePlayer mPlayWhenReady= " + playWhenReady);
            playbackPosition = player.getCurrentPosition() ;
            currentWindow = player.getCurrentWindowIndex();
           ZMLog.d("ZmJoinFlowVideoView", "releasePlayer mPlaybackPosition= " + playbackPosition);
            ConfDataHelper.getInstance().setCurrentWindow(currentWindow);
            ConfDataHelper.getInstance().setPlaybackPosition(playbackPosition);
            player.removeListener(this);
            player.release();
            player = null;
        }
    }

    private UiCommandHandler uiCommandHandler = null;

    /**
     * Holds the view only weakly, so a registered handler does not keep a detached view alive;
     * every path returns false.
     */
    private static class UiCommandHandler extends WeakRefUiCommandHandler<ZmJoinFlowVideoView> {
        public UiCommandHandler(ZmJoinFlowVideoView ref) {
            super(ref);
        }

        @Override
        public <T> boolean handleUICommand(ConfUiCommand<T> cmd) {
            ZMLog.d(getClass().getName(), "handleUICommand cmd=%s", cmd.toString());
            WeakReference<ZmJoinFlowVideoView> mRef = this.mRef;
            if (mRef == null) {
                return false;
            }

            ZmJoinFlowVideoView target = mRef.get();
            if (target == null) {
                return false;
            }
            // Progress data is accepted only when it is an Integer, so a payload of another type
            // is ignored rather than cast.
            ZmConfUICmdType uiCmdType = cmd.a().b();
            T data = cmd.b();
            if (uiCmdType == ZmConfUICmdType.WAITING_ROOM_VIDEO_DOWNLOADING_PROGRESS) {
                if(data instanceof Integer){
                    int progress = (Integer)data;
                    target.updateProgress(progress);
                }
            }
            return false;
        }
    }
    /**
     * The handler is created once and retargeted on later attaches, so each attach registers the
     * same instance that onDetachedFromWindow passes back.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (uiCommandHandler == null) {
            uiCommandHandler = new UiCommandHandler(this);
        } else {
            uiCommandHandler.setTarget(this);
        }

        if (uiCommandHandler != null) {
            ConfUiCommandRegistry.a(this, ZmUISessionType.View, uiCommandHandler, downloadCmdTypes);
        }
    }

    /**
     * The player is released before the handler call so playback state is saved while the player
     * still exists; the registry call repeats the attach arguments with a trailing true flag.
     */
    @Override
    protected void onDetachedFromWindow() {
        releasePlayer();
        ZMLog.d("ZmJoinFlowVideoView", "onDetachedFromWindow ==%d");
        if (uiCommandHandler != null) {
            ConfUiCommandRegistry.a(this, ZmUISessionType.View, uiCommandHandler, downloadCmdTypes, true);
        }
        super.onDetachedFromWindow();
    }

    /**
     * Visible starts or resumes playback from the cached state. Any other visibility releases the
     * player, so a hidden view holds no player and decoder.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        ZMLog.d("ZmJoinFlowVideoView", "onVisibilityChanged ==%d", visibility);
        if(visibility==View.VISIBLE){
            if(playerView!=null){
                // A timeout of 0 stops PlayerView from auto-hiding the controls, keeping the mute
                // button reachable.
                playerView.setControllerShowTimeoutMs(0);
                playVideo(videoPath);
                if(playerView.isControllerVisible()){
                    playerView.showController();
                }
            }

        }else{
            releasePlayer();
        }
    }

    @Override
    public void onClick(View v) {
        ZMLog.d("ZmJoinFlowVideoView", "onClick state to ");
        int id = v.getId();
        if(id == R.id.btnMute){
            onClickMute();
        }else if(id == R.id.btnReloadVideo){
            onClickReload();
        }
    }

    /**
     * The numbers are ExoPlayer's playback states 1 to 4. Buffering and ready toggle the player
     * view off and on, leaving it visible. The other states only log.
     */
    @Override
    public void onPlaybackStateChanged(int state) {
        String stateString;
        if(playerView==null){
            return;
        }
        switch (state) {
            case 1:
                stateString = "ExoPlayer.STATE_IDLE      -";
                break;
            case 2:
                stateString = "ExoPlayer.STATE_BUFFERING -";
                playerView.setVisibility(GONE);
                playerView.setVisibility(VISIBLE);
                break;
            case 3:
                stateString = "ExoPlayer.STATE_READY     -";
                playerView.setVisibility(GONE);
                playerView.setVisibility(VISIBLE);
                break;
            case 4:
                stateString = "ExoPlayer.STATE_ENDED     -";
                break;
            default:
                stateString = "UNKNOWN_STATE             -";
                break;
        }
        ZMLog.d("ZmJoinFlowVideoView", StringConcat.a("changed state to ", stateString));
    }

    /**
     * Reports play and pause transitions against the current meeting ID. Nothing is reported when
     * no conference context exists.
     */
    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        IDefaultConfContext confContext = ConfController.m().l();
        if(confContext==null){
            return;
        }
        if(isPlaying){
            ZoomLogEventTracking.eventTrackWaitingRoomPlay(confContext.getMeetingId());
        }else{
            ZoomLogEventTracking.eventTrackWaitingRoomPause(confContext.getMeetingId());
        }
    }

}
