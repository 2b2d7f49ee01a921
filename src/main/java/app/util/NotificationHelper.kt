/*
 * Turns an incoming Firebase RemoteMessage into a system notification. After a suppression check,
 * it builds a PendingIntent to a community screen and ensures the "GraphyID" channel exists. It
 * then takes the title and body from the notification payload or the data keys, posts a group
 * summary keyed on course_name when one is present, and posts the message under a random id. If
 * the data carries an image, Glide loads it asynchronously and the same id is reposted with a
 * picture style. The manager, builder and id live in the object, are overwritten by each message,
 * and are exposed through getters for the latest one.
 */
package app.util

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import androidx.core.app.NotificationCompat
import app.utils.AppSession
import app.state.NotificationState
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.community.activities.MessageActivity
import com.google.firebase.messaging.RemoteMessage
import com.galridex.reader.activity.CommunityActivity
import java.util.Locale
import java.util.Random

/**
 * Handles Notifications through out the Application
 */

object NotificationHelper {

    /**
     * These hold the latest notification; each new message overwrites them.
     */
    private var notificationManager: NotificationManager? = null
    /**
     * The builder and id of the most recent message only; the id stays 1212 until the first
     * message arrives.
     */
    private var currentBuilder: NotificationCompat.Builder? = null
    private var notificationId: Int= 1212

    @JvmStatic
    fun getCurrentBuilder(): NotificationCompat.Builder? {
        return currentBuilder
    }

    @JvmStatic
    fun getNotificationId(): Int {
        return notificationId
    }

    /**
     * Logs the group's hash and returns the input unchanged, so it can wrap each place the group
     * key is passed.
     */
    private fun logGroupId(groupId: String?): String? {
        Log.d("NotificationUtils", "getGroupUniqueID: " + (groupId?.hashCode()?:0))
        return groupId
    }

    /**
     * Used as the summary's notify id, so every message with the same course_name replaces one
     * summary instead of adding another; null maps to 0.
     */
    private fun getGroupHash(groupId: String?): Int {
        Log.d("NotificationUtils", "getGroupUniqueID: " + (groupId?.hashCode()?:0))
        return groupId?.hashCode()?:0
    }

    // True when the string has content
    private fun isBlank(str: String?): Boolean{
        // Whitespace counts as content: null and "" give false, while " " gives true.
        return !(str == null || str.isEmpty())
    }


    fun createNotificationIntent(context: Context, bundle: Bundle): Intent {
        // MessageActivity when the org community is enabled, otherwise CommunityActivity.
        val intent =  if(SessionManager.getInstance(context).isOrgCommunityEnabled) Intent(context,MessageActivity::class.java)
        else Intent(context, CommunityActivity::class.java)
        // The bundle is added after the flag, so a data key named IS_NOTIFICATION would overwrite
        // it.
        intent.putExtra("IS_NOTIFICATION",true).putExtras(bundle)
        return intent
    }

    fun getNotificationManager(): NotificationManager? {
        return notificationManager
    }

    /**
     * Builds and shows a notification for an incoming [RemoteMessage].
     */
    fun showRemoteNotification(context: Context, remoteMessage: RemoteMessage) {

        val data = remoteMessage.data
        // Returns before any notification state is touched, so the getters still report the
        // previous message.
        if(shouldSkipNotification(AppSession.toBundle(data)))
            return

        val data2 = remoteMessage.data

        val not: RemoteMessage.Notification? = remoteMessage.notification

        // The id in 0..59999 doubles as the PendingIntent request code; PendingIntent matching
        // ignores extras, so a distinct code keeps an existing intent's old extras from being
        // reused. Two messages drawing the same id replace each other.
        notificationId = Random().nextInt(60000)
        val intent = PendingIntent.getActivity(context, notificationId,
                createNotificationIntent(context, AppSession.toBundle(remoteMessage.data)),
                PendingIntent.FLAG_IMMUTABLE)

        notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE)as NotificationManager

        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        // Called for every message; creating a channel whose id already exists does not reset its
        // importance or sound.
        createChannel(notificationManager!!,
            "GraphyID", defaultSoundUri)

        var subject = ""
        var message = ""
        try {
            // A missing title or body key stays empty; an exception here leaves both
            // empty.
            message = if(not != null) {
                subject = not.title ?: ""
                not.body ?: ""
            } else {
                subject = data2["title"] ?: ""
                data2["body"] ?: ""
            }
        }catch (ex: Exception){}

