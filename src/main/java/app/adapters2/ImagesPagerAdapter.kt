/*
 * Supplies pager pages for a list of image assets; each page is an inflated zoom layout whose
 * image is loaded from the asset's url. A null list counts as zero pages.
 */
package app.adapters2

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.viewpager.widget.PagerAdapter
import app.chat.binding.ZoomBinding
import app.chat.model.Asset
import app.community.layouts.LayoutIds
import app.utils.ImageLoader

/** The image viewer's pages: one zoomable image per asset. */
class ImagesPagerAdapter(private val activity: Activity, private val images: List<Asset>?) : PagerAdapter() {

    override fun getCount() = images?.size ?: 0

    /**
     * instantiateItem returns the root view itself as the page key, so identity comparison is
     * enough.
     */
    override fun isViewFromObject(view: View, `object`: Any) = view === `object`

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val binding: ZoomBinding = DataBindingUtil.inflate(LayoutInflater.from(activity), LayoutIds.item_image, container, false)
        // images cannot be null here: a null list makes getCount 0, so no page is ever asked for.
        ImageLoader.loadImage(binding.zoomImage, images!![position].url)
        container.addView(binding.root)
        return binding.root
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) = container.removeView(`object` as View)
}
