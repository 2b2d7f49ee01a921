/*
 * Bottom sheet that lets the user pick a low, medium or high download quality for one item,
 * showing each offered size and the free storage. It reports the choice through
 * DownloadQualityListener. The item, any earlier quality and a JSON object of sizes per quality
 * come from the arguments, and onCreateView builds the rows from them. The sheet stays expanded
 * and cannot be dragged away or closed by tapping outside. Pressing download takes the checked
 * quality, compares its size with free space, calls onInsufficientSpace or onDownloadConfirmed,
 * then dismisses; any dismissal without that button calls onCancelled instead.
 */
package app.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.DownloadHelper;

public class DownloadQualityDialog extends BottomSheetDialogFragment {

    // ── Callback interface ────────────────────────────────────────────────
    public interface DownloadQualityListener {
        /**
         * quality is "low", "medium" or "high", or empty when no radio is checked. downloadSetting
         * is the checkbox state at the moment of the click.
         */
        void onDownloadConfirmed(String itemId, String itemTitle, String itemType, String quality, boolean downloadSetting);
        void onInsufficientSpace(String itemId);
        void onCancelled(String itemId);
    }

    /**
     * Must be set through setListener before the sheet is dismissed. onDismiss skips the call when
     * it is null; the download button calls it without a null check.
     */
    private DownloadQualityListener listener;

    private String itemId;
    private String itemTitle;
    private String itemType;
    private ApplicationLevel appLevel;
    /**
     * Free bytes, read when the view is built. The value stays 0 when there are no arguments, and
     * 0 turns off the space check.
     */
    private long availableSpace;

    private TextView sizeLowText, sizeMediumText, sizeHighText;
    private TextView availableSpaceText;
    private RadioButton radioLow, radioMedium, radioHigh;
    private CheckBox downloadSettingCheckbox;
    private Button downloadButton;
    private LinearLayout qualityLowParent, qualityMediumParent, highParentLayout;

    /**
     * Byte sizes from the query data. A quality missing from it, or an entry without a size,
     * leaves its value at 0.
     */
    private long sizeLow, sizeMedium, sizeHigh;

    /**
     * Set by the download button before it dismisses, so onDismiss can tell a confirmed choice
     * from a cancel.
     */
    private boolean selectionMade = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog =
                (BottomSheetDialog) super.onCreateDialog(savedInstanceState);

        // Hiding is turned off when the dialog is shown, once the sheet view is in place.
        dialog.setOnShowListener(dialogInterface ->
                disableSheetHiding(dialog, dialogInterface));

