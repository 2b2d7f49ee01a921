/*
 * Shows a bottom sheet with one chat member's profile picture and name, and records a profile-view
 * analytics event when it opens. newInstance packs the member, the channel and an optional message
 * id into the fragment arguments under fixed keys. onCreateView inflates the binding, then
 * onViewCreated reads those keys back to fill the image and text and to pass channel, course and
 * message data to Analytics. The binding is lateinit, so onCreateView must run before anything
 * reads it.
 */
package app.attachments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import app.chat.binding.ImageTextBindingBase
import app.chat.model.ChannelModel
import app.chat.model.CourseDetail
import app.chat.model.Mention
import app.utils.Analytics
import app.utils.ImageLoader
import app.community.layouts.LayoutIds
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class ChannelMemberDialog : BottomSheetDialogFragment() {

    lateinit var binding : ImageTextBindingBase

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DataBindingUtil.inflate(inflater, LayoutIds.dialog_channel_member, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val user = arguments?.getParcelable<Mention>("USER")
        val detail = arguments?.getParcelable<CourseDetail>("COURSE_DETAIL")
        val channelModel = arguments?.getParcelable<ChannelModel>("CHANNEL")
        val messageUuid = arguments?.getString("messageUuid")
        // With no member in the arguments the image and text keep their layout defaults, but the
        // analytics event is still sent.
        if(user != null){
            ImageLoader.loadImage(binding.imageView, user.profileImage)
            // An empty or null last name shows only the first name: "Ana" with last name "" gives
            // "Ana", while last name "Lee" gives "Ana Lee".
            if (user.lastName.isNullOrEmpty()) binding.textView.text = user.firstName
            else binding.textView.text = "${user.firstName} ${user.lastName}"
        }
        val source = when {
            activity is AppCompatActivity -> "message"
            activity is AppCompatActivity -> "channel_details"
            else -> null
        }
        Analytics.trackMemberProfileViewed(
            channel = channelModel,
            courseUuid = detail?.courseUuid,
            courseName = detail?.courseName,
            source = source,
            messageUuid =  messageUuid
        )
    }

    companion object Companion {
        /**
         * The keys written here must match those read in onViewCreated; messageId defaults to null
         * and is stored as a null string.
         */
        fun newInstance(member: Mention, channelModel: ChannelModel?, messageId : String? = null) = ChannelMemberDialog().apply {
            arguments = Bundle().also {
                it.putParcelable("USER", member)
                it.putString("messageUuid", messageId)
                it.putParcelable("CHANNEL", channelModel)
            }
        }
    }
}
