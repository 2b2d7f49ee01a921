/*
 * Binds a text-formatting toolbar (bold, italic, underline, strikethrough, alignment, highlight,
 * link, lists, erase, text color) to LiveData held in a shared NoteConfigSaver. A click toggles or
 * writes a LiveData value, and the observers that initObserver registers react by updating the
 * icon and forwarding the style to AnnoUIControllerMgr. initMenuBarData, reached through
 * notifyRichEditSelectChange, loads a CDCTextSelStyles snapshot into those LiveData values.
 * Because the observers use observeForever, every initObserver call needs a matching
 * removeAllObserver call. Subclasses choose which LiveData holds the text color and what the
 * default color is.
 */
package com.belrozo.annotate.popup.menubar;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.belrozo.annotate.AnnoUIControllerMgr;
import com.belrozo.annotate.AnnoUtil;
import com.belrozo.annotate.NoteConfigSaver;
import com.belrozo.annotate.ZmAnnotationMgr;
import com.belrozo.annotate.popup.icon.ShapeIconView;
import com.belrozo.annotate.popup.menupopup.AlignPopup;
import com.belrozo.annotate.popup.menupopup.ColorShadowAdapter;
import com.belrozo.annotate.popup.menupopup.MenuListPopup;
import com.belrozo.annotate.protos.AnnotationProtos;

import java.util.ArrayList;

import us.zoom.videomeetings.R;

public abstract class CommonTextMenuBar extends CommonSimpleMenuBar {

  public static int TEXT_SIZE_DEFAULT = 16;
  /**
   * Shared style state: clicks and selection snapshots write into its LiveData fields, and the
   * observers below read them back.
   */
  protected final NoteConfigSaver configSaver;

  @Nullable
  private ShapeIconView mIvBold;

  @Nullable
  private ShapeIconView mIvItalic;

  @Nullable
  private ShapeIconView mIvUnderLine;

  @Nullable
  private ShapeIconView mIvAlign;

  @Nullable
  private ShapeIconView mIvStrikeOut;

  @Nullable
  private ShapeIconView mIvTextHightlight;

  @Nullable
  private ShapeIconView mIvLink;

  @Nullable
  private ShapeIconView mIvBulletedList;

  @Nullable
  private ShapeIconView mIvNumberedList;

  @Nullable
  private ShapeIconView mIvErase;

  @Nullable
  private AlignPopup mAlignPopup;
  @Nullable
  private MenuListPopup mHighlightPopup;
  /**
   * Last chosen highlight color, used to preselect it when the highlight popup reopens;
   * Color.BLACK means no highlight (see setIvTextHighLight).
   */
  @Nullable
  private Integer mHighlightSelectColor = Color.BLACK;

  /**
   * True only while initObserver registers observers. observeForever immediately delivers any
   * value already set, and the observers return early during that window so registering does not
   * push stored styles back to the controller.
   */
  boolean mIsInitAttribute;

  // layout which clickable for ivColor
  @Nullable
  private LinearLayout colorLayout;
  // layout which clickable for ivHighlight
  @Nullable
  private LinearLayout highLightLayout;

  /**
   * Observers are kept in fields so removeAllObserver can detach the same instances, and a later
   * initObserver reuses them instead of creating new ones.
   */
  @Nullable
  private Observer<Boolean> mBoldObserver;
  @Nullable
  private Observer<Boolean> mItalicObserver;

  @Nullable
  private Observer<Boolean> mUnderLineObserver;

  @Nullable
  private Observer<Boolean> mStrikeOutObserver;

  @Nullable
  private Observer<Integer> mAlignObserver;

  @Nullable
  private Observer<Integer> mVerticalAlignObserver;

  @Nullable
  private Observer<Integer> mColorObserver;

  /**
   * Observer for the list-type LiveData: 0 means no list, 1 bulleted, any other value numbered.
   */
  @Nullable
  private Observer<Integer> mBulletedList;

  public CommonTextMenuBar(@NonNull Context context, NoteConfigSaver configSaver) {
    super(context);
    this.configSaver = configSaver;
    init(context);
  }

