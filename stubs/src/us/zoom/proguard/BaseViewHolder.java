// Stand-in for the meeting engine (native, not available): BaseViewHolder, with only the members the meeting UI calls.
package us.zoom.proguard;

import android.view.View;
import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder extends RecyclerView.ViewHolder {
    public BaseViewHolder(View a0) {super(a0);}
}
