/*
 * Lets the user pick a payment status and a sales channel in a bottom sheet and reports the
 * choice. onCreateView fills both spinners from the fixed lists and preselects the values given in
 * the arguments. Apply sends the two spinner values plus the unchanged item id and title to the
 * listener, Clear asks it to reset, and both buttons then close the sheet. The listener is the one
 * set by setFilterListener, or failing that a FilterListener found among the fragments of the
 * manager the sheet was shown in.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.galridex.kautilya.reader.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.Arrays;
import java.util.List;

/**
 * Bottom sheet of the affiliate transactions' filters: payment status and sales channel. It opens
 * with the filters from its arguments (STATUS, CHANNEL, ITEM_ID, ITEM_TITLE); Apply hands the
 * choice to the FilterListener, Clear asks it to reset. The item filter is passed through as set.
 */
public class TransactionFiltersSheet extends BottomSheetDialogFragment {

    /**
     * The labels are also the values sent to the listener; index 0, All, is the fallback
     * selection.
     */
    private static final List<String> STATUSES = Arrays.asList("All", "Success", "Initiated", "Refund");
    private static final List<String> CHANNELS = Arrays.asList("All", "Web", "Android", "iOS");
    private FilterListener filterListener;

    public interface FilterListener {
        void applyFilters(String status, String channel, String itemIdValue, String itemTitleValue);

        void resetFilters();
    }

    public void setFilterListener(FilterListener filterListener) {
        this.filterListener = filterListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.transaction_filters_sheet, container, false);
        // An empty bundle lets every getString below fall back to its default.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        Spinner status = view.findViewById(R.id.status_spinner);
        Spinner channel = view.findViewById(R.id.channel_spinner);
        status.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_spinner_dropdown_item, STATUSES));
        channel.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_spinner_dropdown_item, CHANNELS));
        // indexOf gives -1 for a value not in the list, for example a STATUS of Pending, and
        // Math.max turns that into 0, which is All.
        status.setSelection(Math.max(0, STATUSES.indexOf(args.getString("STATUS", "All"))));
        channel.setSelection(Math.max(0, CHANNELS.indexOf(args.getString("CHANNEL", "All"))));
        view.findViewById(R.id.apply_filter_button).setOnClickListener(v -> {
            FilterListener listener = resolveListener();
            if (listener != null) {
                listener.applyFilters((String) status.getSelectedItem(), (String) channel.getSelectedItem(),
                        args.getString("ITEM_ID", ""), args.getString("ITEM_TITLE", ""));
            }
            // The sheet closes even when no listener is found.
            dismiss();
        });
        view.findViewById(R.id.clear_filter_button).setOnClickListener(v -> {
            FilterListener listener = resolveListener();
            if (listener != null) {
                listener.resetFilters();
            }
            dismiss();
        });
        return view;
    }

    private FilterListener resolveListener() {
        // A listener set through setFilterListener lives only in this field, not in the arguments,
        // so it is gone after the sheet is re-created.
        if (filterListener != null) {
            return filterListener;
        }
        // A re-created sheet finds the re-created host beside it, in the manager it was shown in.
        for (Fragment fragment : getParentFragmentManager().getFragments()) {
            // The first FilterListener in the manager's list wins; with none, null is returned and
            // the buttons only close the sheet.
            if (fragment instanceof FilterListener) {
                return (FilterListener) fragment;
            }
        }
        return null;
    }
}
