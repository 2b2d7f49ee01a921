/*
 * Keeps per-page bitmap snapshots keyed by page id and writes them all to the album in one pass.
 * putSnapShot counts each call, and saveToAlbum saves only when that count equals the number of
 * stored pages. Every save attempt ends with release, which recycles all bitmaps and stops the
 * global save. All three methods synchronize on the instance, so release can run inside
 * saveToAlbum while the lock is held.
 */
package com.belrozo.annotate.data;

import android.graphics.Bitmap;
import android.util.LongSparseArray;

import com.belrozo.annotate.AnnoUtil;
import com.belrozo.annotate.ZmAnnotateGlobalInst;
import com.belrozo.annotate.ZmAnnotationInstance;

import us.zoom.core.helper.ZMLog;
import us.zoom.proguard.ZmLogUtils;

public class AnnoSnapDataInfo implements ZmAnnotationInstance.IAnnoModule {
    private static final String TAG = "AnnoSnapDataInfo";

    private final LongSparseArray<Bitmap> mBitmaps = new LongSparseArray<>();

    private int mSnapShotCount = 0;

    public synchronized void putSnapShot(long pageId, Bitmap bmp) {
        // Replacing a page recycles its previous bitmap, but the counter still rises. Putting page
        // 5 twice gives count 2 with size 1, so the next save is rejected.
        Bitmap b = mBitmaps.get(pageId);
        if (b != null && !b.isRecycled()) {
            b.recycle();
        }
        ZMLog.d(TAG, "putSnapShot pageId=%d", pageId);
        mBitmaps.put(pageId, bmp);
        mSnapShotCount++;
    }

    @Override
    public synchronized void release() {
        ZMLog.d(TAG, "release");
        ZmAnnotateGlobalInst.getInstance().stopSavePageSnapShotsToAlbum();
        mSnapShotCount = 0;
        int size = mBitmaps.size();
        for (int i = 0; i < size; i++) {
            Bitmap b = mBitmaps.valueAt(i);
            if (b != null && !b.isRecycled()) {
                b.recycle();
            }
        }
        mBitmaps.clear();
    }

    public synchronized boolean saveToAlbum() {
        int size = mBitmaps.size();
        ZMLog.d(TAG, "saveToAlbum mSnapShotCount=%d size=%d", mSnapShotCount, size);
        // On a mismatch, all snapshots are dropped and failure is reported without saving
        // anything.
        if (mSnapShotCount != size) {
            release();
            return false;
        }
        boolean ret = false;
        try {
            for (int i = 0; i < size; i++) {
                long pageId = mBitmaps.keyAt(i);
                Bitmap b = mBitmaps.get(pageId);
                // An interrupt stops the loop early. Pages saved so far still count toward the
                // result, and the finally block still releases everything.
                if (Thread.currentThread().isInterrupted()) {
                    break;
                }
                if (b != null) {
                    // The result is true if any single page saved, even when others failed.
                    if (AnnoUtil.saveImageToAlbum(pageId, b) || ret) {
                        // a file may save fail,
                        // but if one of them save ok, then result ok
                        ret = true;
                    }
                }
            }
        } catch (Exception e) {
            ZmLogUtils.a(e);
        } finally {
            release();
        }
        return ret;
    }

}
