// Stand-in for the meeting module's full emoji sheet (not available): every emoji reaction; a pick
// sends it through the engine stand-in and closes this and the more-actions sheet.
package us.zoom.proguard;

import android.content.Context;

import com.belrozo.videobox.confapp.meeting.reaction.ZmEmojiReactionMgr;

import java.util.ArrayList;

import us.zoom.videomeetings.R;

public class ZmBaseEmojiSheet extends BaseActionSheetFragment {
    private static final String[] EMOJIS = {"\uD83D\uDC4F", "\uD83D\uDC4D", "\u2764\uFE0F", "\uD83D\uDE02", "\uD83D\uDE2E", "\uD83C\uDF89"};
    public static final int ACTION_EMOJI = 1;


    @SuppressWarnings("unchecked")
    @Override
    protected void setData(Context context) {
        if (mMenuAdapter == null) return;
        ArrayList<ActionSheetEvent> items = new ArrayList<>();
        for (String emoji : EMOJIS) items.add(new ActionSheetEvent(emoji, ACTION_EMOJI, 0));
        mMenuAdapter.setData(items);
    }

    @Override
    public boolean onActionClick(Object item) {
        if (!(item instanceof ActionSheetEvent)) return false;
        if (!ZmEmojiReactionMgr.getInstance().sendEmojiReaction(((ActionSheetEvent) item).getLabel())) return false;
        hideMoreActionSheet();
        return true;
    }

    protected void hideMoreActionSheet() { }
}
