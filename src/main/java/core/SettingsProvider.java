/*
 * Caches one AppSettings per application context and rebuilds it only when a different application
 * context arrives.
 */
package core;

import android.content.Context;

import com.zenvira.whitenoise.library.AppSettings;

public class SettingsProvider {

    private static Context app;
    private static AppSettings settings;

    public static AppSettings getSettings(Context context) {
        // Compares by identity.
        if (app != context.getApplicationContext()) {
            app = context.getApplicationContext();
            settings = new AppSettings(app);
        }
        return settings;
    }
}
