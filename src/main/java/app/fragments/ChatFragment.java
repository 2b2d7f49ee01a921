/*
 * Runs a chat room for one item on Firestore after signing in with a custom token passed in the
 * fragment arguments. A successful sign-in merges a chat document at chats/<item id>, then
 * initChat builds the message list and starts three snapshot listeners: the user's own member
 * document (block flag), the chat document (enabled flag) and the date-ordered messages
 * collection. Messages arrive through a one-shot query and a live listener, and both skip ids the
 * adapter already holds. chatRef stays null until sign-in succeeds, and sendMessage uses that to
 * trigger a new sign-in. The block and enabled flags are passed to the host through ChatListener,
 * and onDestroy removes the listeners.
 */
package app.fragments;

import app.adapters.ChatMessageAdapter;

import app.util.DebugLogger;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.MetadataChanges;
import com.google.firebase.firestore.Query;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;
import com.galridex.reader.entities.ChatMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.android.gms.tasks.Task;

public class ChatFragment extends Fragment {
    private String chatToken;
    private String userName;
    private String itemId;
    private String itemTitle;
    /**
     * Starts false and is set only from a server-confirmed member document; while true,
     * sendMessage drops every message.
     */
    private Boolean blocked = Boolean.FALSE;
    private Boolean chatEnabled = Boolean.TRUE;
    private ListenerRegistration messagesListener, usersListener, settingsListener;
    /**
     * Prevents a second sign-in while one is in flight; set in signInWithToken and cleared in
     * createChat whether the sign-in succeeded or failed.
     */
    private boolean signingIn = false;

    private ChatMessageAdapter adapter;
    private RecyclerView recyclerView;
    private DocumentReference chatRef;
    private ChatListener listener;
    private ProgressBar progressBar;
    private ApplicationLevel appLevel;
    private static final String TAG = "ChatFragment";

    /**
     * The chat payload is built here and handed on to createChat; the completion listener is
     * scoped to the activity, so it does not run after that activity stops.
     */
    private void signInWithToken(String token) {
        Map<String, Object> chatMapDoc = new HashMap<>();
        chatMapDoc.put("name", itemTitle);
        chatMapDoc.put("created", FieldValue.serverTimestamp());

        progressBar.setVisibility(View.VISIBLE);
        signingIn = true;

        FirebaseAuth mAuth = FirebaseAuth.getInstance();

        mAuth.signInWithCustomToken(token)
                .addOnCompleteListener(getActivity(), task -> createChat(chatMapDoc, task));

    }

    private void setupRecyclerView() {
        // isAdded is checked first because requireActivity throws when the fragment is detached.
        if(isAdded() && !requireActivity().isFinishing()) {
            // The adapter is reused, so calling this again after a view rebuild reattaches the
            // same message list instead of an empty one.
            if (adapter == null) {
                adapter = new ChatMessageAdapter(getContext(), new ArrayList<>());
            }

            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
            // Stacking from the end keeps the newest, last-dated messages at the bottom.
            layoutManager.setStackFromEnd(true);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
        }
    }

    private void onUserSnapshot(DocumentSnapshot snapshot, FirebaseFirestoreException e)
    {

        if (e != null) {
            return;
        }
        Map<String, Object> value = null;
        // With MetadataChanges.INCLUDE the listener fires for cached and server versions, and only
        // the server version may change the block flag.
        boolean isLocal = snapshot != null && snapshot.getMetadata().isFromCache();
        String source = isLocal ? "Local" : "Server";
        if (source.equalsIgnoreCase("Server") && snapshot.exists())
        {
            value = snapshot.getData();
            // A missing isBlocked field counts as not blocked, e.g. a document holding only name
            // and lastSeenTime.
            Boolean isBlocked = value.containsKey("isBlocked") ? (Boolean) value.get("isBlocked") : Boolean.FALSE;
            this.blocked = isBlocked;
            notifyBlockState();
        }
    }

    private void onChatSettingsSnapshot( DocumentSnapshot document, FirebaseFirestoreException e)
    {
        if (e != null) {
            return;
        }
        boolean isLocal = document != null && document.getMetadata().isFromCache();
        String source = isLocal ? "Local" : "Server";
        try {
            if (source.equalsIgnoreCase("Server") && document.exists())
            {
                Map<String, Object> chatSettingsData = document.getData();
                // Absent data or an absent field leaves chat enabled; only an explicit false
                // disables it.
                Boolean chatEnabled = chatSettingsData != null && chatSettingsData.containsKey("chatEnabled") ? (Boolean) chatSettingsData.get("chatEnabled") : Boolean.TRUE;
                this.chatEnabled = chatEnabled;
                listener.setChatEnabled(chatEnabled);
            }
        }
        catch (Exception ex) {}
    }