  /**
   * Each lookup may return null when the inflated layout lacks that id, so every listener is
   * attached only if its view exists. All of them route clicks to onClick.
   */
  private void init(Context context) {
    View contentView = getContentView();
    mIvBold = contentView.findViewById(R.id.ivBold);
    mIvItalic = contentView.findViewById(R.id.ivItalic);
    mIvUnderLine = contentView.findViewById(R.id.ivUnderLine);
    mIvAlign = contentView.findViewById(R.id.ivAlign);
    mIvStrikeOut = contentView.findViewById(R.id.ivmIvStrikeThrough);
    mIvTextHightlight = contentView.findViewById(R.id.ivTextHightlight);
    mIvLink = contentView.findViewById(R.id.ivLink);
    mIvBulletedList = contentView.findViewById(R.id.ivBulletedList);
    mIvNumberedList = contentView.findViewById(R.id.ivNumberedList);
    mIvErase = contentView.findViewById(R.id.ivErase);
    colorLayout = contentView.findViewById(R.id.ivColorLayout);
    highLightLayout = contentView.findViewById(R.id.ivHighLightLayout);

    if (mIvBold != null) {
      mIvBold.setOnClickListener(this);
    }
    if (mIvItalic != null) {
      mIvItalic.setOnClickListener(this);
    }
    if (mIvUnderLine != null) {
      mIvUnderLine.setOnClickListener(this);
    }
    if (mIvAlign != null) {
      mIvAlign.setOnClickListener(this);
    }
    if (mIvStrikeOut != null) {
      mIvStrikeOut.setOnClickListener(this);
    }
    if (mIvTextHightlight != null) {
      mIvTextHightlight.setOnClickListener(this);
    }
    if (mIvLink != null) {
      mIvLink.setOnClickListener(this);
    }
    if (mIvBulletedList != null) {
      mIvBulletedList.setOnClickListener(this);
    }
    if (mIvNumberedList != null) {
      mIvNumberedList.setOnClickListener(this);
    }
    if (mIvErase != null) {
      mIvErase.setOnClickListener(this);
    }
    if (colorLayout != null) {
      colorLayout.setOnClickListener(this);
    }
    if (highLightLayout != null) {
      highLightLayout.setOnClickListener(this);
    }
  }

  /**
   * Reached from the bold observer. The controller is updated only when the bold icon exists.
   */
  private void setBold(boolean isBold) {
    if (mIvBold != null) {
      mIvBold.setSelected(isBold);
      AnnoUIControllerMgr annoUIControllerMgr = getAnnoUIControllerMgr();
      if (annoUIControllerMgr != null) {
        annoUIControllerMgr.setTextBold(isBold);
      }
    }
  }

  /**
   * Keeps the two list icons mutually exclusive: 0 clears both, 1 selects bulleted, anything else
   * selects numbered. For example, 2 selects numbered and deselects bulleted. The controller is
   * told the type even when the icons are missing.
   */
  private void setBulletedList(Integer bulletedListType) {
    if (mIvBulletedList != null && mIvNumberedList != null) {
      if (bulletedListType == 0) {
        mIvBulletedList.setSelected(false);
        mIvNumberedList.setSelected(false);
      } else if (bulletedListType == 1) {
        mIvBulletedList.setSelected(true);
        mIvNumberedList.setSelected(false);
      } else {
        mIvBulletedList.setSelected(false);
        mIvNumberedList.setSelected(true);
      }
    }
    AnnoUIControllerMgr annoUIControllerMgr = getAnnoUIControllerMgr();
    if (annoUIControllerMgr != null) {
      annoUIControllerMgr.setTextBulledList(bulletedListType);
    }
  }


  /**
   * getToolbarResIdByAligh returns -1 for an align value it has no icon for. In that case the icon
   * and popup are left as they are, but the controller still receives the value.
   */
  private void setHorizontalAlign(int align) {
    AnnoUIControllerMgr annoUIControllerMgr = getAnnoUIControllerMgr();
    int toolbarResIdByAligh = AlignPopup.getToolbarResIdByAligh(align);
    if (toolbarResIdByAligh != -1) {
      if (mIvAlign != null) {
        mIvAlign.setBaseDrawableWithResId(toolbarResIdByAligh);
      }
      if (mAlignPopup != null) {
        mAlignPopup.setCurrentHorAlign(align);
      }
    }
    if (annoUIControllerMgr != null) {
      annoUIControllerMgr.setTextAlignmentHorizontal(align);
    }

  }


  private void setItalic(boolean isItalic) {
    if (mIvItalic != null) {
      mIvItalic.setSelected(isItalic);
      AnnoUIControllerMgr annoUIControllerMgr = getAnnoUIControllerMgr();
      if (annoUIControllerMgr != null) {
        annoUIControllerMgr.setTextItalic(isItalic);
      }
    }
  }

