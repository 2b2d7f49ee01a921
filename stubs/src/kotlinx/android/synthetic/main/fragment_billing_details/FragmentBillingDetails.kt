// Stand-in for the Kotlin Android Extensions synthetic views of fragment_billing_details (a
// compiler plugin removed in Kotlin 1.8): each property finds its view by id in the fragment's view.
package kotlinx.android.synthetic.main.fragment_billing_details

import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.fragment.app.Fragment
import com.galridex.kautilya.reader.R
import com.rilixtech.widget.countrycodepicker.CountryCodePicker

val Fragment.ccp: CountryCodePicker
    get() = requireView().findViewById(R.id.ccp)

val Fragment.edt_name: AppCompatEditText
    get() = requireView().findViewById(R.id.edt_name)

val Fragment.edt_email: AppCompatEditText
    get() = requireView().findViewById(R.id.edt_email)

val Fragment.edt_phone_number: AppCompatEditText
    get() = requireView().findViewById(R.id.edt_phone_number)

val Fragment.ll_state: LinearLayoutCompat
    get() = requireView().findViewById(R.id.ll_state)

val Fragment.state_actv: AppCompatAutoCompleteTextView
    get() = requireView().findViewById(R.id.state_actv)
