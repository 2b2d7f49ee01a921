// Stand-in for the Kotlin Android Extensions synthetic views of activity_order_details (a compiler
// plugin removed in Kotlin 1.8): each property finds its view by id in the activity.
package kotlinx.android.synthetic.main.activity_order_details

import android.app.Activity
import android.view.View
import com.galridex.kautilya.reader.R

val Activity.progress_billing: View
    get() = findViewById(R.id.progress_billing)
