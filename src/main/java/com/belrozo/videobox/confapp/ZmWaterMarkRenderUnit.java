/*
 * Keeps one watermark bitmap on the PIC_WATER_MARK_NEW layer of a render unit, anchored at its
 * top-left corner. showWaterMarkNew(true) builds and adds the bitmap when none is recorded and
 * otherwise only moves it back to (0,0) at its recorded size, while showWaterMarkNew(false)
 * removes it. mPiWaterMarkNew records whether a picture is placed. mCanShowWaterMarkNew stores
 * permission, applied at once only by a forced setter call and otherwise through
 * updateUnitInfoWaterMark.
 */
package com.belrozo.videobox.confapp;

import android.graphics.Bitmap;

import us.zoom.core.helper.ZMLog;
import us.zoom.proguard.BaseRenderUnit;
import us.zoom.proguard.PermissionUtils;
import us.zoom.proguard.RenderUnit;
import us.zoom.proguard.VideoScene;
import us.zoom.videomeetings.R;

public abstract class ZmWaterMarkRenderUnit<T> extends BaseRenderUnit<T> {
    private String TAG = "ZmWaterMarkRenderUnit";

    protected long mRenderInfo;

    protected VideoScene mVideoScene;
    protected boolean mCanShowWaterMarkNew = false;

    protected RenderUnit.PicInfo mPiWaterMarkNew;

    public ZmWaterMarkRenderUnit(int vsIndex) {
        super(vsIndex);
    }

    protected boolean hasWaterMarkNew() {
        return mPiWaterMarkNew != null;
    }

    @Override
    public void removeUser() {
        showWaterMarkNew(false);
    }

    public void setCanShowWaterMarkNew(boolean canShowWaterMarkNew) {
        setCanShowWaterMarkNew(canShowWaterMarkNew, false);
    }

    /**
     * Without byForce only the flag changes; nothing is drawn or removed until
     * updateUnitInfoWaterMark or another caller acts.
     */
    public void setCanShowWaterMarkNew(boolean canShowWaterMarkNew, boolean byForce) {
        mCanShowWaterMarkNew = canShowWaterMarkNew;
        if (byForce) {
            showWaterMarkNew(canShowWaterMarkNew, true);
        }
    }

    @Override
    public void setUser(int vsIndex, long userNodeID) {
        super.setUser(vsIndex, userNodeID);
    }


    protected void showWaterMarkNew(boolean canShowWaterMarkNew) {
        showWaterMarkNew(canShowWaterMarkNew, false);
    }

    protected void showWaterMarkNew(boolean canShowWaterMarkNew, boolean ignoreAllowWaterMarket) {
        if (mVideoScene == null) {
            return;
        }

        if (mIsDestroyed) return;

        int width;
        int height;

        // Showing needs a valid user, and hiding with no picture recorded is a no-op, so both
        // checks run before the session manager is fetched.
        if (canShowWaterMarkNew && !isValidUser()) {
            return;
        }
        if (!canShowWaterMarkNew && mPiWaterMarkNew == null) {
            return;
        }
        T sessionMgr = getSessionMgr();
        if (sessionMgr == null) {
            ZMLog.e(TAG, "showWaterMarkNew: sessionMgr is null");
            return;
        }
        if (!canShowWaterMarkNew) {
            // The record is cleared only when removePic reports success; otherwise it stays, and a
            // later show call moves the old picture instead of adding a new one.
            if (removePic(sessionMgr, mRenderInfo, PIC_WATER_MARK_NEW)) {
                mPiWaterMarkNew = null;
            }
            ZMLog.i(TAG, "showWaterMarkNew, remove");
            return;
        }
        if (mPiWaterMarkNew == null) {
            // The bitmap is sized from the unit's current getWidth and getHeight, so a size change
            // needs a rebuild through updateUnitInfoWaterMark.
            Bitmap bitmap = PermissionUtils.createWaterMarkBitmap(
                    getWidth(), getHeight(),
                    R.color.zm_share_text,
                    1.0f);
            if (bitmap == null) {
                return;
            }
            width = bitmap.getWidth();
            height = bitmap.getHeight();

            // Clears any picture still on this layer before the new one is added.
            removePic(sessionMgr, mRenderInfo, PIC_WATER_MARK_NEW);

            long pic_handle = addPic(sessionMgr, mRenderInfo, PIC_WATER_MARK_NEW,
                    bitmap, 0xff, 0, 0, 0, width, height);
            // A zero handle means the add failed, so the record stays null and the next show call
            // tries again.
            if (pic_handle != 0) {
                mPiWaterMarkNew = new RenderUnit.PicInfo(pic_handle,
                        bitmap.getWidth(),
                        bitmap.getHeight());
            }
            // The bitmap is recycled whether or not the add succeeded; only its width and height
            // are kept in the record.
            bitmap.recycle();
            ZMLog.i(TAG, "showWaterMarkNew, addPic dataHandle=%d", pic_handle);
        } else {
            width = mPiWaterMarkNew.width;
            height = mPiWaterMarkNew.height;
            movePic2(sessionMgr, mRenderInfo, PIC_WATER_MARK_NEW,
                    0, 0, width, height);
            ZMLog.i(TAG, "showWaterMarkNew, movePic2");
        }

    }


    protected void updateUnitInfoWaterMark(boolean needUpdate) {
        if (needUpdate) {
            if (mCanShowWaterMarkNew
                    && hasWaterMarkNew()) {
                // Nulling the record first makes the following false call return at its null
                // check; the old picture is then removed by the removePic inside the true call,
                // which adds a fresh bitmap at the current size.
                mPiWaterMarkNew = null;
                showWaterMarkNew(false);
                showWaterMarkNew(true);
            }
        }
    }
}
