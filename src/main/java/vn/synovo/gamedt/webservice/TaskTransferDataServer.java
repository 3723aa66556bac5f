/*
 * Runs one server request on its own thread and delivers the parsed result to a listener on the
 * main thread. Call setParamst with the endpoint key and a parameter map before start(). run()
 * picks Get or Post from the key, builds the link with FormatLink, parses the reply and posts an
 * ObjectRelust. The Handler that receives it is bound to the main Looper, and its callback is this
 * object's handleMessage.
 */
package vn.synovo.gamedt.webservice;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.HashMap;

import vn.synovo.gamedt.interfaces.OnLoadDataCompleteListener;
import vn.synovo.gamedt.models.ObjectRelust;

public class TaskTransferDataServer extends Thread implements Runnable, Handler.Callback {
    private Handler handler;
    private Object[] paramst;
    private OnLoadDataCompleteListener onLoadDataCompleteListener;

    public TaskTransferDataServer() {
        // Binding to the main Looper makes handleMessage, and so the listener, run on the main
        // thread whichever thread sends the message.
        handler = new Handler(Looper.getMainLooper(), this);
    }

    public void setParamst(Object... paramst) {
        this.paramst = paramst;
    }

    public void setOnLoadDataCompleteListener(OnLoadDataCompleteListener onLoadDataCompleteListener) {
        this.onLoadDataCompleteListener = onLoadDataCompleteListener;
    }

    @Override
    public void run() {
        super.run();
        ObjectRelust objecData = null;
        // With fewer than two arguments nothing is requested and the listener is never called.
        if (paramst.length >= 2) {
            String keyQuery = (String) paramst[0];
            HashMap<String, String> paramstQuery = (HashMap<String, String>) paramst[1];
            String method = CommunicationSever.getMethodRequest(keyQuery);
            String stringRelust = null;
            Log.d("Query: --> ", keyQuery);
            switch (method) {
                case "Get":
                    String linkRequest = FormatLink.getFormatLink("Get", keyQuery, paramstQuery);
                    // The regex masks the token value up to the next &, so the printed link hides
                    // it. For example, ...&zip=1&token=abc prints as ...&zip=1&token=***.
                    System.out.println("Link Request---->" + linkRequest.replaceAll("token=[^&]*", "token=***"));
                    stringRelust = CommunicationSever.getDataFormServer(linkRequest);
                    break;
                case "Post":
                    linkRequest = FormatLink.getFormatLink("Post", keyQuery, paramstQuery);
                    System.out.println("Link Request---->" + linkRequest.replaceAll("token=[^&]*", "token=***"));
                    // getFormatLink has already removed TokenUser from this same map, so the body
                    // carries only the other parameters.
                    stringRelust = CommunicationSever.postDataToServer(linkRequest, paramstQuery);
                    break;
            }

            if (stringRelust != null) {
                Log.d("Result", stringRelust);
                objecData = ConverDataRelust.converDataRelustToObject(keyQuery, stringRelust);
            } else {
                // No reply: the listener gets the key alone, as for a reply that cannot be read.
                objecData = new ObjectRelust();
                objecData.setKeyRequest(keyQuery);
            }

            Message msg = new Message();
            if (handler != null) {
                msg.obj = objecData;
                handler.sendMessage(msg);
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        try {
            ObjectRelust objecData = (ObjectRelust) msg.obj;
            if (onLoadDataCompleteListener != null) {
                onLoadDataCompleteListener
                        .onLoadDataComplete(objecData.getKeyRequest(), objecData.getStatus(), objecData.getError(), objecData.getData());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An obj of the wrong type or an exception from the listener is caught and printed, so it
        // does not reach the main thread's loop.
        return false;
    }
}
