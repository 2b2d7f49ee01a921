// Stand-in for the meeting module's encrypted-data page actions (not available): what the view
// model asks its page to do next.
package us.zoom.proguard

import com.belrozo.videobox.view.sip.voicemail.encryption.UpdateAlertFromType

sealed class EncryptDataAction {
    object DataLost : EncryptDataAction()
    object Finish : EncryptDataAction()
    class OpenDetail(val detailType: Int, val detailData: Any?) : EncryptDataAction()
    class UpdateAlert(val fromType: UpdateAlertFromType) : EncryptDataAction()
}
