/*
 * Static helpers for the app's look. One renders the launcher icon into an ARGB_8888 bitmap at its
 * intrinsic size, one colours the status bar, and one counts a colour as dark when its relative
 * luminance is below one half.
 */
package ru.dalnedor.otf.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.WindowManager;

import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.DrawableKt;

public class Utils {
    public static Bitmap getAppIconBitmap(Context context) {
        Drawable icon = context.getApplicationInfo().loadIcon(context.getPackageManager());
        return DrawableKt.toBitmap(icon, icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
    }

    public static void setColorStatusBar(Activity activity, int color) {
        // Without this flag the window does not draw the status bar background, so the colour set
        // below would not show.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(color);
    }

    public static boolean isColorDark(int color) {
        // White has luminance 1 and counts as light; black has 0 and counts as dark.
        return ColorUtils.calculateLuminance(color) < 0.5;
    }
}