        return dialog;
    }

    private static void disableSheetHiding(BottomSheetDialog bottomSheetDialog,
                                           DialogInterface dialogInterface) {
        FrameLayout bottomSheet = bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottomSheet);
            // With hiding off, dragging the sheet down cannot close it.
            behavior.setHideable(false);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The listener is never removed, so every layout pass of the view re-expands the sheet.
        view.getViewTreeObserver().addOnGlobalLayoutListener(this::expandSheet);
    }

    private void expandSheet() {
        BottomSheetDialog dialog = (BottomSheetDialog) getDialog();
        if (dialog != null) {
            FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
            BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottomSheet);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            // A peek height of 0 together with the expanded state opens the sheet at full content
            // height rather than at a partial peek.
            behavior.setPeekHeight(0);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.download_quality_bottom_sheet, container, false);

        radioLow = view.findViewById(R.id.radio_low);
        radioMedium = view.findViewById(R.id.radio_medium);
        radioHigh = view.findViewById(R.id.radio_high);
        sizeLowText = view.findViewById(R.id.size_low);
        sizeMediumText = view.findViewById(R.id.size_medium);
        sizeHighText = view.findViewById(R.id.size_high);
        availableSpaceText = view.findViewById(R.id.available_space_text_view);
        downloadSettingCheckbox = view.findViewById(R.id.download_setting_checkbox);
        downloadButton = view.findViewById(R.id.download_video);
        qualityLowParent = view.findViewById(R.id.quality_low_parent);
        qualityMediumParent = view.findViewById(R.id.quality_medium_parent);
        highParentLayout = view.findViewById(R.id.quality_high_parent);

        appLevel = ApplicationLevel.getInstance();

        downloadButton.setText(appLevel.getLocalizedString(R.string.download_now, "download_now"));
        radioLow.setText(appLevel.getLocalizedString(R.string.low, "low"));
        radioMedium.setText(appLevel.getLocalizedString(R.string.medium, "medium"));
        radioHigh.setText(appLevel.getLocalizedString(R.string.high, "high"));

        downloadButton.setOnClickListener(this::onDownloadClicked);
        radioLow.setOnClickListener(this::selectLow);
        radioMedium.setOnClickListener(this::selectMedium);
        radioHigh.setOnClickListener(this::selectHigh);

        Bundle args = getArguments();
        if (args != null) {
            itemId = args.getString("ITEM_ID");
            itemTitle = args.getString("ITEM_TITLE");
            itemType = args.getString("ITEM_TYPE");

            // Check if we have an existing selected quality to restore
            if (args.containsKey("QUALITY")) {
                String existingQuality = args.getString("QUALITY");
                if (existingQuality.equals("medium")) {
                    radioLow.setChecked(false);
                    radioMedium.setChecked(true);
                    radioHigh.setChecked(false);
                } else if (existingQuality.equals("high")) {
                    radioLow.setChecked(false);
                    radioMedium.setChecked(false);
                    radioHigh.setChecked(true);
                } else {
                    radioLow.setChecked(true);
                    radioMedium.setChecked(false);
                    radioHigh.setChecked(false);
                }
            }

            try {
                // Expected shape is an object with optional low, medium and high entries, each
                // holding a size in bytes. optLong yields 0 when size is absent. A JSONException
                // skips the remaining rows and leaves their visibility as the layout set it.
                JSONObject queryData = new JSONObject(args.getString("QUERY_DATA"));

                String sizeLowValue;
                if (queryData.has("low")) {
                    sizeLow = queryData.getJSONObject("low").optLong("size");
                    sizeLowValue = DownloadHelper.formatBytes(sizeLow);
                    sizeLowText.setText(sizeLowValue);
                    qualityLowParent.setVisibility(View.VISIBLE);
                } else {
                    qualityLowParent.setVisibility(View.GONE);
                }

                if (queryData.has("medium")) {
                    sizeMedium = queryData.getJSONObject("medium").optLong("size");
                    String sizeMediumValue = DownloadHelper.formatBytes(sizeMedium);
                    sizeMediumText.setText(sizeMediumValue);
                    qualityMediumParent.setVisibility(View.VISIBLE);
                } else {
                    qualityMediumParent.setVisibility(View.GONE);
                }

                if (queryData.has("high")) {
                    sizeHigh = queryData.getJSONObject("high").optLong("size");
                    String sizeHighValue = DownloadHelper.formatBytes(sizeHigh);
                    sizeHighText.setText(sizeHighValue);
                    highParentLayout.setVisibility(View.VISIBLE);
                } else {
                    highParentLayout.setVisibility(View.GONE);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Only the number is used for the space check; the text is used only for display.
            availableSpace = DownloadHelper.getAvailableStorageBytes();
            String availableSpaceValue = DownloadHelper.getAvailableStorageText();
            // An empty text from DownloadHelper hides the free-space line.
            if (!availableSpaceValue.isEmpty()) {
                availableSpaceText.setText(appLevel.getLocalizedFormat(R.string.available_space, "available_space", availableSpaceValue));
                availableSpaceText.setVisibility(View.VISIBLE);
            } else {
                availableSpaceText.setVisibility(View.GONE);
            }
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final View outsideView = getDialog().getWindow().getDecorView().findViewById(R.id.touch_outside);
        // Replacing the outside-tap listener means taps on the dimmed area no longer cancel the
        // sheet.
        outsideView.setOnClickListener(null);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The download button sets selectionMade before dismissing, so only other dismissals, such
        // as back, reach onCancelled.
        if (!selectionMade && listener != null) {
            listener.onCancelled(itemId);
        }
    }

    /**
     * Each select method sets all three radios explicitly, so exactly one is checked after a tap.
     */
    private void selectLow(View v) {
        radioLow.setChecked(true);
        radioMedium.setChecked(false);
        radioHigh.setChecked(false);
    }

    private void selectMedium(View v) {
        radioLow.setChecked(false);
        radioMedium.setChecked(true);
        radioHigh.setChecked(false);
    }

    private void selectHigh(View v) {
        radioLow.setChecked(false);
        radioMedium.setChecked(false);
        radioHigh.setChecked(true);
    }

    private void onDownloadClicked(View v) {
        selectionMade = true;
        String selectedQuality = "";
        long selectedSize = 0;

        // Radios are checked in the order low, medium, high. If none is checked, the quality stays
        // empty and the size stays 0.
        if (radioLow.isChecked()) {
            selectedQuality = "low";
            selectedSize = sizeLow;
        } else if (radioMedium.isChecked()) {
            selectedQuality = "medium";
            selectedSize = sizeMedium;
        } else if (radioHigh.isChecked()) {
            selectedQuality = "high";
            selectedSize = sizeHigh;
        }

        // A quality needs more than 2.2 times its size in free space. For example, a 500 MB item
        // needs 1100 MB, so with 1000 MB free onInsufficientSpace is called. A free-space value of
        // 0 skips the check, and a size of 0 always passes.
        if (availableSpace > 0 && availableSpace < (selectedSize * 2.2)) {
            listener.onInsufficientSpace(itemId);
        } else {
            listener.onDownloadConfirmed(itemId, itemTitle, itemType, selectedQuality, downloadSettingCheckbox.isChecked());
        }

        // dismiss() runs after the listener call, so onDismiss sees selectionMade already true and
        // does not also report a cancel.
        dismiss();
    }

    /**
     * Call before the sheet is shown; onDownloadClicked uses the listener without a null check.
     */
    public void setListener(DownloadQualityListener listener) {
        this.listener = listener;
    }
}
