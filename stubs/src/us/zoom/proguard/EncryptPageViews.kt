// Stand-in for the meeting module's encrypted-data page headers (not available): the view on top
// of each page of the encrypted-data flow, showing the page's title; a page where identities are
// picked has a Done button.
package us.zoom.proguard

import android.content.Context
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.belrozo.videobox.view.sip.voicemail.encryption.ActivityFromType
import com.belrozo.videobox.view.sip.voicemail.encryption.DataLostFromType
import us.zoom.videomeetings.R

open class EncryptBasePageView(context: Context, val fragment: Fragment, val viewModel: ZMEncryptDataViewModel) :
    LinearLayout(context) {
    protected val title = TextView(context)

    init {
        orientation = VERTICAL
        title.text = javaClass.simpleName.removeSuffix("PageView")
        addView(title)
    }
}

open class EncryptSelectionPageView(context: Context, fragment: Fragment, viewModel: ZMEncryptDataViewModel) :
    EncryptBasePageView(context, fragment, viewModel), EncryptPageView {
    var selectedCount = 0
        private set

    init {
        addView(Button(context).apply {
            setText(R.string.zm_btn_done)
            setOnClickListener { viewModel.finish() }
        })
    }

    override fun updateSelectedCount(count: Int) {
        selectedCount = count
    }
}

class SummaryPageView(context: Context, fragment: Fragment, viewModel: ZMEncryptDataViewModel) :
    EncryptBasePageView(context, fragment, viewModel)

class ReviewPageView(context: Context, fragment: Fragment, viewModel: ZMEncryptDataViewModel) :
    EncryptSelectionPageView(context, fragment, viewModel)

class EditPageView(context: Context, fragment: Fragment, viewModel: ZMEncryptDataViewModel) :
    EncryptBasePageView(context, fragment, viewModel)

class PreviewPageView(context: Context, fragment: Fragment, viewModel: ZMEncryptDataViewModel) :
    EncryptSelectionPageView(context, fragment, viewModel)

class ActivityPageView(
    context: Context, fragment: Fragment, viewModel: ZMEncryptDataViewModel, val fromType: ActivityFromType,
) : EncryptSelectionPageView(context, fragment, viewModel)

class AccountPageView(context: Context, fragment: Fragment, viewModel: ZMEncryptDataViewModel) :
    EncryptBasePageView(context, fragment, viewModel)

class ConfirmPageView(context: Context, fragment: Fragment, viewModel: ZMEncryptDataViewModel) :
    EncryptBasePageView(context, fragment, viewModel)

class DataLostPageView(
    context: Context, fragment: Fragment, viewModel: ZMEncryptDataViewModel, val fromType: DataLostFromType,
) : EncryptBasePageView(context, fragment, viewModel)