        data2["click_action"]
        val groupId: String? = data2["course_name"]

        val isGroupValid = isBlank(groupId)

        currentBuilder =
             NotificationCompat.Builder(context, "GraphyID")
                .setSmallIcon(com.galridex.kautilya.reader.R.drawable.ic_notification_)
                .setContentTitle(subject)
                .setSubText(context.getString(com.razorpay.R.string.app_name))
                 .setAutoCancel(true)
                 .setSound(defaultSoundUri)
                 .setVibrate(longArrayOf(0, 200, 60, 200))
                .setContentIntent(intent).setStyle(NotificationCompat.BigTextStyle().bigText(message))
        if (message.isNotEmpty()) {
            currentBuilder!!.setContentText(message)
        }
        val manufacturer = android.os.Build.MANUFACTURER
        if (!manufacturer.lowercase(Locale.getDefault()).contains("huawei")) {
            currentBuilder?.setStyle(NotificationCompat.BigTextStyle().bigText(message))
        }

        // The child gets the group key, and the summary is posted before the child, under the
        // course name's hash.
        if(isGroupValid) {
            currentBuilder!!.setGroup(logGroupId(groupId))
            val bunGroupNotification =
                 NotificationCompat.Builder(context, "GraphyID")
                    .setSmallIcon(com.galridex.kautilya.reader.R.drawable.ic_notification_)
                    .setStyle( NotificationCompat.InboxStyle().setSummaryText(logGroupId(groupId)))
                    .setGroup(logGroupId(groupId))
                    .setGroupSummary(true)
                    .build()

            notificationManager!!.notify(getGroupHash(groupId), bunGroupNotification)
        }

        // The text-only version is shown at once; the picture version, if any, replaces it later
        // under the same id.
        notificationManager!!.notify(notificationId, currentBuilder?.build())

        val imageURL = data2["image"]
        // Missing or empty image: the text notification posted above is final.
        if (imageURL.isNullOrEmpty())
            return

        // The object's fields can be replaced by a later message before the image arrives, so this
        // message's values are copied now.
        val postedBuilder = currentBuilder
        val postedId = notificationId
        val postedManager = notificationManager

        Glide.with(context)
            .asBitmap()
            .load(data2["image"])
            .into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    // Uses the builder and id captured for this message, so it updates the
                    // notification that requested the image.
                    postedBuilder!!.setStyle( NotificationCompat.BigPictureStyle().bigPicture(resource))
                    // A builder holds one style, so BigPictureStyle replaces the BigTextStyle set
                    // earlier.
                    postedManager!!
                        .notify(postedId, postedBuilder.build())
                }

                override fun onLoadCleared(placeholder: Drawable?) {

                }

                // On failure nothing is reposted and the text-only notification stays.
                override fun onLoadFailed(errorDrawable: Drawable?) {
                    super.onLoadFailed(errorDrawable)
                }
            })
    }

    /**
     * Creates the notification channel on Android O and above
     */
    fun createChannel(notificationManager: NotificationManager, channelId: String, defaultSoundUri: Uri) {
        // Before O, channels do not exist, and the sound and vibration set on the builder apply
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The name users see for this channel in system settings.
            val name = "Coursely"
            val description = ""
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val mChannel = NotificationChannel(channelId, name, importance)
                .apply {
                    setDescription(description)
                    enableLights(true)
                    enableVibration(true)
                    setVibrationPattern(longArrayOf(0, 200, 60, 200))
                    enableVibration(true)

                    val audioAttributes = android.media.AudioAttributes.Builder()
                        .setContentType(android.media.AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(android.media.AudioAttributes.USAGE_NOTIFICATION)
                        .build()
                    setSound(defaultSoundUri, audioAttributes)
                }

            notificationManager.createNotificationChannel(mChannel)
        }
    }

    /**
     * Kotlin's nullable equals returns false for a missing category, so only an exact
     * "channelMention" shown while the channel screen is active, or a global suppression, skips
     * the message.
     */
    fun shouldSkipNotification(bundle: Bundle): Boolean {
        return NotificationState.isSuppressed() || (
                AppSession.isChannelScreenActive() && bundle.getString("category").equals("channelMention")
                )
    }
}
