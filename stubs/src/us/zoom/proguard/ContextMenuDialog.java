// Stand-in for the meeting module's context menu dialog (not available): a dialog listing a menu
// adapter's rows that reports the clicked row.
package us.zoom.proguard;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

public class ContextMenuDialog extends DialogFragment {
    public interface OnMenuClickListener {
        void onMenuItemClick(View view, int which);
    }

    private ListAdapter adapter;
    private OnMenuClickListener listener;

    public static Builder builder(Context context) { return new Builder(context); }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        if (adapter != null) {
            builder.setAdapter(adapter, (dialog, which) -> {
                if (listener != null) listener.onMenuItemClick(null, which);
            });
        }
        return builder.create();
    }

    public void showDialog(FragmentManager manager) {
        if (manager != null) show(manager, ContextMenuDialog.class.getName());
    }

    public static class Builder {
        private final ContextMenuDialog dialog = new ContextMenuDialog();

        public Builder(Context context) { }

        public Builder setMenuAdapter(ListAdapter adapter, OnMenuClickListener listener) {
            dialog.adapter = adapter;
            dialog.listener = listener;
            return this;
        }

        public ContextMenuDialog build() { return dialog; }
    }
}
