/*
 * Static helpers: one returns the display height from system resources, and the others read and
 * write int values in the app's default shared preferences. Writes use apply, which updates the
 * in-memory values at once and saves to disk in the background, so a read straight after a write
 * sees the new value.
 */
package sparkle.celebrityapps.selfiewithdonaldtrump.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

public class ShareUtils {

    /**
     * The display's height in pixels.
     */
    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static int getIntPref(Context context, String key, int defaultValue) {
        return preferences(context).getInt(key, defaultValue);
    }

    public static void setIntPref(Context context, String key, int value) {
        preferences(context).edit().putInt(key, value).apply();
    }

    private static SharedPreferences preferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
