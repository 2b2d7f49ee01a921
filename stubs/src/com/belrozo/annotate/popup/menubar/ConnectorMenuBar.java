// Stand-in for the meeting module's annotation menu bars (not available): the contextual bar of a
// selected line or connector: colour, dash style, thickness and its two line heads.
package com.belrozo.annotate.popup.menubar;

import android.content.Context;

public class ConnectorMenuBar extends ScribbleMenuBar {
    protected int mLineType;
    protected int mStartPoint;
    protected int mEndPoint;

    public ConnectorMenuBar(Context context) { super(context); }

    public void setLineType(int lineType) { mLineType = lineType; }
    public void setStartPoint(int type) { mStartPoint = type; }
    public void setEndPoint(int type) { mEndPoint = type; }
}
