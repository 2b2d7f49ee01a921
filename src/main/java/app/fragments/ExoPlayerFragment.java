/*
 * Plays the video in the host activity's intent with ExoPlayer and reacts to the activity's calls
 * and to option sheets. onViewCreated reads the intent and the activity's savedState, then
 * initializePlayer builds the player; onStart builds it again after onStop released it, and
 * releasePlayer keeps the position so playback resumes there. A caption choice rebuilds the
 * MediaItem with one VTT subtitle, and a quality choice caps the track selector's video height.
 * When a course video ends, a sheet offers next and previous; next broadcasts OPEN_COURSE_ITEM
 * directly, or first runs CompletionSyncTask when the item is neither completed nor a sample.
 */
package app.fragments;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;
import com.galridex.reader.activity.ExoPlayerActivity;
import com.galridex.reader.entities.FiltersEntity;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.util.MimeTypes;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.TreeSet;

import app.ui.binding.PlayerTopSectionBinding;
import app.ui2.ResultCallback;
import app.util.CompletionSyncTask;

/**
 * The video player of a course item or video (the host activity's intent: the stream in its data,
 * SEEK_TO, CAPTIONS, COURSE_ID, ITEM_ID, IS_COMPLETED, IS_SAMPLE). It plays with ExoPlayer, offers
 * playback speed, captions and quality, and at the end of the video offers the next or previous
 * item, marking the item completed on the way to the next one.
 */
