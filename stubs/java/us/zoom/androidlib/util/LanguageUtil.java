// Stand-in for the Zoom SDK's LanguageUtil (the vendor library is not served): sets and reads the locale
// of the app's resources.
package us.zoom.androidlib.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class LanguageUtil {
    /**
     * Applies the locale to the resources of the context's application, so strings loaded afterwards
     * come in that language.
     */
    public static void setAppLocale(Context context, Locale locale) {
        if (context == null || locale == null) {
            return;
        }
        Resources res = context.getApplicationContext().getResources();
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(locale);
        res.updateConfiguration(config, res.getDisplayMetrics());
        Locale.setDefault(locale);
    }

    /**
     * The first locale of the application's resources.
     */
    public static Locale getAppLocale(Context context) {
        if (context == null) {
            return Locale.getDefault();
        }
        Configuration config = context.getApplicationContext().getResources().getConfiguration();
        if (config.getLocales().isEmpty()) {
            return Locale.getDefault();
        }
        return config.getLocales().get(0);
    }
}
