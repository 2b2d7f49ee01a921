/*
 * Shows report reasons as single-choice radio rows. The adapter tracks the choice itself in
 * selectedIndex and selectedReason. Each pick enables submit on the hosting ReportBlockActivity
 * and rebinds rows to move the check mark.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.kautilya.reader.R;
import com.galridex.reader.activity.ReportBlockActivity;

public class ReportReasonAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public String [] reasons;
    /**
     * A value of -1 means nothing has been chosen yet. selectedReason stays null until the first
     * pick.
     */
    public int selectedIndex = -1;
    public String selectedReason;
    private Context context;

    public ReportReasonAdapter(Context context, String [] reasons) {

        this.reasons = reasons;
        this.context = context;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {

        final ReasonViewHolder reasonViewHolder = (ReasonViewHolder) holder;

        final String reason = reasons[i];

        reasonViewHolder.radioButton.setText(reason);
        // The button is unchecked first because a recycled row may still show an earlier check.
        reasonViewHolder.radioButton.setChecked(false);

        if(i == selectedIndex){
            reasonViewHolder.radioButton.setChecked(true);
        }

        reasonViewHolder.radioButton.setOnClickListener(view -> select(i,view));
    }

    /**
     * The context must be a ReportBlockActivity. Example: choosing row 2 after row 0 refreshes row
     * 0, which rebinds unchecked, and row 2, which rebinds checked.
     */
    private void select(int i,View view){

        ((ReportBlockActivity) context).setSubmitEnabled(true);
        int previousSelectedIndex = selectedIndex;
        selectedIndex = i;
        notifyItemChanged(previousSelectedIndex);
        notifyItemChanged(selectedIndex);

        selectedReason = reasons[i];
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        final View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_report_block,
                viewGroup,false);

        return new ReasonViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return reasons.length;
    }

    private class ReasonViewHolder extends RecyclerView.ViewHolder {

        private AppCompatRadioButton radioButton;

        public ReasonViewHolder(View view) {
            super(view);

            radioButton = view.findViewById(R.id.rb_report_block);

        }
    }
}
