/*
 * Shows a list of book entities as RecyclerView rows, each with progress, a live badge, a
 * thumbnail, a title and a publisher line. The open button sends the user to a package screen, a
 * course table of contents, a toast, or a store dialog, depending on course type, availability and
 * expiry. The adapter works on the same ArrayList passed to its constructor, and submitList only
 * appends to it. Click listeners capture the entity bound at that moment, so every action uses the
 * data of the row that was tapped.
 */
package app.torvobex

import android.app.AlertDialog
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.ItemBookListBinding
import app.util.Utility
import app.util.ImagePicker
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.kautilya.reader.R
import com.galridex.reader.activity.CourseTocActivity2
import com.galridex.reader.activity.MyPackageCoursesActivity
import com.galridex.reader.entities.BookEntity
import com.galridex.reader.home.activities.BaseActivity

class BookListAdapter(
    private val activity: BaseActivity,
    private val items: ArrayList<BookEntity>
) : RecyclerView.Adapter<BookListAdapter.BookViewHolder>() {

    private val TAG = "TorvoBexLessonConAdapter"

    class BookViewHolder(val binding: ItemBookListBinding) :
        RecyclerView.ViewHolder(binding.root)

    /**
     * Appends rather than replaces, and reports only the new range. For example, with 5 items
     * already present and 3 new ones, positions 5 to 7 are announced as inserted. An empty list
     * announces a range of zero.
     */
    fun submitList(newGraphyList: List<BookEntity>) {
        val insertStart = items.size
        items.addAll(newGraphyList)
        notifyItemRangeInserted(insertStart, newGraphyList.size)
    }

    /**
     * Builds the table-of-contents intent from the entity's fields and always marks it as not a
     * sample. Its only caller passes false for isDownloaded.
     */
    private fun openCourseToc(entity: BookEntity, isDownloaded: Boolean) {
        val intent = Intent(activity, CourseTocActivity2::class.java)
        intent.putExtra("IS_DOWNLOADED", isDownloaded)
        intent.putExtra("IS_ITEM_DOWNLOADABLE", entity.isAllowOffLine)
        intent.putExtra("TITLE", entity.title)
        intent.putExtra("COURSE_ID", entity.bookId)
        intent.putExtra("COURSE_TYPE", entity.courseType)
        intent.putExtra("IS_SAMPLE", false)
        intent.putExtra("VALIDITY_TYPE", entity.validityType)
        activity.startActivity(intent)
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BookViewHolder {
        val binding = ItemBookListBinding.inflate(LayoutInflater.from(activity), parent, false)
        return BookViewHolder(binding)
    }

    /**
     * Rows are recycled, so each visibility decision below sets both the shown and the hidden
     * state; otherwise a row could keep a view left by an earlier entity.
     */
    override fun onBindViewHolder(holder: BookViewHolder, position: Int) {
        val entity = items[position]
        val applicationLevel = ApplicationLevel.getInstance()

        // Progress appears only for values above zero, against a fixed maximum of 100. For
        // example, 45 puts the bar at 45 of 100 and the text reads "45" followed by the localized
        // completed suffix. Zero or a negative value hides the whole container.
        if (entity.courseProgress > 0) {
            holder.binding.progressBar.progressMax = 100f
            holder.binding.progressBar.progress = entity.courseProgress.toFloat()
            holder.binding.progressText.text =
                entity.courseProgress.toString() +
                        activity.applicationLevel.getLocalizedString(R.string.percent_completed, "")
            holder.binding.progressContainer.visibility = View.VISIBLE
        } else {
            holder.binding.progressContainer.visibility = View.GONE
        }

        // The badge is reset to GONE first. Either a live class count or a live test count above
        // zero then shows it, and both being positive gives the same result.
        holder.binding.liveBadge.visibility = View.GONE
        if (entity.liveClassCount > 0) {
            holder.binding.liveBadge.visibility = View.VISIBLE
        }

        if (entity.liveTestCount > 0) {
            holder.binding.liveBadge.visibility = View.VISIBLE
        }

        ImagePicker.loadCourseImage(
            holder.binding.thumbnail,
            entity.thumbnailUrl,
            centerCrop = true
        )
        holder.binding.titleText.text = entity.title


        // A null or empty publisher hides the line. Otherwise the text is the localized "by" word,
        // a space and the publisher.
        if (entity.publisher.isNullOrEmpty()) {
            holder.binding.publisherText.text = ""
            holder.binding.publisherText.visibility = View.GONE
        } else {
            holder.binding.publisherText.text =
                activity.applicationLevel.getLocalizedString(
                    R.string.by_text,
                    "by_text"
                ) + " " + entity.publisher
            holder.binding.publisherText.visibility = View.VISIBLE
        }

        // Checks run in this order: a "package" course type, compared case-insensitively, opens
        // the package list. Any other type is checked for Android availability first, then expiry,
        // and only a course that passes both opens the table of contents.
        holder.binding.openButton.setOnClickListener { view ->
            if (entity.courseType.equals("package", ignoreCase = true)) {
                val intent = Intent(activity, MyPackageCoursesActivity::class.java)
                intent.putExtra("PACKAGE_ID", entity.bookId)
                intent.putExtra("PACKAGE_TITLE", entity.title)
                activity.startActivity(intent)
            } else {
                if (!entity.isAvailableOnAndroid()) {
                    val warningMsg = applicationLevel.getLocalizedString(
                        R.string.course_not_available_on_device_alert,
                        "course_not_available_on_device_alert"
                    )
                    Toast.makeText(activity, warningMsg, Toast.LENGTH_SHORT).show()
                } else if (entity.isExpired) {
                    // An expired course that is not available for the market only gets a toast.
                    // One that is available gets a cancelable dialog whose positive button leads
                    // to the store.
                    if (!entity.isAvailableForMarket()) {
                        val alertMsg = applicationLevel.getLocalizedString(
                            R.string.course_expired_msg,
                            "course_expired_msg"
                        )
                        Toast.makeText(activity, alertMsg, Toast.LENGTH_SHORT).show()
                    } else {
                        val alertDialog = AlertDialog.Builder(activity)
                            .setTitle(entity.title)
                            .setMessage(
                                applicationLevel.getLocalizedString(
                                    R.string.course_validity_expired_msg,
                                    "course_validity_expired_msg"
                                )
                            )
                            .setCancelable(true)
                            .setNegativeButton(
                                applicationLevel.getLocalizedString(
                                    us.zoom.core.R.string.cancel,
                                    "cancel"
                                )
                            ) { dialog, _ -> dialog.dismiss() }
                            .setPositiveButton(
                                applicationLevel.getLocalizedString(
                                    R.string.gotostore,
                                    "gotostore"
                                )
                            ) { dialog, _ ->
                                dialog.dismiss()
                                // The store page needs a non-empty web URL id. Without one, the
                                // user sees a generic error toast instead.
                                if (entity.webUrlId.isNotEmpty()) {
                                    val intent =
                                        Utility.getCourseDetailIntent(activity)
                                    intent.putExtra("COURSE_WEB_URL", entity.webUrlId)
                                    activity.startActivity(intent)
                                } else {
                                    Toast.makeText(
                                        activity,
                                        applicationLevel.getLocalizedString(
                                            R.string.somethingwentwrong,
                                            "somethingwentwrong"
                                        ),
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                            }
                        alertDialog.show()
                    }
                } else {
                    // An available, non-expired, non-package course opens the table of contents as
                    // not downloaded.
                    openCourseToc(entity, false)
                }
            }
        }
    }
}
