/*
 * Forwards a click to the dialog's onMonthlyPlanClicked, passing holder.element as it stands at
 * click time.
 */
package app.membership

import android.view.View
import com.galridex.reader.entities.MembershipModel
import com.galridex.reader.entities.Subscription
import kotlin.jvm.internal.Ref

class MembershipClickListener(
    @JvmField val membership: MembershipModel,
    @JvmField val dialog: MembershipPlanDialog,
    @JvmField val holder: Ref.IntRef,
    @JvmField val sourceTag: String,
    @JvmField val subscription: Subscription
): View.OnClickListener {
    override fun onClick(v: View?) {
        // Because holder is a shared IntRef, a change to its value after this listener is created
        // is still seen here.
        dialog.onMonthlyPlanClicked(v!!, membership, holder.element, sourceTag, subscription)
    }
}
