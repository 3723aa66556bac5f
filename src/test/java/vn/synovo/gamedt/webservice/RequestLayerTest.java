package vn.synovo.gamedt.webservice;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import vn.synovo.gamedt.standin.AppHost;
import vn.synovo.gamedt.models.DataManager;
import vn.synovo.gamedt.models.ObjectRelust;
import vn.synovo.gamedt.utils.ContextLocalManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RequestLayerTest {

    /**
     * Written by the listener and cleared at the start of each load, so a null means no answer
     * yet.
     */
    private Object[] reply;

    private Object[] load(String key, HashMap<String, String> paramst) throws Exception {
        reply = null;
        DataManager dataManager = DataManager.getIntanse(RuntimeEnvironment.getApplication());
        // Each load sets its own listener on the shared instance, replacing the one before.
        dataManager.setOnLoadDataCompleteListener((k, status, error, data) -> reply = new Object[]{k, status, error, data});
        dataManager.loadData(key, paramst);
        AppHost.settle(() -> reply != null);
        return reply;
    }

    /**
     * Reads the arguments as key, value pairs and keeps null values. An odd count fails: with
     * three arguments, i = 2 reads index 3.
     */
    private static HashMap<String, String> params(String... keyValues) {
        HashMap<String, String> paramst = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) paramst.put(keyValues[i], keyValues[i + 1]);
        return paramst;
    }

    @Test
    public void registerLoginAndDataHomeRoundTrip() throws Exception {
        AppHost.server();
        String user = "round" + System.nanoTime() + "@mail.vn";
        Object[] registered = load("Register", params("u", user, "p", "matkhau1", "m", "0901234567",
                "dateofbirth", "1-2-1990", "firstname", "An", "lastname", "Nguyen", "cmt", "123456"));
        // On success the status comes back as the string "200", while the data is the number 200.
        assertEquals("200", registered[1]);
        assertEquals(200, registered[3]);
        // Registering the same user again is refused with 403 and a non-empty error text.
        Object[] again = load("Register", params("u", user, "p", "khac1234", "m", "", "dateofbirth", "",
                "firstname", "B", "lastname", "C", "cmt", ""));
        assertEquals("403", again[1]);
        assertTrue(((String) again[2]).length() > 0);

        Object[] wrong = load("Login", params("u", user, "p", "saimatkhau", "iddevice", "dev1"));
        assertEquals("401", wrong[1]);
        // A wrong password gives 401, and the data is the server's text rather than a JSON object.
        assertTrue(wrong[3] instanceof String);

        Object[] login = load("Login", params("u", user, "p", "matkhau1", "iddevice", "dev1"));
        assertEquals("200", login[1]);
        JSONObject root = (JSONObject) login[3];
        String token = root.getString("token");
        assertTrue(root.getInt("expire") > 0);
        assertTrue(root.getJSONObject("data").getInt("id") > 0);

        // The token from the login is sent with DataHome; its data is a map whose "gameplay" entry
        // is a Bundle.
        Object[] home = load("DataHome", params("s", "0", "c", "100", "TokenUser", token));
        assertEquals("200", home[1]);
        Bundle gameplay = (Bundle) ((Map<?, ?>) home[3]).get("gameplay");
        assertEquals("1", gameplay.getString("status"));
        assertTrue(gameplay.getString("id").length() > 0);
        assertTrue(gameplay.getString("title").length() > 0);
        assertTrue(gameplay.containsKey("Type"));
    }

    @Test
    public void converDataRelustBranches() {
        // A reply that is not JSON keeps the key but has no status and no data.
        ObjectRelust broken = ConverDataRelust.converDataRelustToObject("Login", "<html>");
        assertEquals("Login", broken.getKeyRequest());
        assertNull(broken.getStatus());
        assertNull(broken.getData());

        // A numeric status is turned into its string, and the error text comes back as the data.
        ObjectRelust refused = ConverDataRelust.converDataRelustToObject("Login",
                "{\"status\":401,\"error\":\"Sai mật khẩu\"}");
        assertEquals("401", refused.getStatus());
        assertEquals("Sai mật khẩu", refused.getData());

        // A missing error becomes "", and a bare 200 status gives the data 200.
        ObjectRelust noError = ConverDataRelust.converDataRelustToObject("Register", "{\"status\":\"200\"}");
        assertEquals("", noError.getError());
        assertEquals(200, noError.getData());

        // Among the games, the one with status "1" is picked (id 8, not id 7 with status "3"), and
        // its type is kept under "Type".
        ObjectRelust home = ConverDataRelust.converDataRelustToObject("DataHome",
                "{\"status\":200,\"data\":[],\"game\":[{\"g\":{\"id\":\"7\",\"title\":\"Xong\",\"datestart\":\"a\","
                        + "\"dateend\":\"b\",\"status\":\"3\",\"type\":\"1\"}},{\"g\":{\"id\":\"8\",\"title\":\"Mở\","
                        + "\"datestart\":\"a\",\"dateend\":\"b\",\"status\":\"1\",\"type\":\"2\"}}]}");
        Bundle gameplay = (Bundle) ((Map<?, ?>) home.getData()).get("gameplay");
        assertEquals("8", gameplay.getString("id"));
        assertEquals("2", gameplay.getString("Type"));

        // An entry with no "g" object gives an empty gameplay Bundle rather than a failure.
        ObjectRelust none = ConverDataRelust.converDataRelustToObject("DataHome",
                "{\"status\":200,\"game\":[{\"id\":\"9\",\"status\":\"1\"}]}");
        assertTrue(((Bundle) ((Map<?, ?>) none.getData()).get("gameplay")).isEmpty());
    }

    @Test
    public void getValuesReachTheServerAsTheyAreAndANullIsSentEmpty() throws Exception {
        // The name has a space, &, = and +, so the filter finds exactly this player only if the
        // value reaches the server unchanged.
        String name = "Bé Na & Co=1+" + System.nanoTime(), user = "bena" + System.nanoTime();
        int id = AppHost.server().addPlayer(user, "123456", name, 0, 10);
        String token = ((JSONObject) load("Login", params("u", user, "p", "123456", "iddevice", "d"))[3])
                .getString("token");
        List<?> rows = (List<?>) load("ListOfPlay", params("TokenUser", token, "filter", name, "s", "1", "c", "10"))[3];
        assertEquals(1, rows.size());
        assertEquals(id, ((JSONObject) rows.get(0)).getInt("id"));
        // A null filter is still answered with 200.
        assertEquals("200", load("ListOfPlay", params("TokenUser", token, "filter", null, "s", "1", "c", "10"))[1]);
    }

    @Test
    public void aRequestWithNoReplyReachesItsListenersAsAFailure() throws Exception {
        AppHost.server();
        // AccountSummay has no address, so its GET gets no reply
        Object[] failed = load("AccountSummay", params("TokenUser", "t"));
        assertEquals("AccountSummay", failed[0]);
        assertNull(failed[1]);

        // A one-element array lets the lambda record that the end listener ran.
        boolean[] ended = {false};
        reply = null;
        DataManager dataManager = DataManager.getIntanse(RuntimeEnvironment.getApplication());
        dataManager.setOnLoadDataCompleteListener((k, status, error, data) -> reply = new Object[]{k, status});
        dataManager.setOnEndDowloadDataListener(() -> ended[0] = true);
        // The second half sends the request through executeData and waits for the end listener; by
        // then the completion listener has also had the null status.
        dataManager.executeData("AccountSummay", params("TokenUser", "t"));
        AppHost.settle(() -> ended[0]);
        assertEquals("AccountSummay", reply[0]);
        assertNull(reply[1]);
    }

    @Test
    public void aFailedAvatarUploadReachesItsHandler() throws Exception {
        Object[] got = {null};
        UploadImage upload = new UploadImage();
        // The callback stores the message's object and answers true once it is non-null.
        upload.setHandlerListener(new Handler(Looper.getMainLooper(), msg -> (got[0] = msg.obj) != null));
        upload.setBimapUpload(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        upload.start(); // no token: not signed in
        AppHost.settle(() -> got[0] != null);
        assertEquals("UploadAvatar", ((ObjectRelust) got[0]).getKeyRequest());
        // A failed upload reaches the handler under the key "UploadAvatar" with no data.
        assertNull(((ObjectRelust) got[0]).getData());
    }

    @Test
    public void aDeviceWithNoMobileNetworkIsNotOnMobileData() {
        Context app = RuntimeEnvironment.getApplication();
        // Removes the mobile network's info, so the manager must report that there is no mobile
        // data.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        ContextLocalManager manager = new ContextLocalManager();
        manager.setCurrentContext(app);
        assertFalse(manager.isConnectedGPRS());
    }
}