    /**
     * Only ids not already in the adapter are collected, because the live listener registered
     * straight after this query may deliver the same documents first.
     */
    private void loadInitialMessages(QuerySnapshot queryDocumentSnapshots)
    {
        if (queryDocumentSnapshots.isEmpty()) {
            DebugLogger.logEvent(TAG, "onSuccess: LIST EMPTY");
            return;
        }
        List<ChatMessage> dummy = new ArrayList<>();
        for(DocumentSnapshot doc: queryDocumentSnapshots.getDocuments())
        {
            if (hasMessage(doc.getId())) continue;
            ChatMessage message = doc.toObject(ChatMessage.class);
            message.setId(doc.getId());
            dummy.add(message);
        }
        DebugLogger.logEvent(TAG, "onSuccess: " + dummy.size());
        adapter.submitList(dummy);
    }

    private void applyMessageChanges(QuerySnapshot snapshots, FirebaseFirestoreException e)
    {
        if(e != null) return;
        // Skip changes that have not yet been confirmed
        if (snapshots.getMetadata().hasPendingWrites()) {
            return;
        }

        // ADDED and MODIFIED changes add a message not yet in the list, REMOVED changes remove
        // one; any other change type is ignored.
        for (DocumentChange dc : snapshots.getDocumentChanges()) {
            switch (dc.getType()) {
                case MODIFIED:
                case ADDED: {
                    // A MODIFIED change for a message already listed does nothing, so edits to
                    // shown messages are not reflected.
                    if (hasMessage(dc.getDocument().getId())) break;
                    ChatMessage message = dc.getDocument().toObject(ChatMessage.class);
                    message.setId(dc.getDocument().getId());
                    adapter.addMessage(message);
                    DebugLogger.logEvent(TAG, "ADDED");
                    try {
                        // On an empty list this asks for position -1, and any exception from the
                        // scroll is ignored.
                        recyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
                    } catch (Exception ignored) {
                    }
                    break;
                }

                case REMOVED: {
                    String uId = dc.getDocument().getId();
                    ArrayList<ChatMessage> messages = adapter.getList();
                    // Linear search by document id; only the first match is removed.
                    for (int i = 0; i < messages.size(); i++) {
                        ChatMessage msg = messages.get(i);
                        if (msg != null && msg.getId().equals(uId)) {
                            adapter.removeAt(i);
                            break;
                        }
                    }
                    try {
                        recyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
                    } catch (Exception ignored) {
                    }

                    break;
                }
            }
        }
    }

    /**
     * Walks the whole adapter list on every call; id must be non-null, while messages or message
     * ids that are null are skipped safely.
     */
    private boolean hasMessage(String id) {
        for (ChatMessage msg : adapter.getList()) {
            if (msg != null && id.equals(msg.getId())) return true;
        }
        return false;
    }

    /**
     * A complete listener also runs when the merge failed, so initChat runs in both cases,
     * alongside onChatError.
     */
    private void onChatReady(Task task) {
        initChat();
    }

    private void onChatError(Exception exception) {
        progressBar.setVisibility(View.GONE);
        exception.printStackTrace();
    }

