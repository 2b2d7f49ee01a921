// Stand-in for the meeting engine's reactions (native, not available): sends the user's reactions
// (an emoji shown on their video, non-verbal feedback such as yes or slower, a raised hand) by
// setting them on the user, and gives each reaction's icon.
package com.belrozo.videobox.confapp.meeting.reaction;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.belrozo.videobox.confapp.CmmUser;

import us.zoom.libtools.ZmBaseApplication;
import us.zoom.proguard.ConfController;
import us.zoom.videomeetings.R;

public class ZmEmojiReactionMgr {
    public static class BulletEmojiCtrl {
        /** Emoji reactions may be sent now (they are, in a meeting the user is in). */
        public boolean isBulletEmojiAllowdNow() { return ConfController.getInstance().getConfStatusObj().isConfConnected(); }
    }

    public static class VideoEmojiCtrl {
        public boolean isNormalVideoEmojiReactionEnabled() { return true; }
        public boolean isNVFVideoEmojiReactionEnabled() { return true; }
    }

    public static class EmojiDrawableCtrl {
        /** The icon of reaction emoji (1 or 7 clap, 2 thumbs up, others as sent). */
        public Drawable getNormalVideoReactionDrawable(int emoji, int skinTone) {
            int res;
            if (emoji == 1 || emoji == 7) res = R.drawable.zm_reaction_clap;
            else if (emoji == 2) res = R.drawable.zm_reaction_thumbup;
            else res = R.drawable.zm_reaction_other;
            return drawable(res);
        }

        public Drawable getRaiseHandVideoReactionDrawable(int skinTone) { return drawable(R.drawable.zm_reaction_raise_hand); }

        public Drawable getRaiseHandVideoReactionDrawable(String reaction) { return drawable(R.drawable.zm_reaction_raise_hand); }

        private static Drawable drawable(int res) {
            Context context = ZmBaseApplication.getAppContext();
            return context == null ? null : ContextCompat.getDrawable(context, res);
        }
    }

    private static final ZmEmojiReactionMgr INSTANCE = new ZmEmojiReactionMgr();
    private final BulletEmojiCtrl bulletEmojiCtrl = new BulletEmojiCtrl();
    private final VideoEmojiCtrl videoEmojiCtrl = new VideoEmojiCtrl();
    private final EmojiDrawableCtrl emojiDrawableCtrl = new EmojiDrawableCtrl();
    private int lastVideoReaction;
    private String lastEmoji;

    public static ZmEmojiReactionMgr getInstance() { return INSTANCE; }

    public BulletEmojiCtrl getBulletEmojiCtrl() { return bulletEmojiCtrl; }
    public VideoEmojiCtrl getVideoEmojiCtrl() { return videoEmojiCtrl; }
    public EmojiDrawableCtrl getEmojiDrawableCtrl() { return emojiDrawableCtrl; }

    /**
     * Sends emoji as the user's reaction: with isNvf it is non-verbal feedback that stays on the
     * user until changed (0 clears it), otherwise a reaction shown for a moment. False when the
     * user is in no meeting.
     */
    public boolean sendVideoReaction(int emoji, int skinTone, boolean isNvf) {
        CmmUser myself = ConfController.getInstance().getConfInst().getMyself();
        if (myself == null) return false;
        if (isNvf) {
            myself.setFeedback(emoji);
            if (emoji != 0) myself.setRaiseHandState(false);
        } else {
            lastVideoReaction = emoji;
        }
        return true;
    }

    /** Sends an emoji from the full emoji sheet, by its unicode text. */
    public boolean sendEmojiReaction(String unified) {
        if (ConfController.getInstance().getConfInst().getMyself() == null || unified == null || unified.isEmpty()) return false;
        lastEmoji = unified;
        return true;
    }

    /** Raises or lowers the user's hand; raising clears their feedback. */
    public boolean raiseHand(boolean raise) {
        CmmUser myself = ConfController.getInstance().getConfInst().getMyself();
        if (myself == null) return false;
        myself.setRaiseHandState(raise);
        if (raise) myself.setFeedback(0);
        return true;
    }

    public int getLastVideoReaction() { return lastVideoReaction; }
    public String getLastEmoji() { return lastEmoji; }
}
