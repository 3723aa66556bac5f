/*
 * Keeps the session token fresh by logging in again on a timer. onStart schedules run() on a
 * Handler. run() reads the stored email and password from "DataUser", or falls back to the current
 * Facebook access token, and both paths send a "Login" request through DataManager with this
 * service as the listener. On a "200" response, onLoadDataComplete stores the new token in
 * DataManager and in "ProfileUser" preferences, then reschedules run() ten seconds before the
 * returned expiry. The cycle repeats until onDestroy removes the pending callback.
 */
package vn.synovo.gamedt.services;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;

import com.facebook.AccessToken;

import java.util.HashMap;

import org.json.JSONObject;

import vn.synovo.gamedt.interfaces.OnLoadDataCompleteListener;
import vn.synovo.gamedt.models.DataManager;
import vn.synovo.gamedt.utils.ContextLocalManager;

public class UpdateTokenService extends Service implements OnLoadDataCompleteListener ,Runnable{
	/**
	 * Bound to the thread that creates the service, so run() fires there; the same instance both
	 * posts and removes the callback.
	 */
	private Handler handler = new Handler();
	
	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not offered, so the service runs only when started.
		return null;
	}
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// The "time" extra is in seconds and defaults to 500, also when a restart brings no
		// intent; the first re-login fires 20 seconds early, e.g. the default gives 480 s, posted
		// as 480000 ms.
		int timeUpdate = (intent != null ? intent.getIntExtra("time", 500) : 500) - 20;
		handler.postDelayed(this, timeUpdate * 1000);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// Drops any pending run() so no login fires after the service is gone.
			handler.removeCallbacks(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void continueLogin(String userEmail,String passWord){
		HashMap<String, String> paramst = new HashMap<String, String>();
		paramst.put("u", userEmail);
		paramst.put("p", passWord);
		String imei = ContextLocalManager.getInstance().readIMEI(this);
		paramst.put("iddevice", imei);

		
		DataManager dataManager = DataManager.getIntanse(this);
		dataManager.setOnLoadDataCompleteListener(this);
		dataManager.loadData("Login", paramst);
	}
	/**Đăng nhập lại bằng tài khoản Facebook 
	 * @param tokenFacebook Tokken tài khoản facebook
	 */
	private void loginWithFacebook(String tokenFacebook) {
		HashMap<String, String> paramst = new HashMap<String, String>();
		String imei = ContextLocalManager.getInstance().readIMEI(this);
		paramst.put("iddevice", imei);
		paramst.put("tokenapp", tokenFacebook);		
		DataManager dataManager = DataManager.getIntanse(this);		
		dataManager.setIDDevice(imei);
		dataManager.setOnLoadDataCompleteListener(this);
		dataManager.loadData("Login", paramst);
	}

	@Override
	public void onLoadDataComplete(String keyQuery, String status, String error, Object dataReslust) {
		try {
			switch (keyQuery) {
			
			case "Login":
				JSONObject objectDataJSon = (JSONObject) dataReslust;
				// Only a "200" status reschedules; any other status ends the refresh cycle because
				// no new run() is posted.
				if (status.equals("200")) {
					String sToken = objectDataJSon.getString("token");
					int sExpire = objectDataJSon.getInt("expire");										
					DataManager dataManager = DataManager.getIntanse();
					dataManager.setToken(sToken);

					SharedPreferences  mShap = getSharedPreferences("ProfileUser",MODE_PRIVATE);
					SharedPreferences.Editor mEdit = mShap.edit();
					mEdit.putString("TokenUser", sToken);
					mEdit.commit();
					// The expire value is in seconds; e.g. expire 3600 posts the next login after
					// 3590000 ms.
					handler.postDelayed(this,(sExpire - 10) * 1000);
					System.out.println("------> Continue Login");
				}
				break;
			}
		} catch (Exception e) {
			// A missing "token" or "expire" key, or a result that is not a JSONObject, ends up
			// here, and then no further refresh is scheduled.
			e.printStackTrace();
		}
	}
	@Override
	public void run() {
		SharedPreferences dataLogin = getSharedPreferences("DataUser",MODE_PRIVATE);
		String userEmail = dataLogin.getString("Email", null);
		String userPassWord = dataLogin.getString("Password", null);

		// The stored password login takes priority, and Facebook is tried only when either stored
		// value is absent; with neither available nothing is posted and the cycle stops.
		if(userEmail != null && userPassWord!=null){
			continueLogin(userEmail, userPassWord);
		}else{
			AccessToken accessTokenFacebook = AccessToken.getCurrentAccessToken();
			if(accessTokenFacebook != null){
				String tokenApp = accessTokenFacebook.getToken();
				loginWithFacebook(tokenApp);
			}
		}
	}
}
