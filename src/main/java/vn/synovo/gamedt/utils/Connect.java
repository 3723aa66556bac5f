package vn.synovo.gamedt.utils;

import vn.synovo.gamedt.MyApp;

public class Connect {
    /**
     * True when any network of the device is connected. Uses the application context, so it can
     * be called from anywhere without a Context.
     */
    public static boolean isOnline() {
        return ContextLocalManager.getInstance().isConnected(MyApp.getAppContext());
    }
}
