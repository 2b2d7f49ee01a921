package app.util;

import android.app.Activity;
import android.content.Intent;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;

/**
 * Shares a store link (course, book, package, video, assessment, review) as plain text through
 * the system chooser.
 */
public class ShareHelper {

    public void share(Activity activity, String url) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, url);
        activity.startActivity(Intent.createChooser(intent,
                ApplicationLevel.getInstance().getLocalizedString(R.string.share, "share")));
    }
}
