/*
 * Registers the device with Google Cloud Messaging on a background thread and saves the
 * registration id under "reg" in the "DataUser" preferences. It then sends the device id,
 * registration id, user token, notification preference and SDK level to the server under
 * "HandleDevice". The setters must be called before start(); until then the token is empty and the
 * preference is RECEIVE_NOTIFICATION.
 */
package vn.synovo.gamedt.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.HashMap;

import vn.synovo.gamedt.utils.ContextLocalManager;
import vn.synovo.gamedt.webservice.TaskTransferDataServer;

public class HandleDevice extends Thread implements Runnable {

	/**
	 * These values are sent as the "notifi" parameter.
	 */
	public static final String RECEIVE_NOTIFICATION = "1";
	public static final String NOT_RECEIVE_NOTIFICATION = "0";

	private Context context;
	private GoogleCloudMessaging gcm;
	private String token, notification;

	public HandleDevice(Context context) {
		this.context = context;
		token = "";
		notification = RECEIVE_NOTIFICATION;
	}

	public void setTokenUser(String token) {
		this.token = token;
	}

	public void setReceiveNotification(String type) {
		notification = type;
	}

	@Override
	public void run() {
		super.run();
		String regID = "";
		try {
			gcm = GoogleCloudMessaging.getInstance(context);

			regID = gcm.register("YOUR_GCM_SENDER_ID");
			SharedPreferences shap = context.getSharedPreferences(
					"DataUser", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = shap.edit();
			edit.putString("reg", regID);
			edit.commit();
			if (regID != null)
				System.out.println("RegID ---> " + regID);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// If registration throws, regID stays empty and no request is sent.
		if (!regID.isEmpty()) {
			String idDevice = ContextLocalManager.getInstance().readIMEI(
					context);
			HashMap<String, String> paramst = new HashMap<String, String>();
			paramst.put("id", idDevice);
			paramst.put("reg", regID);
			paramst.put("TokenUser", token);
			paramst.put("notifi", notification);
			// For example, API level 23 gives "Android: 23".
			String useragent = "Android: " + Build.VERSION.SDK_INT;
			paramst.put("useragent", useragent);
			// Sent without DataManager.getIntanse(context), which from this thread would clear the
			// listener a screen has just set for its own request; the reply is not read.
			TaskTransferDataServer task = new TaskTransferDataServer();
			task.setParamst("HandleDevice", paramst);
			task.start();
		}
	}
}
