/*
 * Collects the device model, OS name and release, screen size, default locale and the app's
 * versionName into a JSON object. It returns that object's text URL-encoded as UTF-8, ready to go
 * into a query parameter.
 */
package ly.count.android.api;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/*
 * The device metrics that beginSession sends, as URL-encoded JSON.
 */
class DeviceInfo {

    static String getMetrics(Context context) {
        DisplayMetrics display = context.getResources().getDisplayMetrics();
        Map<String, Object> metrics = new LinkedHashMap<String, Object>();
        metrics.put("device", Build.MODEL);
        metrics.put("os", "Android");
        metrics.put("os_version", Build.VERSION.RELEASE);
        // Width by height in pixels of the display metrics, e.g. 1080x1920.
        metrics.put("resolution", display.widthPixels + "x" + display.heightPixels);
        metrics.put("locale", Locale.getDefault().toString());
        metrics.put("app_version", getAppVersion(context));
        try {
            return URLEncoder.encode(new JSONObject(metrics).toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always available, so this branch is not expected to run; the checked
            // exception is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    private static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package gives a null version instead of failing the whole metrics string.
            return null;
        }
    }
}
