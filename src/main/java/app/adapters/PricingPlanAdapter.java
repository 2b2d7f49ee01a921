/*
 * Shows purchasable plans as a single-choice list. Each row describes its plan from the plan's
 * first validity variant, which may be free, recurring with an optional trial and setup fee, or a
 * one-time price. Selection state lives on the plan objects themselves. The constructor selects
 * the first plan, and a tap on a row or its radio button clears every plan's flag, sets the tapped
 * plan's flag and rebinds all rows, so one row at a time is highlighted and checked.
 */
package app.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;
import com.galridex.reader.entities.ProductVariantOld;
import com.galridex.reader.entities.ValidityVariantOld;

import java.util.ArrayList;

public class PricingPlanAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<ProductVariantOld> plans;
    private Context context;
    private ApplicationLevel application;
    private String currencySymbol;

    public PricingPlanAdapter(Context context, ArrayList<ProductVariantOld> plans, String currencySymbol) {
        this.plans = plans;
        this.context = context;
        this.currencySymbol = currencySymbol;
        // The list is stored by reference, so the selection flags set below change the caller's
        // plan objects.
        this.application = ApplicationLevel.getInstance();

        // Initially select the first plan.
        if (this.plans.size() > 0) {
            this.plans.get(0).setSelected(true);
        }
    }

    /**
     * Clearing every flag before setting one leaves at most one plan selected;
     * notifyDataSetChanged rebinds all rows so backgrounds and radios follow.
     */
    private void selectPlanAt(int position, View view) {
        for (ProductVariantOld plan : plans) {
            plan.setSelected(false);
        }

        plans.get(position).setSelected(true);
        notifyDataSetChanged();
    }

    /**
     * Does the same as selectPlanAt and is used for taps on the radio button itself.
     */
    private void selectRadioAt(int position, View view) {
        for (ProductVariantOld plan : plans) {
            plan.setSelected(false);
        }

        plans.get(position).setSelected(true);
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return plans.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        PricingPlanViewHolder viewholder = (PricingPlanViewHolder) viewHolder;
        ProductVariantOld plan = plans.get(i);
        // Only the first validity variant is shown; a plan with an empty variant list would throw
        // here.
        ValidityVariantOld validityVariant = plan.getValidityVariants().get(0);

        viewholder.planNameText.setText(plan.getProductType());
        viewholder.planSubText.setText(validityVariant.getLabel());

        // Type strings are compared case-sensitively; any type other than "FREE" or "RECURRING"
        // falls to the one-time branch.
        if (validityVariant.getPricingPlanType().equals("FREE"))
        {
            viewholder.planDetailsText.setText(application.getLocalizedString(R.string.free, "free"));
            viewholder.setupFeeLabel.setVisibility(View.GONE);
            viewholder.freeTrialLabel.setVisibility(View.GONE);
        }
        else if (validityVariant.getPricingPlanType().equals("RECURRING"))
        {
            // With a price without tax the text adds an "excluding taxes" note. The label's
            // "Every" becomes "/", so symbol "$", price "9.99" and label "Every Month" give
            // "$9.99/ Month".
            String priceAfterTax = validityVariant.getPriceWithoutTax();
            if (priceAfterTax != null)
            {
                viewholder.planDetailsText.setText(Html.fromHtml(currencySymbol + priceAfterTax +
                        validityVariant.getLabel().replace("Every", "/") + "<br/>" +
                        " <small>excluding taxes</small>"));
            }
            else
            {
                viewholder.planDetailsText.setText(currencySymbol + validityVariant.getPrice()
                        + validityVariant.getLabel().replace("Every", "/"));
            }

            if (validityVariant.isFreeTrial())
            {
                viewholder.freeTrialLabel.setText(application.getLocalizedFormat(R.string.free_trial, "free_trial", validityVariant.getTrialDays()));
                viewholder.freeTrialLabel.setVisibility(View.VISIBLE);
            }
            else
            {
                viewholder.freeTrialLabel.setVisibility(View.GONE);
            }

            // Only the exact string "0" hides the setup fee label.
            if (!validityVariant.getSetupFee().equals("0"))
            {
                viewholder.setupFeeLabel.setText(application.getLocalizedFormat(R.string.set_up_fee, "set_up_fee", currencySymbol, validityVariant.getSetupFee()));
                viewholder.setupFeeLabel.setVisibility(View.VISIBLE);
            }
            else
            {
                viewholder.setupFeeLabel.setVisibility(View.GONE);
            }

        }
        else
        {
            // One-time plans never show trial or setup fee labels.
            viewholder.setupFeeLabel.setVisibility(View.GONE);
            viewholder.freeTrialLabel.setVisibility(View.GONE);

            String priceAfterTax = validityVariant.getPriceWithoutTax();
            if (priceAfterTax != null)
            {
                viewholder.planDetailsText.setText(Html.fromHtml(currencySymbol + priceAfterTax +
                        "<br/>" +
                        " <small>excluding taxes</small>"));
            }
            else
            {
                viewholder.planDetailsText.setText(currencySymbol + validityVariant.getPrice());
            }
        }

        // Both the selected and unselected looks are set on every bind because holders are
        // recycled.
        if (plan.isSelected()) {
            viewholder.parentContainer.setBackground(context.getDrawable(R.drawable.bg_bordered_btn));
            viewholder.radioButton.setChecked(true);
        } else {
            viewholder.parentContainer.setBackground(null);
            viewholder.radioButton.setChecked(false);
        }

        // The lambdas capture the bind position i; this stays correct because every selection
        // change rebinds all rows.
        viewholder.itemView.setOnClickListener(v -> {
            selectPlanAt(i, v);
        });

        viewholder.radioButton.setOnClickListener(v -> {
            selectRadioAt(i, v);
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.pricing_plan_item, viewGroup, false);
        return new PricingPlanViewHolder(view);
    }

    private class PricingPlanViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout parentContainer;
        private RadioButton radioButton;
        private TextView planNameText;
        private TextView planSubText;
        private TextView planDetailsText;
        private TextView freeTrialLabel;
        private TextView setupFeeLabel;

        public PricingPlanViewHolder(View itemView) {
            super(itemView);
            parentContainer = itemView.findViewById(R.id.parent_container);
            planNameText = itemView.findViewById(R.id.plan_name_textview);
            planSubText = itemView.findViewById(R.id.plan_sub_text_textview);
            planDetailsText = itemView.findViewById(R.id.plan_details_textview);
            freeTrialLabel = itemView.findViewById(R.id.free_trial_label);
            setupFeeLabel = itemView.findViewById(R.id.setup_fee_label);
            radioButton = itemView.findViewById(R.id.pricing_plan_radio_button);
        }

    }
}
