/*
 * Keeps one shared instance for the whole process. It holds session values (token, an app-state
 * flag, game, device and game-type strings), the listeners for server calls, and helpers for a
 * SharedPreferences cache. loadData and executeData each build a fresh transfer object, hand it
 * the listeners registered at that moment, and start it. Listeners must therefore be set after
 * getIntanse(Context), which clears them, and before the call. Only Token and stateApp go through
 * the read-write lock. Cache data lives in the preferences file named by
 * KeyConfig.FILE_CACHE_DATA.
 */
package vn.synovo.gamedt.models;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.synovo.gamedt.interfaces.OnEndDowloadDataListener;
import vn.synovo.gamedt.interfaces.OnLoadDataCompleteListener;
import vn.synovo.gamedt.interfaces.OnStartDowloadDataListener;
import vn.synovo.gamedt.utils.ConverUnit;
import vn.synovo.gamedt.webservice.TaskTransferDataServer;
import vn.synovo.gamedt.webservice.TransferDataServer;

public class DataManager {
    public static final boolean OPEN_APP = true;
    public static final boolean CLOSE_APP = false;

    /**
     * Created on the first getIntanse call and then reused for the life of the process, so every
     * caller shares the fields below.
     */
    private static DataManager data;
    private Context mContext;
    private String IDGamePlay;
    private JSONArray arrayCurrency;
    private JSONArray arrayCategorySub;
    private OnLoadDataCompleteListener loadDataComplete;
    private OnEndDowloadDataListener endDowloadData;
    private OnStartDowloadDataListener startDowloadData;
    /**
     * Starts as an empty string, so getToken returns "" rather than null until setToken is called.
     */
    private String Token = "";
    /**
     * Guards only Token and stateApp; IDGamePlay, TypeGame, IDDevice and the listeners are read
     * and written without it.
     */
    private ReadWriteLock rwlock = new ReentrantReadWriteLock();

    private String TypeGame = "";

    private boolean stateApp;

    private String IDDevice;
    private DataManager() {

    }

    private DataManager(Context mContext) {
        this.mContext = mContext;
    }

    public void setToken(String token) {
        // The write lock waits until no getToken or getStateApp reader holds the read lock.
        // Unlocking in finally releases it on every exit path.
        rwlock.writeLock().lock();
        try {
            this.Token = token;
        }
        finally {
            rwlock.writeLock().unlock();
        }

    }

    public void setIDGamePlay(String idGamePlay) {
        this.IDGamePlay = idGamePlay;
    }

    public String getIDGamePlay() {
        return this.IDGamePlay;
    }

    public String getToken() {
        // Many readers may hold the read lock together; they block only while a setter holds the
        // write lock.
        rwlock.readLock().lock();
        try {
            return Token;
        }
        finally {
            rwlock.readLock().unlock();
        }

    }

    public void setStateApp(boolean stateApp) {
        rwlock.writeLock().lock();
        try {
            this.stateApp = stateApp;
        }
        finally {
            rwlock.writeLock().unlock();
        }

    }

    public boolean getStateApp() {
        rwlock.readLock().lock();
        try {
            return this.stateApp;
        }
        finally {
            rwlock.readLock().unlock();
        }
    }

    public void setTypeGame(String type) {
        this.TypeGame = type;
    }

    public String getTypeGame() {
        return this.TypeGame;
    }


    public void setIDDevice(String IDDevice) {
        this.IDDevice = IDDevice;
    }

    public String getIDDevice() {
        return this.IDDevice;
    }

    /**
     * If this overload creates the instance, mContext stays null. Unlike the Context overload, it
     * keeps any listeners registered earlier.
     */
    public static DataManager getIntanse() {
        if (data == null) {
            data = new DataManager();
        }
        return data;
    }

    // Rebinds the context and clears all listeners left over from a previous caller.
    public static DataManager getIntanse(Context context) {
        if (data == null) {
            data = new DataManager(context);
        }
        // The context is replaced even when the instance already exists, so the most recent
        // caller's context is the one kept.
        data.mContext = context;
        // After these three lines, loadData and executeData pass null listeners until the caller
        // registers its own.
        data.loadDataComplete = null;
        data.endDowloadData = null;
        data.startDowloadData = null;
        return data;
    }

    /**
     * Passes only the completion listener, not the start or end ones, taking whatever is in the
     * field when loadData runs.
     */
    public void loadData(String key, HashMap<String, String> paramst) {
        TaskTransferDataServer loadingData = new TaskTransferDataServer();
        loadingData.setOnLoadDataCompleteListener(loadDataComplete);
        loadingData.setParamst(key, paramst);
        loadingData.start();
    }

    public void setOnLoadDataCompleteListener(
            OnLoadDataCompleteListener loadDataComplete) {
        this.loadDataComplete = loadDataComplete;
    }

    public void setOnStartDowloadDataListener(
            OnStartDowloadDataListener startDowloadData) {
        this.startDowloadData = startDowloadData;
    }

    public void setOnEndDowloadDataListener(
            OnEndDowloadDataListener endDowloadData) {
        this.endDowloadData = endDowloadData;
    }

    /**
     * Unlike loadData, this hands over all three listeners before execute(key, paramst). Each call
     * builds a new TransferDataServer, so calls do not share a transfer object.
     */
    public void executeData(String key, HashMap<String, String> paramst) {
        TransferDataServer transferDataServer = new TransferDataServer();
        transferDataServer.setOnEndDowloadDataListener(endDowloadData);
        transferDataServer.setOnLoadDataCompleteListener(loadDataComplete);
        transferDataServer.setOnStartDowloadDataListener(startDowloadData);
        transferDataServer.execute(key, paramst);
    }

    /****************************************
     * caching Data
     ************************************/
    public synchronized void saveDataToCache(Context context, String key,
                                             String data) {
        // The method is synchronized on the shared instance, so saves from saveListJsonToCache run
        // one at a time, and commit writes before returning.
        SharedPreferences shap = context.getSharedPreferences(
                KeyConfig.FILE_CACHE_DATA, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = shap.edit();
        edit.putString(key, data);
        edit.commit();
    }

    /**
     * Returns at once; the conversion and save run on a new thread. A readDataFromCache straight
     * after may still see the previous value. For example, a list of two objects is stored under
     * key as the text of a two-element JSON array.
     */
    public void saveListJsonToCache(final Context context, final String key,
                                    final List<JSONObject> listData) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONArray arrdata = ConverUnit
                            .converListToJSonArray(listData);
                    saveDataToCache(context, key, arrdata.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).start();


    }

    /**
     * An absent key yields "", so a caller cannot tell a missing entry from one saved as an empty
     * string.
     */
    public String readDataFromCache(Context context, String key) {
        SharedPreferences shap = context.getSharedPreferences(
                KeyConfig.FILE_CACHE_DATA, Context.MODE_PRIVATE);
        return shap.getString(key, "");
    }

    public JSONArray getListCategorySub() {
        return arrayCategorySub;
    }


    public JSONArray getListCurrency() {
        return arrayCurrency;
    }

}
