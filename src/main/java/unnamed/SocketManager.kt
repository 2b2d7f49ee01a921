/*
 * Holds one Socket.IO client for the chat backend and bridges it to the default EventBus.
 * connect() creates the socket if none is held, removes earlier handlers, starts the connection
 * and registers one handler per server event. Each handler takes the JSON body from the third
 * argument, parses it with Gson into a model, sometimes patches fields from the raw JSON, and
 * posts it to subscribers. Outbound calls build a JSONObject and go through emit, which drops
 * events while the socket is null. So connect must run before any send, and disconnect returns the
 * object to that state.
 */
package unnamed

import android.util.Log
import org.greenrobot.eventbus.EventBus
import app.chat.model.AudioRoomEvent
import app.chat.model.ChannelEvent
import app.chat.model.ChannelGroup
import app.chat.model.Link
import app.chat.model.LinkPreview
import app.chat.model.Mention
import app.chat.model.Message2
import app.chat.model.Reaction
import app.chat.model.ReplyToggled
import app.chat.model.Asset
import com.google.gson.Gson
import io.socket.client.IO
import io.socket.client.Socket
import java.net.URI
import java.util.Collections
import org.json.JSONArray
import org.json.JSONObject
import socket.SocketEvent
import app.core.AppCore
import app.utils.AppSession

object SocketManager {
    /**
     * Shared client: null before the first connect and after disconnect; while it is non-null,
     * every connect call reuses it instead of building a new one.
     */
    private var socket: Socket? = null

