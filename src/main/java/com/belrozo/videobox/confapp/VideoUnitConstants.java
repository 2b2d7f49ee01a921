/*
 * Holds screen and name-tag sizing values shared by video units; the pixel values are computed
 * once, when the class is first loaded, from the application instance through ClickUtils.
 */
package com.belrozo.videobox.confapp;

import com.belrozo.videobox.VideoBoxApplication;

import us.zoom.proguard.ClickUtils;

public class VideoUnitConstants {
    public final static int SCREEN_AREA = ClickUtils.getScreenArea(VideoBoxApplication.getNonNullInstance());

    public final static int NAME_TAG_MARGIN_PX = ClickUtils.dip2px(VideoBoxApplication.getNonNullInstance(), 4.0F);
    /**
     * Text sizes come in two tiers, each with a major size one above its minor: 14 over 13, and 9
     * over 8.
     */
    public final static int NAME_TAG_MINOR_TEXT_SIZE_1_SP = 13;
    public final static int NAME_TAG_MAJOR_TEXT_SIZE_1_SP = 14;
    public final static int NAME_TAG_MINOR_TEXT_SIZE_2_SP = 8;
    public final static int NAME_TAG_MAJOR_TEXT_SIZE_2_SP = 9;
    public final static int NAME_TAG_TEXT_SIZE_CHANGE_FACTOR = 3;
    /**
     * Tier 1 padding is twice tier 2 before conversion, 8 versus 4 passed to dip2px.
     */
    public final static int NAME_TAG_CONTAINER_PADDING_1_PX = ClickUtils.dip2px(VideoBoxApplication.getNonNullInstance(), 8.0F);
    public final static int NAME_TAG_CONTAINER_PADDING_2_PX = ClickUtils.dip2px(VideoBoxApplication.getNonNullInstance(), 4.0F);
    public final static int NAME_TAG_BOTTOM_MARGIN_INCLUDING_LABEL = ClickUtils.dip2px(VideoBoxApplication.getNonNullInstance(), 20.0F);

}
