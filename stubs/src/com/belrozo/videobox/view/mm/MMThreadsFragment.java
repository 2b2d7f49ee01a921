// Stand-in for the meeting engine's chat screen (native UI, not available): the meeting's group chat
// through the chat service, which the meeting set up when it was joined. Each message shows (a chat
// link with its preview, a scheduled meeting as its card); a long press offers a reminder and a link
// to the message. The compose box sends text, pictures and a voice message (recording once the
// microphone is allowed), with previews of the links typed; the More button opens the reminders, the
// chat's files in its outside storage (a file picked there can be deleted) and converting the group
// chat to a channel. A reminder that falls due offers to show the reminders.
package com.belrozo.videobox.view.mm;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.util.Consumer;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.belrozo.videobox.SimpleActivity;
import com.belrozo.videobox.conference.context.ZmUISessionType;
import com.belrozo.videobox.conference.model.message.ZmConfUICmdType;
import com.belrozo.videobox.deeplink.DeepLinkViewHelper;
import com.belrozo.videobox.model.ZmFolder;
import com.belrozo.videobox.ptapp.IMProtos;
import com.belrozo.videobox.ptapp.mm.ZoomChatSession;
import com.belrozo.videobox.ptapp.mm.ZoomGroup;
import com.belrozo.videobox.ptapp.mm.ZoomMessage;
import com.belrozo.videobox.view.adapter.MultipartFilesAdapter;
import com.belrozo.videobox.view.mm.message.MMScheduleMeetingView;
import com.belrozo.videobox.view.mm.message.PreviewDeepLinkView;
import com.belrozo.videobox.viewmodel.MMConvertToChannelViewModel;
import com.belrozo.videobox.viewmodel.MMFileStorageViewModel.Companion.CommonErrorType;
import com.belrozo.videobox.viewmodel.MMThreadsFragmentViewModel;
import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import us.zoom.module.api.chat.IChatService;
import us.zoom.proguard.ChatMessageInfo;
import us.zoom.proguard.ConfController;
import us.zoom.proguard.ConfEventRegistry;
import us.zoom.proguard.ImageItem;
import us.zoom.proguard.LinkPreviewData;
import us.zoom.proguard.MessengerHelper;
import us.zoom.proguard.MessengerUtils;
import us.zoom.proguard.ReminderItem;
import us.zoom.proguard.ReminderRepositoryProvider;
import us.zoom.proguard.ResultData;
import us.zoom.proguard.UICommand;
import us.zoom.proguard.UploadCallback;
import us.zoom.proguard.WeakConfUIExternalHandlerBase;
import us.zoom.proguard.ZmServiceLocator;
import us.zoom.uicommon.activity.ZMActivity;
import us.zoom.videomeetings.R;

public class MMThreadsFragment extends Fragment {
    private static final String ARG_SESSION = "session";
    private static final int REQUEST_ATTACH = 1;
    private static final int REQUEST_RECORD = 2;
    private static final Set<ZmConfUICmdType> CHAT_EVENTS = EnumSet.of(ZmConfUICmdType.CHAT_MESSAGES_RECEIVED);

    /** Opens the chat of the meeting the user is in. */
    public static void show(ZMActivity activity) {
        Bundle args = new Bundle();
        args.putString(ARG_SESSION, ConfController.getInstance().getConfContext().getMeetingChatSessionId());
        SimpleActivity.show(activity, MMThreadsFragment.class.getName(), args, 0, false);
    }

