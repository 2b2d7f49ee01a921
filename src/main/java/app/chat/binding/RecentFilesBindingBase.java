/*
 * Holds final references to a LinearLayoutCompat and a RecyclerView, given once by the subclass
 * constructor. RecentFilesBinding passes the views mapped from ll_empty_state and rv_recent_files.
 */
package app.chat.binding;

import android.view.View;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class RecentFilesBindingBase extends ViewDataBinding  {

    public final LinearLayoutCompat linearContainer;

    public final RecyclerView recyclerList;

    protected RecentFilesBindingBase(final Object extraMessages, final View root, final int rotateId, final LinearLayoutCompat linearContainer, final RecyclerView recyclerList) {

        super(extraMessages, root, rotateId);

        this.linearContainer = linearContainer;

        this.recyclerList = recyclerList;

    }

}
