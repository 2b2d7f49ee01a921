package util;

import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.webkit.JavascriptInterface;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * The JavaScript bridge ("Android") the Cashfree payment page uses to pay by UPI: it lists the UPI
 * apps that handle the page's deep link, opens the one the payer picks, and lets the page turn the
 * back button's cancel prompt on or off. The host activity does the work through UpiCallback.
 */
public class MeasureScope {

    public interface UpiCallback {
        List<ResolveInfo> findUpiApps(String deepLink);

        String getAppLabel(ApplicationInfo application);

        void setCancelOnBack(Boolean enable);

        void openUpiApp(String packageName, String deepLink);
    }

    private final UpiCallback callback;

    public MeasureScope(UpiCallback callback) {
        this.callback = callback;
    }

    /** The UPI apps for a deep link, as [{"appName": ..., "appPackage": ...}]. */
    @JavascriptInterface
    public String getAppList(String deepLink) {
        JSONArray apps = new JSONArray();
        for (ResolveInfo info : callback.findUpiApps(deepLink)) {
            try {
                JSONObject app = new JSONObject();
                app.put("appName", callback.getAppLabel(info.activityInfo.applicationInfo));
                app.put("appPackage", info.activityInfo.packageName);
                apps.put(app);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return apps.toString();
    }

    @JavascriptInterface
    public void openApp(String packageName, String deepLink) {
        callback.openUpiApp(packageName, deepLink);
    }

    @JavascriptInterface
    public void enableCancel() {
        callback.setCancelOnBack(true);
    }

    @JavascriptInterface
    public void disableCancel() {
        callback.setCancelOnBack(false);
    }
}