    private final IChatService chat = ZmServiceLocator.getInstance().getService(IChatService.class);
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Runnable previewLinks = this::previewLinks;
    private final Consumer<ReminderItem> onReminderDue = this::reminderDue;
    private final ChatHandler chatHandler = new ChatHandler(this);
    private final MMFilePreSendView.ClickListener linkClick = new MMFilePreSendView.ClickListener() { };
    private final UploadCallback upload = new UploadCallback() { };
    private String sessionId;
    private MMThreadsFragmentViewModel threads;
    private MMConvertToChannelViewModel convert;
    private MultipartFilesAdapter attachments;
    private TextView title;
    private LinearLayout messages;
    private EditText compose;
    private VoiceTalkRecordView voice;
    private Button record;
    private MediaRecorder recorder;
    private File voiceFile;
    private int voiceSeconds;
    private final Runnable voiceTick = new Runnable() {
        @Override
        public void run() {
            voiceSeconds++;
            voice.showTime(voiceSeconds);
            voice.setWaveProgress(voiceSeconds * 1000);
            main.postDelayed(this, 1000);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionId = requireArguments().getString(ARG_SESSION);
        threads = new ViewModelProvider(this).get(MMThreadsFragmentViewModel.class);
        threads.setSessionId(sessionId);
        threads.checkAuthentication();
        convert = new ViewModelProvider(this).get(MMConvertToChannelViewModel.class);
        convert.setGroupId(sessionId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.zm_meeting_chat, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        title = view.findViewById(R.id.chatTitle);
        messages = view.findViewById(R.id.chatMessages);
        compose = view.findViewById(R.id.edtChatMessage);
        voice = view.findViewById(R.id.voiceRecordView);
        record = view.findViewById(R.id.btnVoiceRecord);
        RecyclerView strip = view.findViewById(R.id.chatAttachments);
        attachments = new MultipartFilesAdapter(requireContext(), strip);
        attachments.attachRecyclerView(strip);
        compose.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                main.removeCallbacks(previewLinks);
                main.postDelayed(previewLinks, 500);
            }
        });
        view.findViewById(R.id.btnChatSend).setOnClickListener(v -> send());
        view.findViewById(R.id.btnChatActions).setOnClickListener(v -> showActions());
        record.setOnClickListener(v -> {
            if (recorder == null) startRecording(); else stopRecording();
        });
        threads.getErrorTypeLiveData().observe(getViewLifecycleOwner(), error -> {
            if (error != CommonErrorType.NO_ERROR) Toast.makeText(requireContext(), R.string.zm_chat_file_not_deleted, Toast.LENGTH_LONG).show();
        });
        convert.getResult().observe(getViewLifecycleOwner(), event -> {
            ResultData<String> result = event.getContentIfNotHandled();
            if (result instanceof ResultData.Success) {
                convert.setGroupId(sessionId);
                showMessages();
            }
            if (result instanceof ResultData.Error) Toast.makeText(requireContext(), errorText(((ResultData.Error) result).getMessage()), Toast.LENGTH_LONG).show();
        });
        ConfEventRegistry.register(this, ZmUISessionType.Dialog, chatHandler, CHAT_EVENTS);
        ReminderRepositoryProvider.getInstance().addDueListener(onReminderDue);
        showMessages();
    }

    @Override
    public void onDestroyView() {
        ConfEventRegistry.unregister(this, ZmUISessionType.Dialog, chatHandler, CHAT_EVENTS);
        ReminderRepositoryProvider.getInstance().removeDueListener(onReminderDue);
        main.removeCallbacksAndMessages(null);
        if (recorder != null) stopRecording();
        super.onDestroyView();
    }

    /** The error the conversion gave: a string resource's id, or a code. */
    private String errorText(String error) {
        try {
            return getString(Integer.parseInt(error));
        } catch (RuntimeException notAString) {
            return getString(R.string.zm_chat_not_converted);
        }
    }

    private void showMessages() {
        ZoomChatSession session = MessengerHelper.getMessenger().getSessionById(sessionId);
        ZoomGroup group = MessengerHelper.getMessenger().getGroupById(sessionId);
        title.setText(group != null && group.hasChatTopic() ? group.getGroupName() : getString(R.string.zm_title_meeting_chat));
        messages.removeAllViews();
        if (session == null) return;
        session.markAllMessagesAsRead();
        for (ZoomMessage message : session.getMessages()) {
            if (message.getScheduleMeetingInfo() != null) {
                messages.addView(meetingCard(message));
                continue;
            }
            String body = chat.getChatMessage(sessionId, message.getMessageID());
            TextView row = new TextView(requireContext());
            row.setText(getString(R.string.zm_chat_message_from, message.getSenderName(), body));
            row.setOnLongClickListener(v -> {
                showMessageActions(message);
                return true;
            });
            messages.addView(row);
            for (String word : body.split("\\s+")) {
                if (MessengerHelper.getMessenger().getDeepLinkManager().isZoomLink(word)) {
                    PreviewDeepLinkView preview = PreviewDeepLinkView.inflate(requireContext());
                    messages.addView(preview);
                    preview.setPreviewLink(sessionId, word);
                }
            }
        }
    }

    private View meetingCard(ZoomMessage message) {
        MMMessageItem item = new MMMessageItem();
        item.sessionId = sessionId;
        item.messageId = message.getMessageID();
        item.messageTime = message.getServerSideTime();
        item.scheduleMeetingInfo = message.getScheduleMeetingInfo();
        MMScheduleMeetingView card = new MMScheduleMeetingView(requireContext());
        card.setMmScheduleMeetingCallback(new AbsMessageView.ScheduleMeetingListener() {
            @Override
            public void onStartMeeting(String messageId, IMProtos.ScheduleMeetingInfo info) { requireActivity().finish(); }

            @Override
            public void onJoinMeeting(String messageId, IMProtos.ScheduleMeetingInfo info) { requireActivity().finish(); }
        });
        card.setMmMessageItem(item);
        return card;
    }

    private void showMessageActions(ZoomMessage message) {
        new AlertDialog.Builder(requireContext())
                .setItems(new CharSequence[] {getString(R.string.zm_chat_action_remind_me), getString(R.string.zm_mm_copy_link_68764)}, (dialog, which) -> {
                    if (which == 0) {
                        RemindMeSheetFragment.newInstance(sessionId, message.getServerSideTime(), 0)
                                .show(getChildFragmentManager(), "RemindMeSheetFragment");
                    } else {
                        DeepLinkViewHelper.Companion.createDeepLink(requireContext(),
                                ConfController.getInstance().getConfContext().getInviteLink(), sessionId, message.getServerSideTime());
                    }
                })
                .show();
    }

    private void showActions() {
        int[] labels = {R.string.zm_chat_action_reminders, R.string.zm_chat_action_files, R.string.zm_chat_action_convert,
                R.string.zm_chat_action_attach, R.string.zm_chat_action_voice};
        CharSequence[] items = new CharSequence[labels.length];
        for (int i = 0; i < labels.length; i++) items[i] = getString(labels[i]);
        new AlertDialog.Builder(requireContext()).setItems(items, (dialog, which) -> {
            switch (labels[which]) {
                case R.string.zm_chat_action_reminders:
                    MMRemindersFragment.Companion.show((ZMActivity) requireActivity(), null, null);
                    break;
                case R.string.zm_chat_action_files:
                    showFiles();
                    break;
                case R.string.zm_chat_action_convert:
                    askChannelName();
                    break;
                case R.string.zm_chat_action_attach:
                    startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("*/*")
                            .putExtra(Intent.EXTRA_MIME_TYPES, new String[] {"image/*", "video/*"}), REQUEST_ATTACH);
                    break;
                default:
                    requireView().findViewById(R.id.voicePanel).setVisibility(View.VISIBLE);
            }
        }).show();
    }

    private void showFiles() {
        ZmFolder root = threads.getRootFolderLiveData().getValue();
        if (root == null || root.withoutRoot) {
            new AlertDialog.Builder(requireContext()).setMessage(R.string.zm_chat_no_file_storage).show();
            return;
        }
        List<String> files = MessengerHelper.getEmbeddedFileIntegrationMgr().getFiles(sessionId);
        new AlertDialog.Builder(requireContext()).setTitle(R.string.zm_chat_action_files)
                .setItems(files.toArray(new CharSequence[0]), (dialog, which) -> new AlertDialog.Builder(requireContext())
                        .setMessage(getString(R.string.zm_chat_delete_file, files.get(which)))
                        .setPositiveButton(R.string.zm_btn_delete, (confirm, button) -> threads.deleteFile(sessionId, files.get(which)))
                        .setNegativeButton(R.string.zm_btn_cancel, null)
                        .show())
                .show();
    }

    private void askChannelName() {
        EditText name = new EditText(requireContext());
        name.setText(convert.getGroupNameLiveData().getValue());
        new AlertDialog.Builder(requireContext()).setTitle(R.string.zm_chat_convert_title).setView(name)
                .setPositiveButton(R.string.zm_btn_ok, (dialog, which) -> convert.convertToChannelWithName(name.getText().toString().trim()))
                .setNegativeButton(R.string.zm_btn_cancel, null)
                .show();
    }

    private void previewLinks() {
        List<LinkPreviewData> links = new ArrayList<>();
        for (String word : compose.getText().toString().split("\\s+")) {
            if (URLUtil.isNetworkUrl(word)) links.add(new LinkPreviewData(word));
        }
        if (links.isEmpty()) return;
        attachments.addLinkPreviews(links, linkClick);
        attachments.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_ATTACH || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) return;
        Uri picked = data.getData();
        File copy = new File(requireContext().getCacheDir(), new File(String.valueOf(picked.getLastPathSegment())).getName());
        try (InputStream in = requireContext().getContentResolver().openInputStream(picked); OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        } catch (IOException | RuntimeException e) {
            return;
        }
        attachments.addSelectedFile(copy.getPath(), Glide.with(this), 7, false, null, upload);
        attachments.notifyDataSetChanged();
    }

    private void startRecording() {
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[] {Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD);
            return;
        }
        voice.resetUi();
        voiceFile = new File(requireContext().getCacheDir(), "voice-message.m4a");
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(voiceFile.getPath());
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            recorder.release();
            recorder = null;
            return;
        }
        voiceSeconds = 0;
        record.setText(R.string.zm_btn_stop);
        main.postDelayed(voiceTick, 1000);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_RECORD && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) startRecording();
    }

    private void stopRecording() {
        main.removeCallbacks(voiceTick);
        try {
            recorder.stop();
        } catch (RuntimeException tooShort) {
            voiceFile = null;
        }
        recorder.release();
        recorder = null;
        record.setText(R.string.zm_btn_record);
        voice.stopWave();
        if (voiceFile != null) voice.setVoiceData(voiceSeconds, voiceFile.getPath());
    }

    private void send() {
        String myName = ConfController.getInstance().getConfInst().getMyself().getScreenName();
        for (ImageItem file : attachments.getFiles()) {
            MessengerHelper.getMessenger().postMessage(sessionId, myName, true, new File(file.path).getName(), null);
        }
        if (voiceFile != null && recorder == null) {
            MessengerHelper.getMessenger().postMessage(sessionId, myName, true,
                    getString(R.string.zm_chat_voice_message, MessengerUtils.formatDuration(voiceSeconds)), null);
            voiceFile = null;
            voice.resetUi();
            requireView().findViewById(R.id.voicePanel).setVisibility(View.GONE);
        }
        if (MessengerHelper.getMessenger().postMessage(sessionId, myName, true, compose.getText(), null) != null) compose.setText("");
        attachments.clear();
        attachments.notifyDataSetChanged();
    }

    private void reminderDue(ReminderItem item) {
        if (!isAdded() || item.messageItem == null) return;
        new AlertDialog.Builder(requireContext()).setTitle(R.string.zm_chat_reminder_due).setMessage(item.messageItem.message)
                .setPositiveButton(R.string.zm_btn_view, (dialog, which) -> MMRemindersFragment.Companion.show((ZMActivity) requireActivity(),
                        item.reminderInfo.getSession(), item.reminderInfo.getSvrTime()))
                .show();
    }

    /** Shows the messages again when one comes in. */
    private static class ChatHandler extends WeakConfUIExternalHandlerBase<MMThreadsFragment> {
        ChatHandler(MMThreadsFragment chat) { super(chat); }

        @Override
        public <D> boolean handleUICommand(UICommand<D> cmd) { return false; }

        @Override
        public boolean onChatMessagesReceived(int requestId, boolean isThread, List<ChatMessageInfo> received) {
            MMThreadsFragment chat = mRef.get();
            if (chat == null || chat.getView() == null) return false;
            chat.showMessages();
            return true;
        }
    }
}
