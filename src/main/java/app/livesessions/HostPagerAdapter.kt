/*
 * Supplies a pager with one HostFragment per host, built lazily by position and kept by
 * FragmentPagerAdapter once created.
 */
package app.livesessions

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.galridex.reader.models.Host

class HostPagerAdapter(fm: FragmentManager?, private val hosts: ArrayList<Host>?) :
    FragmentPagerAdapter(fm!!) {

    override fun getItem(position: Int): Fragment {
        return HostFragment.newInstance(hosts?.get(position))
    }

    override fun getCount(): Int {
        // A null host list counts as zero pages.
        return hosts?.size ?: 0
    }
}
