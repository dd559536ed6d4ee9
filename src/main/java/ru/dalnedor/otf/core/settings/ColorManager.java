/*
 * Reads the primary colour stored in default shared preferences under PRIMARY_COLOR and falls back
 * to the colorPrimary resource when no colour is stored.
 */
package ru.dalnedor.otf.core.settings;

import android.content.Context;
import android.preference.PreferenceManager;

import androidx.core.content.ContextCompat;

import ru.dalnedor.otf.R;

public class ColorManager {
    public static final String PRIMARY_COLOR = "primary_color";

    public static int getPrimaryColor(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt(PRIMARY_COLOR, ContextCompat.getColor(context, R.color.colorPrimary));
    }
}
