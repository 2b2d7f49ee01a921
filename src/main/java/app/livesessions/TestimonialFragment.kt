/*
 * Shows one testimonial inside a fragment. newInstance stores the Testimonial as a Parcelable and
 * the fromCourse flag under a literal key; onCreate reads both back before onCreateView inflates
 * the binding and calls bindTestimonial. Null fields bind as empty text, and the picture path is
 * resolved with ImagePicker.resolveServerUrl before loading.
 */
package app.livesessions

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.util.ImagePicker
import app.util.ParamKeys
import com.galridex.kautilya.reader.R
import com.galridex.reader.models.Testimonial
import org.json.JSONObject
import app.ui.binding.TestimonialFragmentBinding

class TestimonialFragment : Fragment() {

    private val json = JSONObject()

    private var testimonial: Testimonial? = null
    private var fromCourse: Boolean = false
    lateinit var binding: TestimonialFragmentBinding

    companion object TestimonialFragmentFactory {
        fun newInstance(testimonial: Testimonial?, fromCourse: Boolean) =
            TestimonialFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(ParamKeys.testimonialKey(), testimonial)
                    // onCreate reads this flag back under the same literal key; with no arguments
                    // at all, fromCourse keeps its false default.
                    putBoolean("IS_FROM_COURSE", fromCourse)
                }
            }
    }


    private fun bindTestimonial() {
        // The flag both shows fromCourseView and picks the card color: colorNeutral95 when true,
        // white when false.
        if(fromCourse) {
            binding.fromCourseView.visibility = View.VISIBLE
            binding.card.setCardBackgroundColor(resources.getColor(R.color.colorNeutral95))
        } else {
            binding.card.setCardBackgroundColor(resources.getColor(com.paytm.pgsdk.R.color.white))
            binding.fromCourseView.visibility = View.GONE
        }
        binding.testimonialText.text = testimonial?.testimonial ?: ""
        binding.nameText.text = testimonial?.name ?: ""
        binding.designationText.text = testimonial?.designation ?: ""
        ImagePicker.loadImage(binding.profilePic,ImagePicker.resolveServerUrl(testimonial?.profilePicPath), R.drawable.avatar)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            fromCourse = it.getBoolean("IS_FROM_COURSE")
            testimonial = it.getParcelable(ParamKeys.testimonialKey())

        }


    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        binding = TestimonialFragmentBinding.inflate(inflater, container, false)
        // bindTestimonial writes into binding, so it must follow the inflate.
        bindTestimonial()
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
