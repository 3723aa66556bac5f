/*
 * Runs one server request as an AsyncTask. The start listener fires before the work and the end
 * listener after it, both on the UI thread. The background step builds the link, sends it and
 * parses the reply, and the load listener then receives the key, status, error and data. Call
 * execute with the endpoint key and its parameter map; whether Get or Post is used comes from the
 * key through CommunicationSever.
 */
package vn.synovo.gamedt.webservice;

import android.os.AsyncTask;
import android.util.Log;

import java.util.HashMap;

import vn.synovo.gamedt.interfaces.OnEndDowloadDataListener;
import vn.synovo.gamedt.interfaces.OnLoadDataCompleteListener;
import vn.synovo.gamedt.interfaces.OnStartDowloadDataListener;
import vn.synovo.gamedt.models.ObjectRelust;

public class TransferDataServer extends AsyncTask<Object, Void, ObjectRelust> {
    private OnLoadDataCompleteListener loadDataComplete;
    private OnStartDowloadDataListener startDowloadData;
    private OnEndDowloadDataListener endDowloadData;
    private String keyQuery;

    public void setOnLoadDataCompleteListener(OnLoadDataCompleteListener loadDataComplete) {
        this.loadDataComplete = loadDataComplete;
    }

    public void setOnStartDowloadDataListener(OnStartDowloadDataListener startDowloadData) {
        this.startDowloadData = startDowloadData;
    }

    public void setOnEndDowloadDataListener(OnEndDowloadDataListener endDowloadData) {
        this.endDowloadData = endDowloadData;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (startDowloadData != null) {
            startDowloadData.onStartDowloadData();
        }

    }

    @Override
    protected ObjectRelust doInBackground(Object... params) {
        ObjectRelust objecData = null;
        // With fewer than two arguments the result stays null. onPostExecute then skips the load
        // listener but still calls the end listener.
        if (params.length >= 2) {
            keyQuery = (String) params[0];
            HashMap<String, String> paramst = (HashMap<String, String>) params[1];
            String method = CommunicationSever.getMethodRequest(keyQuery);
            String stringRelust = null;
            Log.d("Query: --> ", keyQuery);
            switch (method) {
                case "Get":
                    String linkRequest = FormatLink.getFormatLink("Get", keyQuery, paramst);
                    System.out.println("Link Request---->" + linkRequest.replaceAll("token=[^&]*", "token=***"));
                    stringRelust = CommunicationSever.getDataFormServer(linkRequest);
                    break;
                case "Post":
                    linkRequest = FormatLink.getFormatLink("Post", keyQuery, paramst);
                    System.out.println("Link Request---->" + linkRequest.replaceAll("token=[^&]*", "token=***"));
                    // The map has already lost TokenUser inside getFormatLink, so the posted body
                    // sends only the remaining parameters.
                    stringRelust = CommunicationSever.postDataToServer(linkRequest, paramst);
                    break;
            }

            if (stringRelust != null) {
                objecData = ConverDataRelust.converDataRelustToObject(keyQuery, stringRelust);
            } else {
                // No reply: the listener gets the key alone, as for a reply that cannot be read.
                objecData = new ObjectRelust();
                objecData.setKeyRequest(keyQuery);
            }
        }
        return objecData;
    }

    @Override
    protected void onPostExecute(ObjectRelust result) {
        super.onPostExecute(result);
        // Runs on the UI thread after the background step. The end listener is called after the
        // load listener, and it is called even when the result is null.
        if (loadDataComplete != null && result != null) {
            loadDataComplete.onLoadDataComplete(result.getKeyRequest(), result.getStatus(),
                    result.getError(), result.getData());
        }

        if (endDowloadData != null) {
            endDowloadData.onEndDowloadData();
        }
    }
}
