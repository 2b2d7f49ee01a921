/*
 * Shows a bottom sheet that offers camera, gallery and file pickers plus a strip of up to 20
 * recent images and videos from MediaStore, newest first. Each picker hands off to the parent
 * MessageFragment, through ImageLoader or its permission check, and then closes the sheet. Send
 * reads the items marked selected in the ImageSelectAdapter built by loadRecentImages. It asks the
 * parent to upload each path the parent does not already hold. The parent must be a
 * MessageFragment, because the handlers cast parentFragment to it.
 */
package app.attachments

import android.database.Cursor
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.loader.content.CursorLoader
import app.adapters2.ImageSelectAdapter
import app.chat.binding.ChooseAttachmentBinding
import app.chat.model.AttachmentItem
import app.community.layouts.LayoutIds
import app.community.layouts.StyleIds
import app.utils.Analytics
import app.utils.AppSession
import app.utils.AssetFilter
import app.utils.ImageLoader
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import java.io.File

class ChooseAttachmentDialogFragment : BottomSheetDialogFragment() {
    private val TAG: String = "ChooseAttachmentDialogF"
    private var adapter: ImageSelectAdapter? = null

    lateinit var binding: ChooseAttachmentBinding

    companion object {
        /**
         * The flag is written only when isProfile is non-null. A missing key reads back as false
         * in onViewCreated, so null and false both keep the gallery button.
         */
        fun newInstance(isProfile: Boolean? = null): ChooseAttachmentDialogFragment {
            val fragment = ChooseAttachmentDialogFragment()
            val args = Bundle()

            if (isProfile != null) args.putBoolean("IS_FROM_PROFILE", isProfile)

            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Supplies the custom bottom sheet style that the dialog is built with.
     */
    override fun getTheme(): Int {
        return StyleIds.CustomBottomSheetDialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DataBindingUtil.inflate(inflater, LayoutIds.dialog_choose_attachment, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Opened from a profile, the sheet hides the gallery button and leaves camera and files.
        if (arguments?.getBoolean("IS_FROM_PROFILE") == true) {
            binding.galleryButton.visibility = View.GONE
        }

        binding.cameraButton.setOnClickListener(::onCameraClicked)
        binding.galleryButton.setOnClickListener(::onGalleryClicked)
        binding.filesButton.setOnClickListener(::onFilesClicked)
        binding.sendButton.setOnClickListener(::onSendClicked)

        // Runs after the binding is inflated, which loadRecentImages needs in order to hide or
        // fill the recycler.
        loadRecentImages();
    }

    private fun onGalleryClicked(view: View) {
        (parentFragment as MessageFragment).checkStoragePermission(false)
        dismiss()
    }

    private fun onFilesClicked(view: View) {
        ImageLoader.pick(parentFragment as MessageFragment, ImageLoader.fileType())
        dismiss()
    }

    private fun onSendClicked(view: View) {
        // adapter stays null until loadRecentImages reaches its end, so Send does nothing if the
        // query failed.
        adapter?.items?.filter { it.isSelected }?.let {
            it.forEach { selectedItem ->
                val size = File(selectedItem.path).length()

                val extension = AssetFilter.getExtension(selectedItem.path)
                Analytics.logAttachment(extension, size)
                // A selected item counts as already added when its path equals a path in the
                // parent's attachment list. A match shows a message and closes the sheet instead
                // of uploading.
                val firstOrNull = ((parentFragment as MessageFragment).attachmentsAdapter?.items?.firstOrNull { item -> item.path?.equals(selectedItem.path) == true })

                if(firstOrNull == null) (parentFragment as MessageFragment).addAndUploadAttachment(selectedItem.path)
                else{
                    AppSession.showMessage(requireActivity(), "Image already added")
                    dismiss()
                }
            }
        }
    }

    private fun onCameraClicked(view: View) {
        ImageLoader.pick(parentFragment as MessageFragment, ImageLoader.cameraType())

        dismiss()
    }

    private fun loadRecentImages() {
        var cursor: Cursor? = null
        try {
            val attachments = mutableListOf<AttachmentItem>()
            val projection = arrayOf(MediaStore.Files.FileColumns.DATA)
            val uri = MediaStore.Files.getContentUri("external")
            val selection = "media_type=1 OR media_type=3" // images and videos
            val sortOrder = "date_added DESC"

            // loadInBackground is called directly, so the query runs on the calling thread with no
            // loader manager.
            val cursorLoader = CursorLoader(requireContext(), uri, projection, selection, null, sortOrder)
            cursor = cursorLoader.loadInBackground()

            // With zero rows the label and recycler are hidden, but an empty adapter is still
            // attached below.
            if (cursor != null && cursor.count == 0) {
                binding.recentRecycler.visibility = View.GONE
                binding.recentLabel.visibility = View.GONE
            }

            // The size check stops the loop after 20 items. A null cursor skips the loop and
            // yields an empty list.
            while (cursor != null && cursor.moveToNext() && attachments.size < 20) {
                val columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA)
                val filePath = cursor.getString(columnIndex)

                // imageName is only logged. For "/sdcard/DCIM/a.jpg" it is "a.jpg".
                val imageName = filePath?.substring(filePath.lastIndexOf("/") + 1, filePath.length)
                Log.d(TAG, "getRecentImages: $imageName")

                val attachmentItem = AttachmentItem(
                    path = filePath,
                    type = "image"
                )
                attachments.add(attachmentItem)
            }

            adapter = ImageSelectAdapter(requireActivity() as AppCompatActivity, attachments, this)
            binding.recentRecycler.adapter = adapter
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Closes the cursor whether the query succeeded or threw.
            cursor?.close()
        }
    }

}
