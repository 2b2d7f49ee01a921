package app.membership

import android.view.View
import com.galridex.reader.entities.MembershipModel
import com.galridex.reader.entities.Subscription
import kotlin.jvm.internal.g0_2

/**
 * Holds the clicked plan and its context so the click can go to the dialog's shared handler.
 */
class MembershipClickListener(
    @JvmField val membership: MembershipModel,
    @JvmField val dialog: MembershipPlanDialog,
    @JvmField val holder: g0_2,
    @JvmField val sourceTag: String,
    @JvmField val subscription: Subscription
): View.OnClickListener {
    override fun onClick(v: View?) {
        MembershipPlanDialog.onMonthlyPlanClicked(membership, dialog, holder, sourceTag, subscription, v)
    }
}
