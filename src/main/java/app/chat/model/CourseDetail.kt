/*
 * Gson model of a course, with its id, name and emoji. It parcels as JSON, and courseUuid is an
 * alias that reads courseId.
 */
package app.chat.model

import com.google.gson.annotations.SerializedName

/** The course a channel belongs to. */
data class CourseDetail(
    @SerializedName("courseId") var courseId: String? = null,
    @SerializedName("courseName") var courseName: String? = null,
    @SerializedName("emoji") var emoji: String? = null,
) : JsonParcelable() {
    val courseUuid get() = courseId

    companion object {
        @JvmField val CREATOR = JsonCreator(CourseDetail::class.java)
    }
}
