/*
 * Uploads a bitmap as the user's avatar on its own thread and reports the outcome to a Handler.
 * Set the bitmap and token before start(). run() compresses the image to JPEG, sends it with the
 * token as a multipart POST, parses the reply as a JSON object and posts an ObjectRelust keyed
 * UploadAvatar that holds it.
 */
package vn.synovo.gamedt.webservice;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import vn.synovo.gamedt.models.ObjectRelust;

public class UploadImage extends Thread implements Runnable {
    private Bitmap bimap;
    private Handler handler;
    private String token;

    public void setHandlerListener(Handler handler) {
        this.handler = handler;
    }

    public void setBimapUpload(Bitmap bimap) {
        this.bimap = bimap;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public void run() {
        // Built by hand rather than through FormatLink, so the token travels as a form part
        // instead of in the query string.
        String urlServer = FormatLink.SERVER + "/api/member/avatar/uploadAvatar.aspx?zip=1";
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(urlServer);
        try {
            StringBody token_user = new StringBody(token);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Quality 100 is the highest JPEG setting; a null bitmap throws here and reaches the
            // catch block.
            bimap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            byte[] data = bos.toByteArray();
            ByteArrayBody byteImage = new ByteArrayBody(data, "avatar.jpg");

            MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            reqEntity.addPart("FileData", byteImage);
            reqEntity.addPart("token", token_user);
            httppost.setEntity(reqEntity);
            HttpResponse res = httpclient.execute(httppost);
            String response_str = EntityUtils.toString(res.getEntity());

            Message msg = new Message();
            ObjectRelust objectRelust = new ObjectRelust();
            objectRelust.setKeyRequest("UploadAvatar");

            // A reply that is not a JSON object throws here, before any message is sent, so the
            // catch block reports it instead.
            JSONObject dataRelust = new JSONObject(response_str);
            objectRelust.setData(dataRelust);

            msg.obj = objectRelust;

            if (handler != null) {
                handler.sendMessage(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failed upload reaches the handler with the key alone, as a reply that cannot be read.
            if (handler != null) {
                Message msg = new Message();
                ObjectRelust objectRelust = new ObjectRelust();
                objectRelust.setKeyRequest("UploadAvatar");
                msg.obj = objectRelust;
                handler.sendMessage(msg);
            }
        } finally {
            // Runs after both success and failure and releases the client's connections; each run
            // makes a new client.
            httpclient.getConnectionManager().shutdown();
        }
    }
}
