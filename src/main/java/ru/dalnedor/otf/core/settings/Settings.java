/*
 * Reads the project id from default shared preferences and uses the app's package name when none
 * is stored.
 */
package ru.dalnedor.otf.core.settings;

import android.content.Context;
import android.preference.PreferenceManager;

public class Settings {
    public static final String PROJECT_ID = "project_id";

    public static String getProjectID(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(PROJECT_ID, context.getPackageName());
    }
}
