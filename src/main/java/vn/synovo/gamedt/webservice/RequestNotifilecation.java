/*
 * Polls the server for challenge data on a background thread and passes each result to a Handler.
 * Call setRequestService(true) before start(): the loop tests the flag first and otherwise exits
 * at once. Setting it false from another thread ends the loop after the current sleep. Each cycle
 * checks the Notification setting, requests the Challenge link with the stored token and game id,
 * posts an ObjectRelust keyed Challenge and waits 30 seconds.
 */
package vn.synovo.gamedt.webservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import vn.synovo.gamedt.models.DataManager;
import vn.synovo.gamedt.models.ObjectRelust;

public class RequestNotifilecation extends Thread implements Runnable {
    private Context context;
    private String IDGame = "";
    private Handler handler;
    /**
     * volatile so that a change made on another thread is seen at the next loop test.
     */
    private volatile boolean requestService;

    public RequestNotifilecation(Context context) {
        this.context = context;
    }

    public void setRequestService(boolean requestService) {
        this.requestService = requestService;
    }

    public void setIDGame(String IDgame) {
        this.IDGame = IDgame;
    }

    public void setHanderListener(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        super.run();
        List<JSONObject> listData = new ArrayList<JSONObject>();
        boolean onNotification = false;

        while (requestService) {
            SharedPreferences spf = context.getSharedPreferences("setting_game", Context.MODE_PRIVATE);
            // Read on every pass with a default of true, so switching notifications off skips
            // requests from the next cycle without ending the thread.
            onNotification = spf.getBoolean("Notification", true);
            if (onNotification) {
                try {
                    DataManager dataManager = DataManager.getIntanse();
                    HashMap<String, String> paramst = new HashMap<>();
                    paramst.put("TokenUser", dataManager.getToken());
                    paramst.put("id", IDGame);
                    String linkRequest = FormatLink.getFormatLink("Get", "Challenge", paramst);
                    String stringRelust = CommunicationSever.getDataFormServer(linkRequest);
                    ObjectRelust object = ConverDataRelust.converDataRelustToObject("Challenge", stringRelust);
                    // If the reply cannot be read or its data is not a list, the exception is
                    // caught below. No message is sent for that cycle, and the loop goes on.
                    listData = (List<JSONObject>) object.getData();

                    Message msg = new Message();
                    ObjectRelust objectRelust = new ObjectRelust();
                    objectRelust.setKeyRequest("Challenge");
                    objectRelust.setData(listData);
                    msg.obj = objectRelust;
                    if (handler != null) {
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            SystemClock.sleep(30000);
        }
    }
}
