package vn.synovo.gamedt.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;

/**Quản lý Context và tài nguyên của máy
 *
 */
public class ContextLocalManager {
    /**
     * saveToDB, readFromDB and deleteFromDB all share this private preferences file.
     */
    static String FILE_SAVE = "DATA-FOREX";
    private Context _currentContext;
    private static ContextLocalManager _instance;

    /**
     * Created on first call; every later call returns the same instance.
     */
    public static ContextLocalManager getInstance() {
        if(_instance == null) {
            _instance = new ContextLocalManager();
        }
        return _instance;
    }

    public ContextLocalManager() {
        Log.v("sampledev1", "Assign context...");
    }

    /**
     * Only isConnectedGPRS uses this context. The constructor does not set it, so isConnectedGPRS
     * returns false until this is called.
     */
    public void setCurrentContext(Context currentContext) {
        this._currentContext = currentContext;
    }

    public Context getCurrentContext() {
        return this._currentContext;
    }

    /**
     * Kiểm tra 3G tồn tại hay không
     *
     * @return true hoặc false
     */
    public boolean isConnectedGPRS() {
        boolean connected = false;

        if (_currentContext != null) {
            ConnectivityManager conMan = (ConnectivityManager) _currentContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Only CONNECTED counts, so a connecting network, or none on a device without mobile
            // support, returns false.
            NetworkInfo mobile = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED) {
                connected = true;
            } else {
                connected = false;
            }
        }

        return connected;
    }

    /**
     * Kiểm tra WIFI tồn tại hay không
     *
     * @param _currentContext
     * @return trả về true hoặc false
     */
    public boolean isConnectedWIFI(Context _currentContext) {
        boolean connected = false;

        if (_currentContext != null) {
            ConnectivityManager conMan = (ConnectivityManager) _currentContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Only CONNECTED counts.
            NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
            if (wifi == NetworkInfo.State.CONNECTED) {
                connected = true;
            } else {
                connected = false;
            }
        }

        return connected;
    }

    /**
     * Kiểm tra Mạng tồn tại hay không
     *
     * @param _currentContext
     * @return
     */
    public boolean isConnected(Context _currentContext) {
        boolean connected = false;

        // True if any network reports CONNECTED; a null context, manager or info array yields
        // false.
        if (_currentContext != null) {
            ConnectivityManager connectivity = (ConnectivityManager) _currentContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                NetworkInfo[] info = connectivity.getAllNetworkInfo();
                if (info != null) {
                    for (int i = 0; i < info.length; i++) {
                        if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                            return true;
                        }
                    }
                }
            }
        }

        return connected;
    }

    /**
     * Save vào database
     *
     * @param _currentContext truyền vào Context hiện hành
     * @param key             Key cần tìm&lưu
     * @param value           Value cần lưu
     */
    public void saveToDB(Context _currentContext, String key, String value) {
        SharedPreferences settings = _currentContext.getSharedPreferences(
                FILE_SAVE, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Load values từ database theo key đã lưu
     *
     * @param _currentContext truyền vào Context hiện hành
     * @param key             key cần tìm
     * @return
     */
    public String readFromDB(Context _currentContext, String key) {
        SharedPreferences settings = _currentContext.getSharedPreferences(
                FILE_SAVE, Context.MODE_PRIVATE);
        // A missing key reads as an empty string.
        return settings.getString(key, "");
    }

    /**
     * Xóa dữ liệu trong database
     *
     * @param _currentContext Context hiện hành
     * @param key             Key đã lưu
     */
    public void deleteFromDB(Context _currentContext, String key) {
        SharedPreferences settings = _currentContext.getSharedPreferences(
                FILE_SAVE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.remove(key);
        editor.commit();
    }

    /**
     * Load giá trị tương ứng với key
     *
     * @param _currentContext truyền vào Context hiện hành
     * @param key             key cần tìm
     * @return
     */
    public String readFromSetting(Context _currentContext, String key) {
        // Reads the default preferences file, not FILE_SAVE, so values written by saveToDB are not
        // seen here.
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(_currentContext);
        return settings.getString(key, "");
    }

    /**
     * Đọc IMEI của máy
     *
     * @param _currentContext Context hiện hành
     * @return imei Chuỗi kiểu String
     */
    public String readIMEI(Context _currentContext) {
        // The device ID is cached in FILE_SAVE under "IMEI" after the first read, so later calls
        // skip TelephonyManager; deleting that key forces a fresh read. Reading it needs the
        // READ_PHONE_STATE permission.
        String imei = readFromDB(_currentContext, "IMEI");
        if (imei.equalsIgnoreCase("")) {
            TelephonyManager tm = (TelephonyManager) _currentContext
                    .getSystemService(Context.TELEPHONY_SERVICE);
            imei = tm.getDeviceId();
            saveToDB(_currentContext, "IMEI", imei);
        }
        return imei;
    }

}
