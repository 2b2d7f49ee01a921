// Stand-in for the meeting engine's Q&A screen (native UI, not available): the concrete screen over
// the module's Q&A base, tracked with the meeting the user is in; it shows its title.
package us.zoom.feature.qa;

import android.os.Bundle;
import android.widget.TextView;

import us.zoom.videomeetings.R;

public class ZmQAActivity extends ZmBaseQAActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) return;
        TextView title = new TextView(this);
        title.setText(R.string.zm_title_qa);
        setContentView(title);
    }
}
