// Stand-in for the meeting module's image loading (not available): shows a local picture in an
// image view, scaled down to about the given size; until the file is there the placeholder shows
// and the callback gets an empty path.
package us.zoom.proguard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.File;

public class PreviewImageLoader {
    public interface Callback {
        void onLoaded(ImageView view, String path);
    }

    public static void load(Context context, ImageView view, String path, int sizePx, int placeholderRes, Callback callback) {
        Bitmap bitmap = null;
        if (path != null && new File(path).isFile()) {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, bounds);
            BitmapFactory.Options options = new BitmapFactory.Options();
            int largest = Math.max(bounds.outWidth, bounds.outHeight);
            while (sizePx > 0 && largest / (options.inSampleSize * 2) >= sizePx) options.inSampleSize *= 2;
            bitmap = BitmapFactory.decodeFile(path, options);
        }
        if (bitmap == null) {
            view.setImageResource(placeholderRes);
            if (callback != null) callback.onLoaded(view, "");
            return;
        }
        view.setImageBitmap(bitmap);
        if (callback != null) callback.onLoaded(view, path);
    }
}
