/*
 * Defines the layer slots and picture operations a render unit uses to stack bitmaps over one
 * rendered video. Subclasses supply a session manager of type T and implement adding, moving and
 * removing a picture, each addressed by a render-info handle and one of the layer index constants.
 */
package com.belrozo.videobox.confapp;

import android.graphics.Bitmap;

import us.zoom.proguard.RenderUnit;

public abstract class ZmBaseRenderUnitOld<T> implements RenderUnit {

    // Common picture index
    protected static final int PIC_AVATAR = 0;
    /**
     * Indices run from 0 to 18 with no repeats, so each picture kind has its own layer slot.
     */
    protected static final int PIC_USERNAME = 1;
    protected static final int PIC_BORDER = 2;
    protected static final int PIC_AUDIO_OFF = 3;
    protected static final int PIC_WATER_MARK = 4;
    protected static final int PIC_NETWORK_STATUS = 5;
    protected static final int PIC_BORDER_LEFT = 6;
    protected static final int PIC_BORDER_TOP = 7;
    protected static final int PIC_BORDER_RIGHT = 8;
    protected static final int PIC_BORDER_BOTTOM = 9;
    protected static final int PIC_CORNER_BORDER_LEFT_TOP = 10;
    protected static final int PIC_CORNER_BORDER_RIGHT_TOP = 11;
    protected static final int PIC_CORNER_BORDER_LEFT_BOTTOM = 12;
    protected static final int PIC_CORNER_BORDER_RIGHT_BOTTOM = 13;

    // picture for reactions
    protected static final int PIC_MEETING_REACTION = 14;

    protected static final int PIC_AUDIO_CONNECT_STATUS = 15;
    protected static final int PIC_WEBINAR_NAME_TAG = 16;
    protected static final int PIC_WATER_MARK_NEW = 17;
    protected static final int PIC_RENDER_ANIMATION = 18;

    /**
     * Not set or read in this class; subclasses own its handling.
     */
    protected boolean mIsDestroyed;

    /**
     * left, top, width and height place the bitmap at the given layer, with alpha applied; the
     * returned long is the picture handle.
     */
    protected abstract long addPic(T sessionMgr, long renderInfo, int layerIdx, Bitmap bitmap, int alpha, int left, int top, int left_offset, int width, int height);

    protected abstract boolean movePic2(T sessionMgr, long renderInfo, int layerIdx, int left, int top, int width, int height);

    protected abstract boolean removePic(T sessionMgr, long renderInfo, int layerIdx);

    protected abstract T getSessionMgr();
}
