/*
 * Pages through testimonials with one TestimonialFragment per entry, passing the same enabled flag
 * to every page.
 */
package app.livesessions

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.galridex.reader.models.Testimonial

class TestimonialPagerAdapter(fm: FragmentManager?,
    private val testimonials: ArrayList<Testimonial>?, private val enabled: Boolean):
    FragmentPagerAdapter(fm!!, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getItem(position: Int): Fragment {
        return TestimonialFragment.newInstance(testimonials?.get(position), enabled)
    }

    override fun getCount(): Int = testimonials?.size ?: 0

}
