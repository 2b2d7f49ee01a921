/*
 * Bottom sheet that asks the user to log in. Its arguments carry the message text and the source,
 * sourceId and GO_TO_TAB values. The login button dismisses the sheet and forwards those values to
 * LoginActivity, while the later link only dismisses it.
 */
package app.membership

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.galridex.kautilya.reader.R
import com.galridex.reader.onboarding.activities.LoginActivity
import app.ids.ViewIds

class LoginRequiredDialog : BottomSheetDialogFragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.dialog_login_required, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<MaterialButton>(ViewIds.btn_login).setOnClickListener {
            dismiss()
            val i = Intent(getActivity(), LoginActivity::class.java)
            // Extras are read from arguments with safe calls, so a sheet shown without arguments
            // still starts LoginActivity, with null for each forwarded value. IS_CART_READY is
            // sent as the string false, not as a boolean.
            i.putExtra("IS_CART_READY", "false")
            i.putExtra("source", arguments?.getString("source"))
            i.putExtra("sourceId", arguments?.getString("sourceId"))
            i.putExtra("GO_TO_TAB", arguments?.getString("GO_TO_TAB"))
            requireActivity().startActivity(i)
        }

        requireView().findViewById<AppCompatTextView>(ViewIds.txt_login_later).setOnClickListener {
            dismiss()
        }

        requireView().findViewById<AppCompatTextView>(ViewIds.txt_message).text =
            arguments?.getString("MESSAGE");
    }

}
