/*
 * Offers six playback speeds in a bottom sheet, marks the current one with a check icon and
 * reports the pick through a listener. The caller sets the listener and the current speed before
 * showing the sheet, and onCreateView reads that speed to place the mark. Each row's click handler
 * passes a fixed value to deliverSpeed and dismisses the sheet; onDismiss then tells the listener
 * that the sheet closed. After layout, the sheet is forced fully expanded.
 */
package app.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;

public class SpeedDialogFragment extends BottomSheetDialogFragment {

    private SpeedListener listener;
    /**
     * Defaults to 1.0, so the "normal" row is marked when setPlaybackSpeed is never called;
     * nothing here saves it across recreation.
     */
    private float playbackSpeed = 1.0f;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set in onCreate, before the dialog is built, so the bottom sheet style is applied to it.
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialog);
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.video_speed_bottom_sheet, container, false);

        TextView speed0 = (TextView) view.findViewById(R.id.speed0);
        TextView speed1 = (TextView) view.findViewById(R.id.speed1);
        TextView speed2 = (TextView) view.findViewById(R.id.speed2);
        TextView speed3 = (TextView) view.findViewById(R.id.speed3);
        TextView speed4 = (TextView) view.findViewById(R.id.speed4);
        TextView speed5 = (TextView) view.findViewById(R.id.speed5);

        // Only the 1.0 row gets its text set here; the other rows keep their layout text.
        String normal = ApplicationLevel.getInstance().getLocalizedString(R.string.normal, "normal");
        speed1.setText(normal);

        ImageView speed0Icon = (ImageView) view.findViewById(R.id.speed_icon0);
        ImageView speed1Icon = (ImageView) view.findViewById(R.id.speed_icon1);
        ImageView speed2Icon = (ImageView) view.findViewById(R.id.speed_icon2);
        ImageView speed3Icon = (ImageView) view.findViewById(R.id.speed_icon3);
        ImageView speed4Icon = (ImageView) view.findViewById(R.id.speed_icon4);
        ImageView speed5Icon = (ImageView) view.findViewById(R.id.speed_icon5);

        // Exact float comparison matches because each candidate value is exactly representable in
        // binary. Any other speed, such as 0.5, marks no row. Note that 1.75 marks speed5 and 2.0
        // marks speed4, the same pairing the click wiring below uses.
        if (playbackSpeed == 0.75f) {
            speed0Icon.setImageResource(R.drawable.ic_right_gray);
        } else if (playbackSpeed == 1.0f) {
            speed1Icon.setImageResource(R.drawable.ic_right_gray);
        } else if (playbackSpeed == 1.25f) {
            speed2Icon.setImageResource(R.drawable.ic_right_gray);
        } else if (playbackSpeed == 1.5f) {
            speed3Icon.setImageResource(R.drawable.ic_right_gray);
        } else if (playbackSpeed == 1.75f) {
            speed5Icon.setImageResource(R.drawable.ic_right_gray);
        } else if (playbackSpeed == 2.0f) {
            speed4Icon.setImageResource(R.drawable.ic_right_gray);
        }

        // Every handler reports a speed and then dismisses, so onDismiss follows every pick.
        speed0.setOnClickListener(v -> { onSpeed075Click(v); });
        speed1.setOnClickListener(v -> { onSpeed100Click(v); });
        speed2.setOnClickListener(v -> { onSpeed125Click(v); });
        speed3.setOnClickListener(v -> { onSpeed150Click(v); });
        speed5.setOnClickListener(v -> { onSpeed175Click(v); });
        speed4.setOnClickListener(v -> { onSpeed200Click(v); });

        return view;
    }

    /**
     * The speed handlers below deliver through this, which skips the listener when it is unset (as
     * after recreation), so setSpeedListener must be called before the sheet is shown for a pick to
     * be delivered.
     */
    private void deliverSpeed(float speed) {
        if (listener != null) {
            listener.onSpeedSelected(speed);
        }
    }

    private void onSpeed075Click(View v) {
        deliverSpeed(0.75f);
        dismiss();
    }

    private void onSpeed100Click(View v) {
        deliverSpeed(1.0f);
        dismiss();
    }

    private void onSpeed125Click(View v) {
        deliverSpeed(1.25f);
        dismiss();
    }

    private void onSpeed150Click(View v) {
        deliverSpeed(1.5f);
        dismiss();
    }

    private void onSpeed175Click(View v) {
        deliverSpeed(1.75f);
        dismiss();
    }

    private void onSpeed200Click(View v) {
        deliverSpeed(2.0f);
        dismiss();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Runs on every dismissal: a pick gives onSpeedSelected followed by onDismissed, while
        // closing without a pick gives only onDismissed.
        if (listener != null) {
            listener.onDismissed();
        }
        super.onDismiss(dialog);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Expansion waits for a layout pass, when the dialog's sheet container exists; this
        // listener stays registered and runs again on later passes.
        view.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            expandBottomSheet();
        });
    }

    private void expandBottomSheet() {
        BottomSheetDialog dialog = (BottomSheetDialog) getDialog();
        // design_bottom_sheet is the material library's container that the BottomSheetBehavior is
        // attached to.
        FrameLayout bottomSheet = (FrameLayout) dialog.findViewById(R.id.design_bottom_sheet);
        BottomSheetBehavior<FrameLayout> bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        // A zero peek height leaves no partly shown collapsed height.
        bottomSheetBehavior.setPeekHeight(0);
    }

    // SpeedListener interface to handle speed selection.
    public interface SpeedListener {
        void onSpeedSelected(float speed);
        void onDismissed();
    }

    public void setSpeedListener(SpeedListener listener) {
        this.listener = listener;
    }

    /**
     * Only decides which row gets the check mark, so it must be set before onCreateView runs.
     */
    public void setPlaybackSpeed(float playbackSpeed) {
        this.playbackSpeed = playbackSpeed;
    }
}