  /**
   * Color.BLACK stands for no highlight and shows the plain shadow drawable. Any other color is
   * painted onto the icon via the popup. Either way it becomes the next preselected color.
   */
  private void setIvTextHighLight(int color) {
    if (color == Color.BLACK) {
      if (highLightLayout != null && mIvTextHightlight != null) {
        mIvTextHightlight.setShowDrawable(
            R.drawable.zm_ic_whiteboard_menu_text_highlight_shadow);
      }
    } else {
      if (mHighlightPopup != null) {
        setShowColor(mHighlightPopup, mIvTextHightlight, color);
      }
    }
    mHighlightSelectColor = color;
  }

  private void setStrikeOut(boolean isStrikeOut) {
    if (mIvStrikeOut != null) {
      mIvStrikeOut.setSelected(isStrikeOut);
      AnnoUIControllerMgr annoUIControllerMgr = getAnnoUIControllerMgr();
      if (annoUIControllerMgr != null) {
        annoUIControllerMgr.setTextStrikeout(isStrikeOut);
      }
    }
  }

  /**
   * The icon's selected state is updated before the ZmAnnotationMgr instance check, so the icon
   * changes even when that manager is absent and the controller call is skipped.
   */
  private void setUnderline(boolean isUnderLine) {
    if (mIvUnderLine != null) {
      mIvUnderLine.setSelected(isUnderLine);
      if (ZmAnnotationMgr.getInstance() == null) {
        return;
      }
      AnnoUIControllerMgr annoUIControllerMgr = getAnnoUIControllerMgr();
      if (annoUIControllerMgr != null) {
        annoUIControllerMgr.setTextUnderline(isUnderLine);
      }
    }
  }

  /**
   * Unlike the horizontal case, there is no icon swap: only the controller and the popup's
   * vertical selection are updated.
   */
  private void setVerticalAlign(int align) {
    AnnoUIControllerMgr annoUIControllerMgr = getAnnoUIControllerMgr();
    if (annoUIControllerMgr != null) {
      annoUIControllerMgr.setTextAlignmentVertical(align);
    }
    if (mAlignPopup != null) {
      mAlignPopup.setCurrentVerAlign(align);
    }
  }

  /**
   * The popup is created once, and its listener is replaced on every show. A choice is written to
   * the horizontal or vertical align LiveData, whose observer then calls setHorizontalAlign or
   * setVerticalAlign. Before showing, the popup is synced to the stored alignments.
   */
  private void showAlignPopup(Context context, View v) {
    if (mAlignPopup == null) {
      mAlignPopup = new AlignPopup(context);
    }
    mAlignPopup.setListener((align, type) -> {
      if (AlignPopup.isHorizontal(type)) {
        configSaver.mTextAlignLiveData.setValue(align);
      } else if (AlignPopup.isVertical(type)) {
        configSaver.mTextVerticalAlignLiveData.setValue(align);
      }
      // The popup closes after a choice only in CDC rich-text mode; otherwise it stays open for
      // further picks.
      if (AnnoUtil.isCDCRichText) {
        mAlignPopup.dismiss();
      }
    });

    if (configSaver.mTextAlignLiveData.getValue() != null) {
      mAlignPopup.setCurrentHorAlign(configSaver.mTextAlignLiveData.getValue());
    }
    if (configSaver.mTextVerticalAlignLiveData.getValue() != null) {
      mAlignPopup.setCurrentVerAlign(configSaver.mTextVerticalAlignLiveData.getValue());
    }
    mAlignPopup.showMenubarPopup(v, showLocX, showLocY);
  }

  @Override
  protected int getColorBgDrawable() {
    return R.drawable.zm_ic_whiteboard_menu_text_color_line;
  }

  protected abstract MutableLiveData<Integer> getColorLiveData();

  /**
   * Returns the subclass's color LiveData value, or getDefaultColor() when that value is still
   * null.
   */
  @Override
  protected int getColorPopupShowColor() {
    if (getColorLiveData().getValue() != null) {
      return getColorLiveData().getValue();
    }
    return getDefaultColor();
  }

  protected abstract int getDefaultColor();

