/*
 * Shows the tracking entries passed in the arguments as a list in an untitled dialog with a
 * transparent background and a close icon. onCreateView reads the list under TRACK_ITEMS_LIST and
 * hands it to the adapter unchanged. A touch outside the dialog does not dismiss it.
 */
package app.fragments;

import app.adapters.TrackItemsAdapter;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;

import java.util.ArrayList;

/**
 * Dialog Fragment Shows delivery details
 *
 */
public class TrackItemsDialog extends DialogFragment {

    /**
     * Dismiss dialog
     */
    private void dismissDialog(View v) {
        dismiss();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_track_item, container);
        // getDialog() is usable here because a DialogFragment creates its dialog before
        // onCreateView runs.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme);
        AppCompatTextView deliveryInfo = (AppCompatTextView) view.findViewById(R.id.txt_delivery_info);
        deliveryInfo.setText(ApplicationLevel.getInstance().getLocalizedString(R.string.delivery_info, "Delivery Info"));
        ImageView closeDialog = (ImageView) view.findViewById(R.id.close_dialog);
        RecyclerView rv_track_items = (RecyclerView) view.findViewById(R.id.rv_track_items);
        // Callers must put an ArrayList under TRACK_ITEMS_LIST in the arguments before showing the
        // dialog, since they are read here without a null check.
        ArrayList trackItems = (ArrayList) getArguments().getSerializable("TRACK_ITEMS_LIST");
        rv_track_items.setLayoutManager(new LinearLayoutManager(requireActivity()));
        TrackItemsAdapter trackItemsAdapter = new TrackItemsAdapter(requireActivity(), trackItems);
        rv_track_items.setAdapter(trackItemsAdapter);
        // The close icon is the dismissal path, because outside touches are disabled above.
        closeDialog.setOnClickListener(v -> { dismissDialog(v); });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
