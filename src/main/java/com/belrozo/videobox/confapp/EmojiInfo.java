/*
 * Holds one emoji's code, drawable and count. The drawable constructor leaves code null, and the
 * proto constructor copies unicode and count, leaving drawable null.
 */
package com.belrozo.videobox.confapp;

import android.graphics.drawable.Drawable;

import us.zoom.proguard.ZmStringBuilderUtil;

public class EmojiInfo {
  public String code;
  public Drawable drawable;
  public int count;

  public EmojiInfo(Drawable drawable, int count) {
    this.drawable = drawable;
    this.count = count;
  }

  public EmojiInfo(ConfAppProtos.EmojiInfo emojiInfo) {
    code = emojiInfo.getUnicode();
    count = emojiInfo.getCount();
  }

  @Override
  public String toString() {
    return ZmStringBuilderUtil.create("code=").append(code).append(", count=").append(count).toString();
  }
}
