// Stand-in for the meeting module's annotation state (not available): the text style a menu bar
// shows and edits, one live value per attribute.
package com.belrozo.annotate;

import androidx.lifecycle.MutableLiveData;

public class NoteConfigSaver {
    public final MutableLiveData<Boolean> mNoteBoldLiveData = new MutableLiveData<>(false);
    public final MutableLiveData<Boolean> mNoteItalicLiveData = new MutableLiveData<>(false);
    public final MutableLiveData<Boolean> mNoteUnderLineLiveData = new MutableLiveData<>(false);
    public final MutableLiveData<Boolean> mStrikeThroughLiveData = new MutableLiveData<>(false);
    public final MutableLiveData<Boolean> mLinkLiveData = new MutableLiveData<>(false);
    public final MutableLiveData<Integer> mTextColorLiveData = new MutableLiveData<>();
    public final MutableLiveData<Integer> mBgColorLiveData = new MutableLiveData<>();
    public final MutableLiveData<Integer> mTextSizeLiveData = new MutableLiveData<>();
    public final MutableLiveData<Integer> mBulletedListLiveData = new MutableLiveData<>(0);
    public final MutableLiveData<Integer> mTextAlignLiveData = new MutableLiveData<>(0);
    public final MutableLiveData<Integer> mTextVerticalAlignLiveData = new MutableLiveData<>(1);
}