public class ExoPlayerFragment extends Fragment implements Player.Listener, SpeedDialogFragment.SpeedListener,
        CaptionsBottomSheet.QualitySelectionListener, NextPrevBottomSheet.NavigationListener, ResultCallback {

    /**
     * "Off" is both the label of the first caption entry and the starting selection; "Auto" means
     * no cap on video height.
     */
    private static final String CAPTION_OFF = "Off";
    private static final String QUALITY_AUTO = "Auto";

    private PlayerTopSectionBinding binding;
    private SimpleExoPlayer player;
    private DefaultTrackSelector trackSelector;
    private Uri videoUri;
    /**
     * courseId stays "" for a standalone video, which turns off the next and previous sheet at the
     * end.
     */
    private String courseId = "";
    private String itemId = "";
    private boolean isCompleted;
    private boolean isSample;
    /**
     * Milliseconds into the video: seeded by SEEK_TO, overwritten by saved state and by each
     * release, and used when the player is built.
     */
    private long position;
    private float speed = 1.0f;
    /**
     * captions and captionUrls run in parallel: entry i of one matches entry i of the other, and
     * entry 0 is Off with an empty URL.
     */
    private final ArrayList<FiltersEntity> captions = new ArrayList<>();
    private final ArrayList<String> captionUrls = new ArrayList<>();
    private String selectedCaption = CAPTION_OFF;
    private String selectedQuality = QUALITY_AUTO;
    /**
     * Wall-clock start of this view, from which onNext counts the seconds watched.
     */
    private long startedAt;

    public static ExoPlayerFragment newInstance() {
        return new ExoPlayerFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = PlayerTopSectionBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Intent intent = requireActivity().getIntent();
        videoUri = intent.getData();
        courseId = intent.getStringExtra("COURSE_ID") == null ? "" : intent.getStringExtra("COURSE_ID");
        itemId = intent.getStringExtra("ITEM_ID") == null ? "" : intent.getStringExtra("ITEM_ID");
        isCompleted = intent.getBooleanExtra("IS_COMPLETED", false);
        isSample = intent.getBooleanExtra("IS_SAMPLE", false);
        position = intent.getLongExtra("SEEK_TO", 0);
        readCaptions(intent.getStringExtra("CAPTIONS"));
        // Values saved by the activity override the intent's, so after recreation the video
        // resumes at its saved position, speed and caption; the cast ties this fragment to
        // ExoPlayerActivity.
        Bundle saved = ((ExoPlayerActivity) requireActivity()).savedState;
        if (saved != null) {
            position = saved.getLong("PLAYER_POSITION", position);
            speed = saved.getFloat("PLAYER_SPEED", speed);
            selectedCaption = saved.getString("PLAYER_CAPTION", selectedCaption);
        }
        startedAt = System.currentTimeMillis();
        // onStart calls initializePlayer too; its guard keeps a second player from being built.
        initializePlayer();
        updateLayoutForOrientation();
        // the captions option shows only when the video has captions
        view.findViewById(R.id.more_options).setOnClickListener(v -> PlayerOptionsSheet.PlayerOptionsSheetFactory
                .newInstance(captions.size() > 1, true).show(getParentFragmentManager(), "options"));
    }

    /** CAPTIONS is a JSON array of {label, language, url}; "Off" is always the first choice. */
    private void readCaptions(String json) {
        captions.add(caption(CAPTION_OFF, ""));
        captionUrls.add("");
        // Off is added before this check, so it is there even without captions.
        if (json == null) return;
        try {
            // getJSONObject is the only call in the loop that can throw and it comes before both
            // adds, so a bad entry stops the loop with the two lists still the same length.
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                captions.add(caption(item.optString("label"), item.optString("language")));
                captionUrls.add(item.optString("url"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static FiltersEntity caption(String label, String language) {
        FiltersEntity entity = new FiltersEntity(label, 0);
        entity.setLanguageKey(language);
        return entity;
    }

    private void initializePlayer() {
        // Without a data URI no player is ever built, and the methods that use the player check it
        // for null.
        if (player != null || videoUri == null) return;
        trackSelector = new DefaultTrackSelector(requireContext());
        // A quality chosen earlier survives release: "720p" becomes a 720-pixel height cap with
        // unbounded width.
        if (!QUALITY_AUTO.equals(selectedQuality)) {
            trackSelector.setParameters(trackSelector.buildUponParameters()
                    .setMaxVideoSize(Integer.MAX_VALUE, Integer.parseInt(selectedQuality.replace("p", ""))));
        }
        player = new SimpleExoPlayer.Builder(requireContext()).setTrackSelector(trackSelector).build();
        player.addListener(this);
        binding.playerView.setPlayer(player);
        // Starts at position, in milliseconds, instead of the beginning.
        player.setMediaItem(mediaItem(), position);
        player.setPlaybackParameters(new PlaybackParameters(speed));
        player.prepare();
        // Playback starts by itself once prepared.
        player.setPlayWhenReady(true);
    }

    private MediaItem mediaItem() {
        MediaItem.Builder builder = new MediaItem.Builder().setUri(videoUri);
        // Starts at 1 to skip Off, so with Off selected the item has no subtitle.
        for (int i = 1; i < captions.size(); i++) {
            if (captions.get(i).getLabel().equals(selectedCaption)) {
                // The chosen caption's URL and language come from the same index in the parallel
                // lists.
                builder.setSubtitles(Collections.singletonList(new MediaItem.Subtitle(Uri.parse(captionUrls.get(i)),
                        MimeTypes.TEXT_VTT, captions.get(i).getLanguageKey(), C.SELECTION_FLAG_DEFAULT)));
            }
        }
        return builder.build();
    }

    private void releasePlayer() {
        if (player == null) return;
        // Kept so the next initializePlayer or saveState resumes from here.
        position = player.getCurrentPosition();
        player.removeListener(this);
        player.release();
        // Null marks the player as gone, letting initializePlayer build a new one.
        player = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        initializePlayer();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Released on every stop, so a stopped screen holds no player.
        releasePlayer();
    }

    // ── what the host activity asks for ──

    public void showSpeedDialog() {
        SpeedDialogFragment dialog = new SpeedDialogFragment();
        // The dialog opens on the current speed, and its choice comes back through
        // onSpeedSelected.
        dialog.setPlaybackSpeed(speed);
        dialog.setSpeedListener(this);
        dialog.show(getParentFragmentManager(), "speed");
    }

    public void showCaptionDialog() {
        showChoices(captions, selectedCaption);
    }

    /** The heights of the stream's video tracks, plus "Auto". */
    public void showQualityDialog() {
        ArrayList<FiltersEntity> qualities = new ArrayList<>();
        qualities.add(new FiltersEntity(QUALITY_AUTO, 0));
        // A sorted set drops heights repeated across track groups: video tracks of 360, 720, 720
        // and 1080 give Auto, 1080p, 720p, 360p. Before a player exists only Auto is offered.
        TreeSet<Integer> heights = new TreeSet<>();
        if (player != null) {
            TrackGroupArray groups = player.getCurrentTrackGroups();
            for (int g = 0; g < groups.length; g++) {
                TrackGroup group = groups.get(g);
                for (int t = 0; t < group.length; t++) {
                    Format format = group.getFormat(t);
                    if (format.height > 0 && MimeTypes.isVideo(format.sampleMimeType)) heights.add(format.height);
                }
            }
        }
        for (int height : heights.descendingSet()) qualities.add(new FiltersEntity(height + "p", 0));
        showChoices(qualities, selectedQuality);
    }

    private void showChoices(ArrayList<FiltersEntity> choices, String selected) {
        // Only the entry whose label equals the current choice is checked, and caption entries
        // keep this flag between openings.
        for (FiltersEntity choice : choices) choice.setChecked(choice.getLabel().equals(selected));
        CaptionsBottomSheet sheet = new CaptionsBottomSheet();
        Bundle args = new Bundle();
        args.putString("CAPTION", selected);
        args.putSerializable("CAPTIONS", choices);
        sheet.setArguments(args);
        // Both sheets report to onQualitySelected, which tells caption choices from quality
        // choices.
        sheet.setListener(this);
        sheet.show(getParentFragmentManager(), "choices");
    }

    public boolean dispatchKey(KeyEvent event) {
        // False before the view exists.
        return binding != null && binding.playerView.dispatchKeyEvent(event);
    }

    /** Back leaves full screen first, then closes the player. */
    public void onBack() {
        // Forcing portrait keeps the activity open; only a Back in portrait releases the player
        // and finishes.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            requireActivity().setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return;
        }
        releasePlayer();
        requireActivity().finish();
    }

    /** Full screen in landscape, a 16:9 band in portrait. */
    public void updateLayoutForOrientation() {
        ViewGroup.LayoutParams params = binding.playerContainer.getLayoutParams();
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            // A screen 1080 pixels wide gets a 607-pixel band, since 9720 / 16 is cut to whole
            // pixels.
            params.height = getResources().getDisplayMetrics().widthPixels * 9 / 16;
        }
        binding.playerContainer.setLayoutParams(params);
    }

    public void releaseOnStop() {
        releasePlayer();
    }

    public void showController() {
        binding.playerView.showController();
    }

    public void pausePlayer() {
        if (player != null) player.setPlayWhenReady(false);
    }

    /** The player asks for no permission of its own; results are ignored. */
    public void handlePermissionResult(int[] grantResults) {
    }

    public void saveState(Bundle outState) {
        // A live player's position is newer than the field, which changes only on release.
        outState.putLong("PLAYER_POSITION", player != null ? player.getCurrentPosition() : position);
        outState.putFloat("PLAYER_SPEED", speed);
        outState.putString("PLAYER_CAPTION", selectedCaption);
    }

    // ── choices ──

    @Override
    public void onSpeedSelected(float speed) {
        this.speed = speed;
        // Applies at once; a player built later takes the speed from the field.
        if (player != null) player.setPlaybackParameters(new PlaybackParameters(speed));
    }

    @Override
    public void onQualitySelected(FiltersEntity choice, boolean isCaptionChanged) {
        // A choice from the captions list, or labelled Off, is a caption; the rest, including
        // Auto, are qualities.
        if (isCaptionChanged || captions.contains(choice) || CAPTION_OFF.equals(choice.getLabel())) {
            selectedCaption = choice.getLabel();
            if (player != null) {
                // Subtitles belong to the MediaItem, so a new item is set at the current position
                // and prepared again.
                long at = player.getCurrentPosition();
                player.setMediaItem(mediaItem(), at);
                player.prepare();
            }
            return;
        }
        // Stored before the null check, so initializePlayer applies it once a player exists.
        selectedQuality = choice.getLabel();
        if (trackSelector == null) return;
        DefaultTrackSelector.ParametersBuilder parameters = trackSelector.buildUponParameters();
        if (QUALITY_AUTO.equals(selectedQuality)) {
            // Auto drops the height cap and leaves the choice to the track selector.
            parameters.clearVideoSizeConstraints();
        } else {
            // "480p" gives a 480-pixel cap.
            int height = Integer.parseInt(selectedQuality.replace("p", ""));
            parameters.setMaxVideoSize(Integer.MAX_VALUE, height);
        }
        trackSelector.setParameters(parameters);
    }

    @Override
    public void onDismissed() {
    }

    // ── end of the video: next or previous item ──

    @Override
    public void onPlaybackStateChanged(int state) {
        // Only course videos get the sheet, and only while the fragment is attached, since showing
        // it needs its fragment manager.
        if (state == Player.STATE_ENDED && !courseId.isEmpty() && isAdded()) {
            NextPrevBottomSheet sheet = new NextPrevBottomSheet();
            Bundle args = new Bundle();
            ApplicationLevel app = ApplicationLevel.getInstance();
            // Items not yet completed and not samples get the completing label, matching the sync
            // step in onNext.
            args.putString("NEXT_LABEL", (!isCompleted && !isSample)
                    ? app.getLocalizedString(R.string.complete_and_continue, "complete_and_continue")
                    : app.getLocalizedString(R.string.next_item, "next_item"));
            args.putString("PREV_LABEL", app.getLocalizedString(R.string.prev_item, "prev_item"));
            sheet.setArguments(args);
            sheet.setNavigationListener(this);
            sheet.show(getParentFragmentManager(), "next_prev");
        }
    }

    @Override
    public void onNext() {
        if (isCompleted || isSample) {
            openItem("next", false);
        } else {
            // Wall-clock time since the view was created, pauses included: 90500 ms gives 90
            // seconds.
            long seconds = (System.currentTimeMillis() - startedAt) / 1000;
            // This fragment is handed to the task; it implements ResultCallback, whose onComplete,
            // onCancel, onMessage and onError are defined in this class.
            new CompletionSyncTask(this, requireContext(), courseId, itemId, seconds).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void onPrev() {
        // Going back never marks the item completed.
        openItem("prev", false);
    }

    private void openItem(String action, boolean enableNext) {
        Intent intent = new Intent("OPEN_COURSE_ITEM");
        intent.putExtra("CURRENT_ITEM_ID", itemId);
        intent.putExtra("ACTION", action);
        intent.putExtra("ENABLE_NEXT_ITEM", enableNext);
        // The broadcast carries the current item and the direction; the player is released before
        // the activity finishes.
        LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(intent);
        releasePlayer();
        requireActivity().finish();
    }

    @Override
    public void onComplete() {
        // Set before the broadcast, which sends ENABLE_NEXT_ITEM true, unlike the other openItem
        // calls.
        isCompleted = true;
        openItem("next", true);
    }

    @Override
    public void onCancel() {
        // The player stays open, so next can be tried again.
        Toast.makeText(requireContext(), ApplicationLevel.getInstance().getLocalizedString(R.string.no_internet_connection2, "no_internet_connection2"), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onMessage(String title, String message) {
        // The title is not shown.
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError(String message) {
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show();
    }
}
