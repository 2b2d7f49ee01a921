/*
 * Shows a bottom sheet that lists caption choices from the fragment arguments, marks the checked
 * one and reports a new pick to a listener. onCreateView reads the selected label and the caption
 * list from the arguments, then attaches QualityAdapter. The adapter and its holders share the
 * captions list and selectedLabel with the fragment. A click on a different label unchecks every
 * entry, checks the tapped one and calls onQualitySelected. Every click then dismisses the sheet,
 * and onDismiss calls onDismissed.
 */
package app.fragments;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;
import com.galridex.reader.entities.FiltersEntity;

import java.util.ArrayList;

public class CaptionsBottomSheet extends BottomSheetDialogFragment {

    /**
     * Optional. While it is null, a tap changes no checked state and sends no callback, but the
     * sheet still closes.
     */
    private QualitySelectionListener listener;
    /**
     * Label of the current caption. It is compared case-insensitively with each tapped entry's
     * label.
     */
    private String selectedLabel;
    private ArrayList<FiltersEntity> captions;
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getDialog() != null) {
            getDialog().dismiss();
        }
    }

    /**
     * Opens the sheet fully, with a peek height of 0. It looks up the Material container view
     * inside the dialog to reach its behavior.
     */
    private void alignBottomSheet() {
        final BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) getDialog();
        final FrameLayout bottomSheet = bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
        final BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        behavior.setPeekHeight(0);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The style is set before super.onCreate so the dialog is built with the bottom sheet
        // theme.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.BottomSheetDialog);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View bottomSheet = inflater.inflate(R.layout.captions_bottom_sheet, container, false);
        RecyclerView qualitiesList = bottomSheet.findViewById(R.id.captions_list);
        TextView label = bottomSheet.findViewById(R.id.captions_label);
        label.setText(ApplicationLevel.getInstance().getLocalizedString(R.string.captions, "captions"));
        qualitiesList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        Bundle bundle = getArguments();
        // Without arguments, selectedLabel and captions keep their previous values, which are null
        // on a fresh fragment.
        if(bundle != null){
            selectedLabel = bundle.getString("CAPTION");
            captions = (ArrayList<FiltersEntity>) bundle.getSerializable("CAPTIONS");
        }
        qualitiesList.setAdapter(new QualityAdapter());
        return bottomSheet;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The listener stays registered, so the sheet is expanded again on every layout pass, not
        // just the first.
        view.getViewTreeObserver().addOnGlobalLayoutListener(() ->{
           alignBottomSheet();
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if(listener != null) {
            listener.onDismissed();
        }
        super.onDismiss(dialog);
    }

    public void setListener(QualitySelectionListener listener) {
        this.listener = listener;
    }

    public interface QualitySelectionListener {
        void onQualitySelected(FiltersEntity filtersEntity, boolean isCaptionChanged);

        void onDismissed();
    }

    private class QualityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            return captions.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((QualityViewHolder) holder).bind(captions.get(position));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.video_quality_item, parent, false);
            return new QualityViewHolder(view);
        }
    }

    private class QualityViewHolder extends RecyclerView.ViewHolder {

        TextView labelView;
        ImageView checkIcon;

        private QualityViewHolder(View itemView) {
            super(itemView);
            labelView = itemView.findViewById(R.id.quality_label);
            checkIcon = itemView.findViewById(R.id.checked_icon);
        }

        private void onItemSelected(FiltersEntity filter, View view) {
            // Equality ignores case, so tapping "English" while "english" is selected counts as no
            // change and only dismisses.
            if(!selectedLabel.equalsIgnoreCase(filter.getLabel())) {
                if (listener != null) {
                    for(FiltersEntity itemEntity : captions){
                        itemEntity.setChecked(false);
                    }
                    filter.setChecked(true);
                    selectedLabel = filter.getLabel();
                    // An empty language key reports isCaptionChanged as false. A key such as "en"
                    // reports true.
                    if(filter.getLanguageKey().isEmpty()) {
                        listener.onQualitySelected(filter, false);
                    } else {
                        listener.onQualitySelected(filter, true);
                    }
                }
            }
            // Runs for every tap, including a tap on the already selected caption.
            dismiss();
        }

        public void bind(FiltersEntity filter) {
            labelView.setText(filter.getLabel());
            // INVISIBLE rather than GONE keeps the icon's space, so labels line up whether or not
            // a row is checked.
            checkIcon.setVisibility(filter.isChecked() ? View.VISIBLE : View.INVISIBLE);
            // The listener is set again on each bind, so a recycled row always refers to the
            // entity it currently shows.
            itemView.setOnClickListener(v -> onItemSelected(filter, v));
        }
    }
}
