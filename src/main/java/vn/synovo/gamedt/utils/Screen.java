package vn.synovo.gamedt.utils;

import android.content.Context;

public class Screen {
    /**
     * Width of the screen in pixels.
     */
    public static int widthScreen(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Height of the screen in pixels.
     */
    public static int heightScreen(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