    /**
     * Events with fewer than three arguments are ignored, because index 2 holds the JSON body.
     * Parse failures are printed and swallowed, so a bad payload posts nothing.
     */
    private fun onRepliesToggled(args: Array<Any>) {
        if (args.size >= 3) {
            Log.d("SocketManager", "REPLIES_TOGGLED: " + args.contentToString())

            try {
                val repliesToggled = Gson().fromJson(args[2].toString(), ReplyToggled::class.java)
                EventBus.getDefault().post(repliesToggled)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun onReactionSent(args: Array<Any>) {
        if (args.size >= 3) {
            Log.d("SocketManager", "REACTION_SENT: " + args.contentToString())

            try {
                val reaction = Gson().fromJson(args[2].toString(), Reaction::class.java)
                // isAdded set to true lets subscribers tell an addition apart from
                // onReactionDeleted, which posts the same Reaction type with isAdded false.
                reaction.isAdded = true
                EventBus.getDefault().post(reaction)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun onReactionDeleted(args: Array<Any>) {
        if (args.size >= 3) {
            Log.d("SocketManager", "REACTION_DELETED: " + args.contentToString())

            try {
                val reaction = Gson().fromJson(args[2].toString(), Reaction::class.java)
                // Parses the payload a second time as raw JSON to copy reactionUuid into uuid,
                // overriding whatever Gson set. If the key is absent, uuid keeps the Gson value.
                val jsonObject = JSONObject(args[2].toString())
                if (jsonObject.has("reactionUuid")) {
                    reaction.uuid = jsonObject.getString("reactionUuid")
                }
                reaction.isAdded = false
                EventBus.getDefault().post(reaction)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun onLinksPreviewUpdated(args: Array<Any>) {
        if (args.size >= 3) {
            try {
                Log.d("SocketManager", "LINKS_PREVIEW_UPDATED: " + args.contentToString())

                val linkPreview = Gson().fromJson(args[2].toString(), LinkPreview::class.java)
                EventBus.getDefault().post(linkPreview)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun onAudioRoomEnded(args: Array<Any>) {
        if (args.size >= 3) {
            try {
                Log.d("SocketManager", "AUDIO_ROOM_ENDED: " + args.contentToString())

                val audioRoomEvent = Gson().fromJson(args[2].toString(), AudioRoomEvent::class.java)
                // The flag is set locally after parsing, so subscribers see isEnded true whatever
                // the payload contained.
                audioRoomEvent.isEnded = true
                EventBus.getDefault().post(audioRoomEvent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun onEntityActivitiesStatus(args: Array<Any>) {
        if (args.size >= 3) {
            try {
                Log.d("SocketManager", "ENTITY_ACTIVITIES_STATUS: " + args.contentToString())

                val channelGroup = Gson().fromJson(args[2].toString(), ChannelGroup::class.java)
                // Same second parse as in onReactionDeleted: entityUuid from the raw JSON replaces
                // the Gson value only when the key is present.
                val jsonObject = JSONObject(args[2].toString())
                if (jsonObject.has("entityUuid")) {
                    channelGroup.entityUuid = jsonObject.getString("entityUuid")
                }

                EventBus.getDefault().post(channelGroup)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Sends JOIN_CHANNEL with an empty JSON body; the user is identified only by the uuid that
     * emit adds as the second argument.
     */
    private fun joinChannel() {
        val data: JSONObject = JSONObject()
        Log.d("SocketManager", "joinChannel: " + data)

        emit(SocketEvent.JOIN_CHANNEL, data)
    }

    /**
     * Every outbound event carries three arguments: the event's string value, AppSession.userUuid
     * and the payload. With no socket, the safe call skips the send and nothing reports it.
     */
    private fun emit(event: SocketEvent, data: JSONObject) {
        socket?.emit(event.value, AppSession.userUuid, data)
    }

    /**
     * Runs on each connect event: it posts CONNECTED first and then sends JOIN_CHANNEL, so the
     * join is requested once per established connection.
     */
    private fun onConnect(args: Array<Any>) {
        EventBus.getDefault().post(SocketEvent.CONNECTED)
        Log.d("SocketManager", "initSocket: EVENT_CONNECT")
        joinChannel()
    }

    /**
     * CHANNEL_JOINED is posted only when the body has joined set to true; a false or missing
     * joined flag posts nothing.
     */
    private fun onEventStatus(args: Array<Any>) {
        Log.d("SocketManager", "EVENT_STATUS: " + args.contentToString())

        if (args.size >= 3) {
            val data = JSONObject(args[2].toString())
            if (data.has("joined") && data.getBoolean("joined")) {
                Log.d("SocketManager", "CHANNEL_JOINED: " + args[0])
                EventBus.getDefault().post(SocketEvent.CHANNEL_JOINED)
            }
        }
    }

    private fun onChannelCreated(args: Array<Any>) {
        if (args.size >= 3) {
            try {
                Log.d("SocketManager", "CHANNEL_CREATED: " + args.contentToString())

                val channel = Gson().fromJson(args[2].toString(), ChannelEvent::class.java)
                // All four channel handlers parse into ChannelEvent and stamp event with the
                // SocketEvent that fired. One subscriber type can then tell created, deleted,
                // updated and entity-updated payloads apart.
                channel.event = SocketEvent.CHANNEL_CREATED
                EventBus.getDefault().post(channel)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun onChannelDeleted(args: Array<Any>) {
        if (args.size >= 3) {
            try {
                Log.d("SocketManager", "CHANNEL_DELETED: " + args.contentToString())

                val eventChannel = Gson().fromJson(args[2].toString(), ChannelEvent::class.java)
                eventChannel.event = SocketEvent.CHANNEL_DELETED
                EventBus.getDefault().post(eventChannel)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun onChannelUpdated(args: Array<Any>) {
        if (args.size >= 3) {
            try {
                Log.d("SocketManager", "CHANNEL_UPDATED: " + args.contentToString())

                val eventChannel = Gson().fromJson(args[2].toString(), ChannelEvent::class.java)
                eventChannel.event = SocketEvent.CHANNEL_UPDATED
                EventBus.getDefault().post(eventChannel)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * ENTITY_UPDATED payloads are also read as ChannelEvent and differ from the channel handlers
     * only in the event tag.
     */
    private fun onEntityUpdated(args: Array<Any>) {
        if (args.size >= 3) {
            try {
                Log.d("SocketManager", "ENTITY_UPDATED: " + args.contentToString())

                val eventChannel = Gson().fromJson(args[2].toString(), ChannelEvent::class.java)
                eventChannel.event = SocketEvent.ENTITY_UPDATED
                EventBus.getDefault().post(eventChannel)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * A failed connection attempt is reported to subscribers as DISCONNECTED, the same event they
     * would use for a lost connection.
     */
    private fun onConnectError(args: Array<Any>) {
        Log.d("SocketManager", "initSocket: EVENT_CONNECT_ERROR")

        EventBus.getDefault().post(SocketEvent.DISCONNECTED)
    }

    /**
     * The outer check only gates the log line; a Message2 is posted only when at least three
     * arguments arrive.
     */
    private fun onMessageSent(args: Array<Any>) {
        if (args.size > 0) {
            Log.d("SocketManager", "MESSAGE_SENT: " + args.contentToString())

            if (args.size >= 3) {
                try {
                    val message = Gson().fromJson(args[2].toString(), Message2::class.java)
                    EventBus.getDefault().post(message)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Builds the SEND_MESSAGE payload with message, channelUuid and rootMessageUuid at top level.
     * A null value drops its key, since JSONObject.put with null removes the mapping. A metadata
     * object is always present, empty when no files or links are given, and a mentions array
     * appears only when mentionsList has entries.
     */
    fun sendMessage(
        message: String?,
        channelUuid: String?,
        rootMessageUuid: String?,
        filesURLSList: ArrayList<Asset>,
        mentionsList: ArrayList<Mention>?,
        getLinkPreviewURL: ArrayList<Link?>?
    ) {
        val data = JSONObject()
        data.put("message", message)
        data.put("channelUuid", channelUuid)
        data.put("rootMessageUuid", rootMessageUuid)

        val metadata = JSONObject()
        if (filesURLSList.isNotEmpty()) {
            val assets = JSONArray()
            for (asset in filesURLSList) {
                val file = JSONObject()
                file.put("bucketKey", asset.bucketKey)
                file.put("type", asset.type)
                file.put("title", asset.title)
                file.put("size", asset.size)
                // thumbnail and duration are optional: the server never receives an empty
                // thumbnail or a null duration, because the key is simply left out.
                if (!asset.thumbnail.isNullOrEmpty()) {
                    file.put("thumbnail", asset.thumbnail)
                }
                if (asset.duration != null) {
                    file.put("duration", asset.duration)
                }
                assets.put(file)
            }
            metadata.put("files", assets)
        }

        // Links go through Gson with LinkListTypeToken so the element type is known, then the text
        // is parsed back into an org.json JSONArray to nest in metadata. An empty list yields
        // links as [], while null omits the key.
        if (getLinkPreviewURL != null) {
            val gson = Gson()
            val format = gson.toJsonTree(getLinkPreviewURL, LinkListTypeToken().type).toString()
            // In Kotlin source "\\\\" is two backslash characters, so every adjacent backslash
            // pair is deleted from the serialized text before it is parsed back; for example, a
            // run of two backslashes between a and b leaves just ab.
            val formattedString = format.replace("\\\\", "")
            Log.d("SocketManager", "format: $formattedString")

            metadata.put("links", JSONArray(formattedString))
        }

        data.put("metadata", metadata)

        // A mention with a non-empty uuid contributes that uuid. One without a uuid counts only if
        // its name contains "@channel", and then every @ is removed, so "@channel" is sent as
        // "channel".
        if (!mentionsList.isNullOrEmpty()) {
            val mentions = JSONArray()
            if (mentionsList != null) {
                for (mention in mentionsList) {
                    if (mention != null && !mention.uuid.isNullOrEmpty()) {
                        mentions.put(mention.uuid)
                    } else {
                        val name = mention!!.name
                        if (name!!.contains("@channel")) {
                            mentions.put(name.replace("@", ""))
                        }
                    }
                }
            }
            data.put("mentions", mentions)
        }

        Log.d("SocketManager", "sendMessage: $data")

        emit(SocketEvent.SEND_MESSAGE, data)
    }

    /**
     * A null unicode stays null through both replacements, and its key is then left out of the
     * payload.
     */
    fun sendReaction(emojiName: String?, channelUuid: String?, messageUuid: String?, unicode: String?) {
        var unicode = unicode
        // Strips the HTML hex-entity wrapper, e.g. "&#x1F600;" becomes "1F600".
        unicode = unicode?.replace("&#x", "")
        unicode = unicode?.replace(";", "")

        val data = JSONObject()
        data.put("emojiName", emojiName)
        data.put("channelUuid", channelUuid)
        data.put("messageUuid", messageUuid)
        data.put("unicode", unicode)

        Log.d("SocketManager", "sendReaction: $data")

        emit(SocketEvent.SEND_REACTION, data)
    }

    /**
     * Sends only the two ids; a null id removes its key, as in the other senders.
     */
    fun deleteReaction(reactionUuid: String?, channelUuid: String?) {
        val data = JSONObject()
        data.put("reactionUuid", reactionUuid)
        data.put("channelUuid", channelUuid)

        Log.d("SocketManager", "deleteReaction: $data")

        emit(SocketEvent.DELETE_REACTION, data)
    }

    /**
     * Clearing the field makes the next connect build a fresh socket with the current token, and
     * sends made in between are dropped by emit.
     */
    fun disconnect() {
        socket?.disconnect()
        socket = null
    }

    fun connect() {
        // The debug build type selects a separate backend host; every other build type uses the
        // production one.
        val uri = URI.create(if (BuildConfig.BUILD_TYPE == "debug") "wss://community-backend.dev.example" else "wss://community-backend.example")
        // bearer token as auth, websocket transport only
        val options = IO.Options.builder()
            .setAuth(Collections.singletonMap("token", "Bearer " + AppCore.getToken()))
            .setTransports(arrayOf("websocket"))
            .build()
        // Options, including the bearer token, are rebuilt on every call but used only when a new
        // socket is created. A socket still held keeps the token it was created with.
        if (socket == null) {
            socket = IO.socket(uri, options)
        }

        // drop listeners left from an earlier connect
        socket?.off("connect")
        socket?.off("disconnect")
        socket?.off("connect_error")

        // Handlers are removed by event name too, so a repeat connect on the reused socket does
        // not deliver each event to two handlers.
        socket?.off(SocketEvent.MESSAGE_SENT.value)
        socket?.off(SocketEvent.CHANNEL_JOINED.value)
        socket?.off(SocketEvent.REACTION_SENT.value)
        socket?.off(SocketEvent.REACTION_DELETED.value)
        socket?.off(SocketEvent.EVENT_STATUS.value)
        socket?.off(SocketEvent.LINKS_PREVIEW_UPDATED.value)
        socket?.off(SocketEvent.AUDIO_ROOM_ENDED.value)
        socket?.off(SocketEvent.ENTITY_ACTIVITIES_STATUS.value)
        socket?.off(SocketEvent.CHANNEL_CREATED.value)
        socket?.off(SocketEvent.CHANNEL_DELETED.value)
        socket?.off(SocketEvent.CHANNEL_UPDATED.value)
        socket?.off(SocketEvent.ENTITY_UPDATED.value)
        socket?.off(SocketEvent.REPLIES_TOGGLED.value)

        socket?.connect()

        // Registrations here mirror the off calls above: an event handled here needs a matching
        // off call, or repeated connects stack duplicate handlers.
        socket!!.on("connect") { args -> onConnect(args) }
        socket?.on(SocketEvent.EVENT_STATUS.value) { args -> onEventStatus(args) }
        socket!!.on("connect_error") { args -> onConnectError(args) }
        socket?.on(SocketEvent.MESSAGE_SENT.value) { args -> onMessageSent(args) }

        socket?.on(SocketEvent.REPLIES_TOGGLED.value) { args -> onRepliesToggled(args) }

        socket?.on(SocketEvent.REACTION_SENT.value) { args -> onReactionSent(args) }

        socket?.on(SocketEvent.REACTION_DELETED.value) { args -> onReactionDeleted(args) }

        socket?.on(SocketEvent.LINKS_PREVIEW_UPDATED.value) { args -> onLinksPreviewUpdated(args) }

        socket?.on(SocketEvent.AUDIO_ROOM_ENDED.value) { args -> onAudioRoomEnded(args) }

        socket?.on(SocketEvent.ENTITY_ACTIVITIES_STATUS.value) { args -> onEntityActivitiesStatus(args) }

        socket?.on(SocketEvent.CHANNEL_CREATED.value) { args -> onChannelCreated(args) }

        socket?.on(SocketEvent.CHANNEL_DELETED.value) { args -> onChannelDeleted(args) }

        socket?.on(SocketEvent.CHANNEL_UPDATED.value) { args -> onChannelUpdated(args) }

        socket?.on(SocketEvent.ENTITY_UPDATED.value) { args -> onEntityUpdated(args) }
    }
}