    private void hideProgress()
    {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * signingIn is cleared first so a later sendMessage can start a new sign-in after a failure.
     */
    private void createChat(Map<String, Object> chatMapDoc, Task task) {
        signingIn = false;

        if(task.isSuccessful()) {
            chatRef = FirebaseFirestore.getInstance().collection("chats").document(itemId);
            // Merging keeps other fields of an existing chat document but rewrites name and
            // created each time a sign-in succeeds.
            chatRef.set(chatMapDoc, SetOptions.merge())
                    .addOnCompleteListener(this::onChatReady)
                    .addOnFailureListener(this::onChatError)
                    .addOnCanceledListener(this::hideProgress);
        }
        else {
            task.getException().printStackTrace();
            progressBar.setVisibility(View.GONE);
            // The localized text is looked up with the key name as fallback.
            Toast.makeText(getActivity(), appLevel.getLocalizedString(R.string.chat_not_supported, "chat_not_supported"), Toast.LENGTH_SHORT).show();
        }
    }

    private static void onMessageSent(DocumentReference d) {
    }

    private static void onMessageSendFailed(Exception e) {
    }

    private void initChat() {
       if(!isAdded() || requireActivity().isFinishing()) return;
        progressBar.setVisibility(View.GONE);
        // Must come before updateLastSeen, which returns early while initialized is false.
        initialized = true;
        updateLastSeen();
        // Must precede listenToMessages, because the message callbacks and hasMessage read the
        // adapter.
        setupRecyclerView();
        notifyBlockState();

        listenToUsers();
        listenToChatSettings();
        listenToMessages();
    }

    private void notifyBlockState()
    {
        if(listener != null) {
            listener.setBlocked(blocked);
        }
    }

    private void listenToUsers()
    {
        // This is the same member document that updateLastSeen writes.
        usersListener = chatRef.collection("users")
            .document(appLevel.getUserId())
            .addSnapshotListener(MetadataChanges.INCLUDE, this::onUserSnapshot);
    }

    private void listenToChatSettings()
    {
        settingsListener = chatRef.addSnapshotListener(MetadataChanges.INCLUDE, this::onChatSettingsSnapshot);
    }

    private void listenToMessages()
    {
        CollectionReference messagesRef = chatRef.collection("messages");
        Query querySlots = messagesRef.orderBy("date");
        // The one-time get and the snapshot listener can deliver in either order, which is why
        // both paths use hasMessage.
        querySlots.get()
                .addOnSuccessListener(this::loadInitialMessages);
        messagesListener = querySlots.addSnapshotListener(this::applyMessageChanges);
    }

    public void sendMessage(String txt) {
        DebugLogger.logEvent(TAG, txt);
        if(blocked) return;
        // Before a chat exists the text is discarded; it only starts a sign-in if none is pending,
        // and the user has to send again.
        if (chatRef == null) {
            if (!signingIn) signInWithToken(chatToken);
            return;
        }
        if (!txt.equals("")) {
            // Strips the platform line separator, e.g. "hi\nthere" becomes "hithere" where the
            // separator is "\n".
            String msg = txt.replaceAll(System.getProperty("line.separator"), "");
            CollectionReference messagesRef = chatRef.collection("messages");
            Map<String, Object> messageMapDoc = new HashMap<>();
            // A server timestamp makes the date ordering follow server write time, not device
            // clocks.
            messageMapDoc.put("date", FieldValue.serverTimestamp());
            messageMapDoc.put("txt", msg);
            messageMapDoc.put("uname", userName);
            messageMapDoc.put("uid", appLevel.getUserId());
            messagesRef.add(messageMapDoc)
                    .addOnSuccessListener(ChatFragment::onMessageSent)
                    .addOnFailureListener(ChatFragment::onMessageSendFailed);
        }
    }

    public void setChatListener(ChatListener listener) {
        this.listener = listener;
    }

    /**
     * Stays false until initChat, so updateLastSeen cannot write before the chat is ready.
     */
    private boolean initialized = false;
    public void updateLastSeen() {

        if(chatRef==null) return;
        if(!initialized) return;
        Map<String, Object> chatMapDoc = new HashMap<>();
        chatMapDoc.put("name", userName);
        chatMapDoc.put("lastSeenTime", FieldValue.serverTimestamp());
        // Merge updates name and lastSeenTime and keeps any other field, such as isBlocked, on the
        // member document.
        chatRef.collection("users").document(ApplicationLevel.getInstance().getUserId()).set(chatMapDoc, SetOptions.merge());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A retained instance keeps chatRef, adapter and listeners across configuration changes,
        // which the restore branch below relies on.
        setRetainInstance(true);
        itemId = getArguments().getString("ITEM_ID");
        itemTitle = getArguments().getString("ITEM_TITLE");
        userName = getArguments().getString("FNAME");
        // An empty first name is shown as "Learner" in messages and the member document.
        if (userName.isEmpty()) userName = "Learner";
        chatToken = getArguments().getString("CHAT_TOKEN");
        appLevel = ApplicationLevel.getInstance();

        // A fresh start, or a restore without a chat reference, signs in; any other restore just
        // refreshes and keeps the existing adapter.
        if (savedInstanceState == null || chatRef == null) {
            signInWithToken(chatToken);
        }
        else
        {
            updateLastSeen();
            setupRecyclerView();
            notifyBlockState();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // Views are rebuilt on each call, so setupRecyclerView must reattach the adapter to the
        // new RecyclerView.
        View rootView = inflater.inflate(R.layout.chat_fragment, container, false);
        recyclerView = rootView.findViewById(R.id.chat_message_recycler_view);
        progressBar = rootView.findViewById(R.id.chat_progress_bar);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Listeners are removed only here, so with a retained instance they keep running across
        // rotations.
        if(messagesListener!=null) messagesListener.remove();
        if(usersListener!=null) usersListener.remove();
        if(settingsListener!=null) settingsListener.remove();
    }

    /**
     * The host implements this to react to flags from the chat and member documents;
     * setChatListener should be called before initChat starts the settings listener.
     */
    public interface ChatListener {
        void setChatEnabled(boolean enabled);
        void setBlocked(boolean blocked);
    }
}
