/*
 * Runs one answer-challenge request on a worker thread. It builds a GET link from the parameter
 * map, fetches the reply through CommunicationSever.getDataFormServer, parses it as JSON and posts
 * the result to the handler. Call setHanderListener and setParamst before start(), because run
 * reads both fields.
 */
package vn.synovo.gamedt.webservice;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;

import org.json.JSONObject;

public class AnswerChallenge extends Thread implements Runnable {


    private Handler handler;
    private HashMap<String, String> paramst;



    public void setHanderListener(Handler handler) {
        this.handler = handler;
    }

    public void setParamst(HashMap<String, String> paramst) {
        this.paramst = paramst;
    }


    @Override
    public void run() {
        super.run();
        try {
            // When the map is null, run sends no message at all, so the handler never hears back
            // for this request.
            if (paramst != null) {
                String linkRequest = FormatLink.getFormatLink("Get",
                        "AnswerChallene", paramst);
                String stringRelust = CommunicationSever.getDataFormServer(linkRequest);
                JSONObject object = new JSONObject(stringRelust);

                // The handler gets the parsed reply as msg.obj; on any failure above, a message
                // with no obj.
                Message msg = new Message();
                msg.obj = object;
                handler.sendMessage(msg);

            }
        } catch (Exception e) {
            e.printStackTrace();
            if (handler != null) {
                handler.sendEmptyMessage(0);
            }
        }
    }
}
