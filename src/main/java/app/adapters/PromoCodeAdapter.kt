/*
 * Lists the promo codes offered for an order, one row each. Each row shows the code, the amount
 * saved against the order total, an HTML description of the percent and maximum discount, and an
 * apply button. Every label comes from the application-level localized-string lookup, which is
 * given a fallback key. Tapping apply passes the row's code to the hosting activity, which must be
 * an OrderDetailsActivity.
 */
package app.adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.PromoCodeItemBinding
import app.util.GeneralUtils
import app.util.AppUtils.formatDoubleTrimZero
import app.util.AppUtils.roundToTwoDecimals
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.kautilya.reader.R
import com.galridex.reader.activity.OrderDetailsActivity
import com.galridex.reader.models.ApplicablePromoCodesItem

class PromoCodeAdapter(
    private val activity: Activity,
    private val currenySymbol: String,
    private val appliedCode: String?,
    private val totalAmount: Double,
    private val items: ArrayList<ApplicablePromoCodesItem>
) :
    RecyclerView.Adapter<PromoCodeAdapter.PromoCodeViewHolder>() {

    private val tag = "PromoCodeAdapter"

    class PromoCodeViewHolder(val binding: PromoCodeItemBinding) :
        RecyclerView.ViewHolder(binding.root)

    /**
     * Called on every bind, so each recycled row gets the labels again rather than only when it is
     * first created.
     */
    private fun bindLabels(holder: PromoCodeViewHolder){
        holder.binding.txtRecommended.text = ApplicationLevel.getInstance().getLocalizedString(R.string.recommended,"recommended")
        holder.binding.txtApply.text = ApplicationLevel.getInstance().getLocalizedString(R.string.apply,"apply")
    }

    override fun onBindViewHolder(holder: PromoCodeViewHolder, position: Int) {
        bindLabels(holder)
        val currentItem = items[position]
        holder.binding.txtCoupanCode.text = currentItem.code

        // Savings are the total minus the discounted amount, to the currency's two places. For example, a total of 500 with
        // discountedAmount 450 shows "save" and 50. A null discountedAmount throws here.
        holder.binding.txtCoupanDiscount.text = "${ApplicationLevel.getInstance().getLocalizedString(R.string.save,"save")} $currenySymbol${formatDoubleTrimZero(roundToTwoDecimals(totalAmount - currentItem.discountedAmount!!))}"
        // The recommended badge needs both a match with the applied code and more than one listed
        // code. For example, with appliedCode "A" and codes A and B, only row A shows it. With
        // code A alone, it stays hidden.
        if(currentItem.code.equals(appliedCode) && items.size > 1){
            holder.binding.txtRecommended.visibility = View.VISIBLE
        }else{
            // GONE rather than INVISIBLE, so the badge takes no space on other rows and never
            // carries over on a recycled row.
            holder.binding.txtRecommended.visibility = View.GONE
        }
        // The code, the percent and the max discount are wrapped in b tags, and setHtmlText
        // renders them as bold.
        GeneralUtils.setHtmlText(holder.binding.txtDescription,"${ApplicationLevel.getInstance().getLocalizedString(R.string.use,"use")} <b>${currentItem.code}</b> ${ApplicationLevel.getInstance().getLocalizedString(R.string.and_get_upto,"and_get_upto")} <b>${formatDoubleTrimZero(currentItem.discountValue)}% ${ApplicationLevel.getInstance().getLocalizedString(R.string.off,"off")}</b>. ${ApplicationLevel.getInstance().getLocalizedString(R.string.max_discount,"max_discount")}: <b>$currenySymbol${formatDoubleTrimZero(currentItem.maxDiscountValue)}</b>")

        // The listener is reset on each bind, so a recycled row applies the code of the item it
        // now shows.
        holder.binding.txtApply.setOnClickListener {
            (activity as OrderDetailsActivity).applyBestPromo(currentItem.code)
        }
    }

    /**
     * attachToRoot is false because RecyclerView attaches the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PromoCodeViewHolder {
        return PromoCodeViewHolder(
            PromoCodeItemBinding.inflate(
                LayoutInflater.from(activity),
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