  /**
   * Each setValue notifies any registered observer, which re-applies the style to its icon and to
   * the controller. Highlight is the exception: it is applied directly through setIvTextHighLight,
   * since no highlight observer exists.
   */
  public void initMenuBarData(AnnotationProtos.CDCTextSelStyles attr) {
    configSaver.mNoteBoldLiveData.setValue(attr.getIsBold());
    configSaver.mNoteItalicLiveData.setValue(attr.getIsItalic());
    configSaver.mStrikeThroughLiveData.setValue(attr.getIsStrikethrough());
    configSaver.mNoteUnderLineLiveData.setValue(attr.getIsUnderline());
    configSaver.mTextColorLiveData.setValue(attr.getTextColor());
    configSaver.mBgColorLiveData.setValue(attr.getTextBkColor());
    configSaver.mTextSizeLiveData.setValue(attr.getFontSize());
    configSaver.mBulletedListLiveData.setValue(attr.getBulletedListType());
    configSaver.mTextAlignLiveData.setValue(attr.getAlignType());
    configSaver.mTextVerticalAlignLiveData.setValue(attr.getValignType());
    setIvTextHighLight(attr.getTextBkColor());
  }

  /**
   * Sets the guard flag, attaches each observer (creating it on first use), then clears the flag.
   * Callers must pair this with removeAllObserver, because observeForever is not tied to a
   * lifecycle.
   */
  public void initObserver() {
    mIsInitAttribute = true;
    if (mBoldObserver == null) {
      mBoldObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(Boolean aBoolean) {
          if (mIsInitAttribute) {
            return;
          }
          setBold(aBoolean);
        }
      };
    }
    configSaver.mNoteBoldLiveData.observeForever(mBoldObserver);
    if (mItalicObserver == null) {
      mItalicObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(Boolean aBoolean) {
          if (mIsInitAttribute) {
            return;
          }
          setItalic(aBoolean);
        }
      };
    }
    configSaver.mNoteItalicLiveData.observeForever(mItalicObserver);
    if (mUnderLineObserver == null) {
      mUnderLineObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(Boolean aBoolean) {
          if (mIsInitAttribute) {
            return;
          }
          setUnderline(aBoolean);
        }
      };
    }
    configSaver.mNoteUnderLineLiveData.observeForever(mUnderLineObserver);
    if (mStrikeOutObserver == null) {
      mStrikeOutObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(Boolean aBoolean) {
          if (mIsInitAttribute) {
            return;
          }
          setStrikeOut(aBoolean);
        }
      };
    }
    configSaver.mStrikeThroughLiveData.observeForever(mStrikeOutObserver);

    if (mBulletedList == null) {
      mBulletedList = new Observer<Integer>() {
        @Override
        public void onChanged(Integer bulletedListType) {
          if (mIsInitAttribute) {
            return;
          }
          setBulletedList(bulletedListType);
        }
      };
    }
    configSaver.mBulletedListLiveData.observeForever(mBulletedList);
    if (mAlignObserver == null) {
      mAlignObserver = new Observer<Integer>() {
        @Override
        public void onChanged(Integer align) {
          if (mIsInitAttribute) {
            return;
          }
          setHorizontalAlign(align);
        }
      };
    }
    configSaver.mTextAlignLiveData.observeForever(mAlignObserver);

    if (mVerticalAlignObserver == null) {
      mVerticalAlignObserver = new Observer<Integer>() {
        @Override
        public void onChanged(Integer align) {
          if (mIsInitAttribute) {
            return;
          }
          setVerticalAlign(align);
        }
      };
    }
    configSaver.mTextVerticalAlignLiveData.observeForever(mVerticalAlignObserver);

    if (mColorObserver == null) {
      mColorObserver = new Observer<Integer>() {
        @Override
        public void onChanged(Integer aInt) {
          // Calls the superclass version so the icon is painted. This class's setShowColor
          // override only writes back into this same LiveData.
          CommonTextMenuBar.super.setShowColor(aInt);
        }
      };
    }
    getColorLiveData().observeForever(mColorObserver);
    mIsInitAttribute = false;
  }

  /**
   * Fetches the current selection's styles from the controller and, when present, loads them into
   * the menu through initMenuBarData.
   */
  public void notifyRichEditSelectChange() {
    AnnoUIControllerMgr annoUIControllerMgr = getAnnoUIControllerMgr();
    if (annoUIControllerMgr != null) {
      AnnotationProtos.CDCTextSelStyles mircoData = annoUIControllerMgr.getObjectAttributeForMenu(0);
      if (mircoData != null) {
        initMenuBarData(mircoData);
      }
    }

  }

  /**
   * A null view or context ends handling before the superclass sees the click. Otherwise
   * super.onClick runs first for the views the base class handles.
   */
  @Override
  public void onClick(View v) {
    if (v == null) {
      return;
    }
    Context context = v.getContext();
    if (context == null) {
      return;
    }
    super.onClick(v);
    if (v == mIvAlign) {
      showAlignPopup(context, mIvAlign);
    } else if (v == mIvBold) {
      // A Boolean style that was never set (null) makes the click do nothing. Otherwise the value
      // is flipped, and its observer applies the change.
      if (configSaver.mNoteBoldLiveData.getValue() == null) {
        return;
      }
      configSaver.mNoteBoldLiveData.setValue(!configSaver.mNoteBoldLiveData.getValue());
    } else if (v == mIvItalic) {
      if (configSaver.mNoteItalicLiveData.getValue() == null) {
        return;
      }
      configSaver.mNoteItalicLiveData.setValue(!configSaver.mNoteItalicLiveData.getValue());
    } else if (v == mIvUnderLine) {
      if (configSaver.mNoteUnderLineLiveData.getValue() == null) {
        return;
      }
      configSaver.mNoteUnderLineLiveData.setValue(!configSaver.mNoteUnderLineLiveData.getValue());
    } else if (v == mIvStrikeOut) {
      if (configSaver.mStrikeThroughLiveData.getValue() == null) {
        return;
      }
      configSaver.mStrikeThroughLiveData.setValue(!configSaver.mStrikeThroughLiveData.getValue());
    } else if (v == mIvLink) {
      if (configSaver.mLinkLiveData.getValue() == null) {
        return;
      }
      configSaver.mLinkLiveData.setValue(!configSaver.mLinkLiveData.getValue());
    } else if (v == highLightLayout) {
      showHighlightColorPopup(context, highLightLayout, mHighlightSelectColor);
    } else if (v == colorLayout) {
      if (mIvColor != null) {
        showColorPopup(context, mIvColor, getColorPopupShowColor());
      }
    } else if (v == mIvBulletedList) {
      // Clicking bulleted toggles between 1 and 0. From null, 0 or 2 it becomes 1, and from 1 it
      // becomes 0. For example, a numbered list (2) switches straight to bulleted.
      Integer bulletedListType = configSaver.mBulletedListLiveData.getValue();
      if (bulletedListType != null
          && bulletedListType == 1) {
        configSaver.mBulletedListLiveData.setValue(0);
      } else {
        configSaver.mBulletedListLiveData.setValue(1);
      }
    } else if (v == mIvNumberedList) {
      // Clicking numbered toggles between 2 and 0. From null, 0 or 1 it becomes 2, and from 2 it
      // becomes 0.
      Integer bulletedListType = configSaver.mBulletedListLiveData.getValue();
      if (bulletedListType == null) {
        configSaver.mBulletedListLiveData.setValue(2);
      } else if (bulletedListType != 2) {
        configSaver.mBulletedListLiveData.setValue(2);
      } else {
        configSaver.mBulletedListLiveData.setValue(0);
      }
    } else if (v == mIvErase) {
      onEraseSelected();
    }
  }

  /**
   * Writing the LiveData lets the color observer repaint the icon. The controller is told
   * directly, and the color popup is closed.
   */
  @Override
  protected void onColorPopupSelected(int showColor) {
    getColorLiveData().setValue(showColor);
    AnnoUIControllerMgr annoUIControllerMgr = getAnnoUIControllerMgr();
    if (annoUIControllerMgr != null) {
      annoUIControllerMgr.setTextColor(showColor);
    }
    if (mColorPopup != null) {
      mColorPopup.dismiss();
    }
  }

  /**
   * Resets the visible toolbar state: icons are deselected, and the color is reset through
   * setShowColor and therefore through the color LiveData. The highlight and align icons return to
   * their start drawables and the align popup to horizontal 0 and vertical 1. Finally the
   * controller is asked to erase text formatting.
   */
  protected void onEraseSelected() {
    if (mIvBold != null) {
      mIvBold.setSelected(false);
    }
    if (mIvItalic != null) {
      mIvItalic.setSelected(false);
    }
    if (mIvUnderLine != null) {
      mIvUnderLine.setSelected(false);
    }
    if (mIvStrikeOut != null) {
      mIvStrikeOut.setSelected(false);
    }
    if (mIvLink != null) {
      mIvLink.setSelected(false);
    }
    if (mIvBulletedList != null) {
      mIvBulletedList.setSelected(false);
    }
    if (mIvNumberedList != null) {
      mIvNumberedList.setSelected(false);
    }
    if (mIvAlign != null) {
      mIvAlign.setSelected(false);
    }
    if (mIvColor != null) {
        setShowColor(-14341584);
    }
    if (mIvTextHightlight != null) {
      mIvTextHightlight
          .setShowDrawable(R.drawable.zm_ic_whiteboard_menu_text_highlight_shadow);
    }
    // Besides repainting, this sets the remembered highlight color back to BLACK, meaning no
    // highlight. It runs only once the highlight popup has been created.
    if (mHighlightPopup != null) {
      setIvTextHighLight(Color.BLACK);
    }
    if (mIvAlign != null) {
      mIvAlign.setBaseDrawableWithResId(AlignPopup.ALIGN_START_RESOURCE_ID);
    }
    if (mAlignPopup != null) {
      mAlignPopup.setCurrentHorAlign(0);
      mAlignPopup.setCurrentVerAlign(1);
    }
    AnnoUIControllerMgr annoUIControllerMgr = getAnnoUIControllerMgr();
    if (annoUIControllerMgr != null) {
      annoUIControllerMgr.setTextEraser();
    }
  }

  /**
   * Detaches every observer that initObserver may have attached. Each is checked for null, so
   * calling this before initObserver does nothing.
   */
  public void removeAllObserver() {
    if (mBoldObserver != null) {
      configSaver.mNoteBoldLiveData.removeObserver(mBoldObserver);
    }
    if (mItalicObserver != null) {
      configSaver.mNoteItalicLiveData.removeObserver(mItalicObserver);
    }
    if (mUnderLineObserver != null) {
      configSaver.mNoteUnderLineLiveData.removeObserver(mUnderLineObserver);
    }
    if (mAlignObserver != null) {
      configSaver.mTextAlignLiveData.removeObserver(mAlignObserver);
    }
    if (mVerticalAlignObserver != null) {
      configSaver.mTextVerticalAlignLiveData.removeObserver(mVerticalAlignObserver);
    }
    if (mColorObserver != null) {
      getColorLiveData().removeObserver(mColorObserver);
    }
    if (mStrikeOutObserver != null) {
      configSaver.mStrikeThroughLiveData.removeObserver(mStrikeOutObserver);
    }
    if (mBulletedList != null) {
      configSaver.mBulletedListLiveData.removeObserver(mBulletedList);
    }
  }

  /**
   * Routes the color through the LiveData instead of painting directly. The color observer then
   * paints the icon via the superclass.
   */
  @Override
  public void setShowColor(int menuColor) {
    getColorLiveData().setValue(menuColor);
  }

  /**
   * The popup, its shadow color list and its listener are set up only on first use. Later calls
   * just refresh the preselected color and show it again.
   */
  protected void showHighlightColorPopup(Context context, View v, int showColor) {
    if (mHighlightPopup == null) {
      mHighlightPopup =
          new MenuListPopup(context, getColorPopupSpanCount(),
              new ColorShadowAdapter(new ArrayList<>(), true, 0)) {
            @Override
            protected boolean isColorItem() {
              return true;
            }
          };
      mHighlightPopup.setData(getShadowColorLists());
      // A pick updates the highlight icon and stored color. In CDC rich-text mode it also sends
      // the background color to the controller and closes the popup; BLACK is sent as 0, meaning
      // no background.
      mHighlightPopup.setListener((highlightColor, type) -> {
        setIvTextHighLight(highlightColor);
        if (AnnoUtil.isCDCRichText) {
          AnnoUIControllerMgr annoUIControllerMgr = getAnnoUIControllerMgr();
          if (annoUIControllerMgr != null) {
            annoUIControllerMgr.setTextBgColor(
                highlightColor == Color.BLACK ? 0 : highlightColor);
          }
          mHighlightPopup.dismiss();
        }
      });
    }
    mHighlightPopup.setSelectedValue(showColor);
    mHighlightPopup.showMenubarPopup(v, showLocX, showLocY);
  }
}
