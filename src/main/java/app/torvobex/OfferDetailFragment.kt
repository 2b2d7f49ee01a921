/*
 * Shows one offer's image and opens the offer's link when the image is tapped. newInstance packs
 * the item and a JSON string of analytics properties into arguments, and onCreate unpacks them.
 * onCreateView then inflates the binding and runs setupViews, which needs both the binding and the
 * item. The image height is set from its width once it has been laid out.
 */
package app.torvobex

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.ui.binding.FragmentStoreOffersItemBinding
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.models.StoreOffersItem
import org.json.JSONObject
import app.util.AnalyticsTracker
import app.util.GeneralUtils
import app.util.ImagePicker
import app.util.ParamKeys
import app.util.Utility

class OfferDetailFragment : Fragment() {
    /**
     * Stays null when no item was passed, and then the image URL and the link handed on are both
     * null.
     */
    private var item: StoreOffersItem? = null
    /**
     * Replaced in onCreate by the properties parsed from arguments; a tap adds isWebLink before
     * tracking.
     */
    private var eventProperties: JSONObject = JSONObject()
    lateinit var binding: FragmentStoreOffersItemBinding


    companion object {
        fun newInstance(item: StoreOffersItem?, eventObject: String): OfferDetailFragment {
            val fragment = OfferDetailFragment()
            val args = Bundle()
            args.putParcelable(ParamKeys.instance.storeOffersItem, item)
            args.putString(ParamKeys.instance.eventsObject, eventObject)
            fragment.arguments = args
            return fragment
        }
    }

    private fun setupViews() {
        // Posted so the height is computed after layout, when the image's width is no longer zero.
        binding.offerImage.post {
            adjustImageHeight()
        }
        var baseUrl = ApplicationLevel.getInstance().domainName
        var imageUrl=item?.imageUrl
        imageUrl=if (imageUrl != null && !imageUrl.startsWith("http")) "https://" + baseUrl + imageUrl
        else imageUrl
        ImagePicker.loadImage(binding.offerImage, imageUrl)
        binding.offerImage.setOnClickListener {

                // Any exception from building or sending the event is swallowed, so the link is
                // still handled.
                try {
                    // Stores null for isWebLink when the offer has no URL.
                    eventProperties.put(AnalyticsTracker.EventKeys.instance.isWebLink,item?.url?.contains("http"))
                    AnalyticsTracker.instance.trackEvent(AnalyticsTracker.EventNames.instance.offerDetailClick,eventProperties)
                } catch (e: Exception) {
                }
            Utility.handleAppLink(activity,item?.url,false)
        }
    }

    private fun adjustImageHeight() {
        binding.offerImage.layoutParams.height = GeneralUtils.toTwoThirds(binding.offerImage.width.toFloat())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.apply {
            // Both arguments are read here, before onCreateView calls setupViews, which relies on
            // item.
            eventProperties= JSONObject(getString(ParamKeys.instance.eventsObject) ?: "")
            item=getParcelable<StoreOffersItem>(ParamKeys.instance.storeOffersItem)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        binding=FragmentStoreOffersItemBinding.inflate(inflater, container, false)
        setupViews()
        return binding.root
    }
}
