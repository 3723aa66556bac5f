/*
 * Receives Google Cloud Messaging pushes, reads a JSON payload from the "message" extra and
 * branches on its integer type. Depending on the type it shows a custom toast or status-bar
 * notification, stores and broadcasts a message, or updates the launcher badge count. Challenge
 * pushes (type 2) start a chain of asynchronous server calls: a login when no session token is
 * held, then a challenge-detail request, then an avatar download whose bitmap is handled in
 * onDataRelust. The fields msg, type, IDNotification, IDGame, IDinvite, active and token carry
 * state between onHandleIntent and the listener callbacks, so each callback reads whatever the
 * latest message or reply left there.
 */
package vn.synovo.gamedt.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.NotificationCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Calendar;
import java.util.HashMap;

import me.leolin.shortcutbadger.ShortcutBadgeException;
import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONObject;

import vn.synovo.gamedt.R;
import vn.synovo.gamedt.activity.SplashActivity;
import vn.synovo.gamedt.interfaces.OnDataRelustListener;
import vn.synovo.gamedt.interfaces.OnLoadDataCompleteListener;
import vn.synovo.gamedt.models.DataManager;
import vn.synovo.gamedt.utils.CheckData;
import vn.synovo.gamedt.utils.ContextLocalManager;
import vn.synovo.gamedt.utils.ConverUnit;
import vn.synovo.gamedt.utils.DowloadImage;
import vn.synovo.gamedt.widget.CircleImageView;

public class GCMNotificationIntentService extends IntentService implements
		View.OnClickListener, OnLoadDataCompleteListener, OnDataRelustListener {

	/**
	 * Preferences file and key where RemoverToken saves the session token for the length of its
	 * countdown.
	 */
	private final String FILE_TOKEN_SERVICE_NOTIFICATION = "FielTokenServiceNotification";
	private final String KEY_TOKEN_SERVICE = "Token";
	/**
	 * Action of every local broadcast sent here; the "intent_type" extra holds one of the three
	 * NOTIFICATION_ constants below so receivers can tell the cases apart.
	 */
	public static final String ACTION_NOTIFICATION = "vn.synovo.action.NOTIFICATION";
	public static final String ACTION_CHALLENGE = "vn.synovo.action.NOTIFICATION_CHALLENGE";
	public static final String NOTIFICATION_CHALLENGE = "notification_challenge";
	public static final String NOTIFICATION_ROOFTOP_OWL = "notification_rooftop_owl";
	public static final String NOTIFICATION_SERVER = "notification_server";
	private WindowManager windowManager;
	private MediaPlayer playSound;
	private Vibrator vibrator;
	private View view;
	/**
	 * Empty strings mean no pending value: IDGame and IDinvite are filled by a ChallengeDetail
	 * reply, and active is "1" or "0" once onClick records an answer, or "" when the dialog is
	 * closed without one.
	 */
	private String token, active = "", IDGame = "", IDinvite = "", msg = "";
	/**
	 * IDNotification keeps its previous value (initially 0) when a payload carries no "id".
	 */
	private int type, IDNotification = 0;

	public GCMNotificationIntentService() {
		super("GCMNotificationIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		String messageType = gcm.getMessageType(intent);
		// Intents with no extras or with no message type are skipped without processing but still
		// reach completeWakefulIntent below.
		if (!extras.isEmpty() && messageType != null) {
			switch (messageType) {
			// Send-error and deleted-message notices are only logged.
			case GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR:
				System.out.println(messageType);
				break;
			case GoogleCloudMessaging.MESSAGE_TYPE_DELETED:
				System.out.println(messageType);
				break;
			default:
				try {
					// Regular messages must carry "title", "type" and "desc" in the JSON; if any
					// is missing, getString/getInt throws, the catch at the end takes over, and
					// nothing is shown.
					String jsonLishten = extras.getString("message", "");
					JSONObject jobjLishten = new JSONObject(jsonLishten);
					msg = jobjLishten.getString("title");
					type = jobjLishten.getInt("type");
					final String des = jobjLishten.getString("desc");

					// The id string goes through CheckData.checkString with "-1" before parsing;
					// an id that is not numeric throws NumberFormatException and ends the message
					// through the outer catch.
					if (jobjLishten.has("id"))
						IDNotification = Integer.parseInt(CheckData.checkString(
								jobjLishten.getString("id"), "-1"));
					switch (type) {
					case 1:
						// onHandleIntent runs on the IntentService worker thread, so the toast and
						// the image download are posted to the main looper.
						Handler mHandler = new Handler(this.getMainLooper());
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								// Xác định màn hình điện đã sáng hay tắt
								PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
								// With the screen on, desc is treated as an image URL and shown in
								// the custom toast. With the screen off, desc is downloaded as a
								// bitmap; since type is 1, onDataRelust then posts a status-bar
								// notification and no toast.
								if (pm.isScreenOn()) {
									// Screen is on
									showToastNotification(Gravity.BOTTOM, msg, des);
								} else {
									// Screen is off

									DowloadImage dowloadImage = new DowloadImage(
											GCMNotificationIntentService.this);
									dowloadImage
											.setOnDataRelustListener(GCMNotificationIntentService.this);
									dowloadImage.setImageUrl(des);
									dowloadImage.start();

								}
							}
						});
						break;
					case 2:
						// Without a session token, the app first logs in with the saved
						// credentials. The Login branch of onLoadDataComplete then requests the
						// challenge detail when IDGame and IDinvite are empty.
						token = DataManager.getIntanse().getToken();
						if (token == null || token.isEmpty()) {
							SharedPreferences shap = getSharedPreferences(
									"DataUser", Context.MODE_PRIVATE);
							String email = shap.getString("Email", null);
							String pass = shap.getString("Password", null);
							continueLogin(email, pass);
						} else
							getChallengeDetail(String.valueOf(IDNotification),
									token);
						break;
					case 3:
						Handler handler = new Handler(this.getMainLooper());
						handler.post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(GCMNotificationIntentService.this,
										msg, Toast.LENGTH_LONG).show();
							}
						});

						break;
					case 4:
						Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
						break;
					case 5:
						Calendar calendar = Calendar.getInstance();
						// Formats the time as hour:minute day/month/year. One is added to the
						// month because Calendar.MONTH counts from 0.
						String Time = String.format("%02d:%02d %02d/%02d/%4d",
								calendar.get(Calendar.HOUR_OF_DAY),
								calendar.get(Calendar.MINUTE),
								calendar.get(Calendar.DATE),
								calendar.get(Calendar.MONTH) + 1,
								calendar.get(Calendar.YEAR));
						SharedPreferences shap = getSharedPreferences(
								"notification", Context.MODE_PRIVATE);
						Editor edit = shap.edit();
						// The formatted time is the preference key, so two messages in the same
						// minute share a key and the later title replaces the earlier one.
						edit.putString(Time, msg);
						edit.commit();
						// The broadcast carries the same time and title as JSON, so a screen
						// listening for it can add the entry without re-reading the preferences.
						Intent intentRooftop = new Intent(ACTION_NOTIFICATION);
						JSONObject objtanoi = new JSONObject();
						try {
							objtanoi.put("time", Time);
							objtanoi.put("title", msg);
							intentRooftop.putExtra("jsonobject", objtanoi.toString());
						} catch (Exception e) {
							e.printStackTrace();
						}
						intentRooftop.putExtra("intent_type",
								NOTIFICATION_ROOFTOP_OWL);
						LocalBroadcastManager localBroadcastManager_rooftop = LocalBroadcastManager
								.getInstance(this);
						localBroadcastManager_rooftop.sendBroadcast(intentRooftop);
						break;
					case 6:
						// The notification uses IDNotification as its id, so a repeated id
						// replaces the earlier notification.
						showStatustBarNotificationFormServer(IDNotification,
								getString(R.string.app_name), msg);
						int countNotificaiton;
						SharedPreferences preferences = getSharedPreferences(
								"sate_current", Context.MODE_PRIVATE);
						// count_notification is the badge total shared with the ChallengeDetail
						// branch, while notification_server counts only this kind. If
						// applyCountOrThrow throws here, the outer catch ends the message, so
						// neither counter is saved and no broadcast is sent.
						countNotificaiton = preferences.getInt(
								"count_notification", 0) + 1;
						ShortcutBadger.applyCountOrThrow(getApplicationContext(),
								countNotificaiton);
						Editor e = preferences.edit();
						int countNotificaitonServer = preferences.getInt(
								"notification_server", 0) + 1;
						e.putInt("count_notification", countNotificaiton);
						e.putInt("notification_server", countNotificaitonServer);
						e.commit();
						Intent intentNotificationServer = new Intent(
								ACTION_NOTIFICATION);
						intentNotificationServer.putExtra("intent_type",
								NOTIFICATION_SERVER);
						LocalBroadcastManager localNotificaitonSever = LocalBroadcastManager
								.getInstance(this);
						localNotificaitonSever.sendBroadcast(intentNotificationServer);
						break;
					default:
						// Any other type is shown as a plain toast with the type appended.
						Toast.makeText(this, msg + " - Type: " + type, Toast.LENGTH_LONG).show();
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
		// Every path through the switch reaches this call, which passes the intent back to
		// GcmBroadcastReceiver.completeWakefulIntent.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	/**
	 * The avatar is a URL here: ImageLoader loads it into the view asynchronously and falls back
	 * to the launcher icon if loading fails. The toast is placed at the given gravity, offset
	 * vertically by a margin computed from the _20sdp dimension through ConverUnit.dpToPx.
	 */
	private void showToastNotification(int Garavity, String msg, String avatar) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.view_notification_short, null);
		CircleImageView imvAvatar = (CircleImageView) view
				.findViewById(R.id.view_notification_short_imvAvatar);
		TextView tvMsg = (TextView) view
				.findViewById(R.id.view_notification_short_tvMsg);
		tvMsg.setText(msg);
		Typeface typeTextview = Typeface.createFromAsset(getAssets(),
				"fonts/NotoSerif-Regular.ttf");
		tvMsg.setTypeface(typeTextview);
		DisplayImageOptions.Builder diBuilder = new DisplayImageOptions.Builder();
		diBuilder.showImageOnFail(R.drawable.ic_launcher);
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.displayImage(avatar, imvAvatar, diBuilder.build());
		Toast toast = new Toast(this);
		int margin = ConverUnit
				.dpToPx(this,
						(int) getResources().getDimension(R.dimen._20sdp));
		toast.setGravity(Garavity, 0, margin);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(view);
		toast.show();
	}

	/**
	 * Same layout as the URL variant, but takes a bitmap already downloaded. onDataRelust calls it
	 * for challenges.
	 */
	private void showToastNotification(int Garavity, String msg, Bitmap avatar) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.view_notification_short, null);
		CircleImageView imvAvatar = (CircleImageView) view
				.findViewById(R.id.view_notification_short_imvAvatar);
		TextView tvMsg = (TextView) view
				.findViewById(R.id.view_notification_short_tvMsg);
		tvMsg.setText(msg);
		Typeface typeTextview = Typeface.createFromAsset(getAssets(),
				"fonts/NotoSerif-Regular.ttf");
		tvMsg.setTypeface(typeTextview);
		imvAvatar.setImageBitmap(avatar);
		Toast toast = new Toast(this);
		int margin = ConverUnit
				.dpToPx(this,
						(int) getResources().getDimension(R.dimen._20sdp));
		toast.setGravity(Garavity, 0, margin);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(view);
		toast.show();
	}

	/**
	 * Used by onDataRelust for downloads that are not challenges. It sets no content intent, so
	 * tapping only dismisses the notification (auto-cancel). The id is IDNotification.
	 */
	private void showStatustBarNotificationRefuse(String msg, Bitmap bitmap) {
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this);
		mBuilder.setSmallIcon(R.drawable.ic_launcher);
		mBuilder.setLargeIcon(bitmap);
		mBuilder.setTicker(getText(R.string.app_name));
		mBuilder.setContentTitle(getText(R.string.app_name));
		mBuilder.setContentText(msg);
		mBuilder.setAutoCancel(true);
		mBuilder.setDefaults(Notification.DEFAULT_ALL);

		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(IDNotification, mBuilder.build());
	}

	/**
	 * The invite id is the notification id, so each invite gets its own entry. Because request
	 * code 1 and FLAG_UPDATE_CURRENT are used, all challenge notifications share one
	 * PendingIntent, and its "inviteid" extra is replaced by the most recent invite.
	 */
	private void showStatustBarNotificationChallenge(String msg,
			Bitmap bitmap, int IDinvite) {
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this);
		mBuilder.setSmallIcon(R.drawable.ic_launcher);
		mBuilder.setLargeIcon(bitmap);
		mBuilder.setTicker(getText(R.string.app_name));
		mBuilder.setContentTitle(getText(R.string.app_name));
		mBuilder.setContentText(msg);
		mBuilder.setAutoCancel(true);
		mBuilder.setDefaults(Notification.DEFAULT_ALL);
		Intent resultIntent = new Intent();
		resultIntent.setClass(this, SplashActivity.class);
		resultIntent.putExtra("intent_type", "intent_notification");
		resultIntent
				.putExtra("intent_notification", "intent_notification_challenge");
		resultIntent.putExtra("inviteid", IDinvite);
		resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 1,
				resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(pendingIntent);
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(IDinvite, mBuilder.build());
	}

	/**
	 * Request code 2 with flags 0 reuses an existing matching PendingIntent as it is. The extras
	 * set here never change, so every server notification opens SplashActivity with the same
	 * values.
	 */
	private void showStatustBarNotificationFormServer(int id, String title,
			String content) {
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this);
		mBuilder.setSmallIcon(R.drawable.ic_launcher);
		mBuilder.setTicker(getText(R.string.app_name));
		mBuilder.setContentTitle(title);
		mBuilder.setContentText(content);
		mBuilder.setAutoCancel(true);
		mBuilder.setDefaults(Notification.DEFAULT_ALL);
		Intent resultIntent = new Intent();
		resultIntent.setClass(this, SplashActivity.class);
		resultIntent.putExtra("intent_type", "intent_notification");
		resultIntent.putExtra("intent_notification",
				"intent_notification_server");
		resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 2,
				resultIntent, 0);
		mBuilder.setContentIntent(pendingIntent);
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(id, mBuilder.build());
	}

	/**
	 * The parameter shadows the field of the same name. The reply arrives in onLoadDataComplete
	 * under the key "ChallengeDetail", because this service registers itself as the DataManager
	 * listener first.
	 */
	private void getChallengeDetail(final String IDNotification, String token) {
		DataManager dataManager = DataManager.getIntanse(this);
		HashMap<String, String> paramst = new HashMap<>();
		paramst.put("id", IDNotification);
		paramst.put("TokenUser", token);
		dataManager.setOnLoadDataCompleteListener(this);
		dataManager.loadData("ChallengeDetail", paramst);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_answer_challenge_btClose:
			active = "";
			break;
		case R.id.view_answer_challenge_btOk:
			active = "1";
			break;
		case R.id.view_answer_challenge_btCanel:
			active = "0";
			break;
		default:
			break;
		}
		try {
			windowManager.removeView(view);
		} catch (Exception e) {
			e.printStackTrace();
		}

		vibrator.cancel();
		vibrator = null;
		playSound.stop();
		playSound = null;
		// The close button leaves active empty, so no answer is sent.
		if (!active.isEmpty()) {
			if (token != null)
				answerChallenge(IDGame, active, IDinvite, token);
			else {
				SharedPreferences shap = getSharedPreferences("DataUser",
						Context.MODE_PRIVATE);
				String email = shap.getString("Email", null);
				String pass = shap.getString("Password", null);
				continueLogin(email, pass);
			}
		}
	}

	/**
	 * The query key "AnswerChallene" must match the case label in onLoadDataComplete that handles
	 * the reply.
	 */
	private void answerChallenge(String IDGame, String active, String inviteid,
			String Token) {
		HashMap<String, String> paramst = new HashMap<>();
		paramst.put("active", active);
		paramst.put("idinvite", inviteid);
		paramst.put("TokenUser", Token);
		paramst.put("id", IDGame);
		DataManager dataManager = DataManager.getIntanse(this);
		dataManager.setOnLoadDataCompleteListener(this);
		dataManager.loadData("AnswerChallene", paramst);
	}

	/**
	 * Credentials come straight from the "DataUser" preferences and can be null if none were
	 * stored. The device id sent with them is read through ContextLocalManager.readIMEI.
	 */
	private void continueLogin(String email, String pass) {
		HashMap<String, String> paramst = new HashMap<String, String>();
		paramst.put("u", email);
		paramst.put("p", pass);
		String imei = ContextLocalManager.getInstance().readIMEI(this);
		paramst.put("iddevice", imei);
		DataManager dataManager = DataManager.getIntanse(this);
		dataManager.setOnLoadDataCompleteListener(this);
		dataManager.loadData("Login", paramst);
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a Service context
	 * rather than an Activity.
	 */
	private void startGame() {
		Intent intent = new Intent();
		intent.setClass(this, SplashActivity.class);
		Bundle paramst = new Bundle();
		paramst.putString("id", IDGame);
		intent.putExtras(paramst);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	private String getToken() {
		SharedPreferences shap = getSharedPreferences(
				FILE_TOKEN_SERVICE_NOTIFICATION, Context.MODE_PRIVATE);
		return shap.getString(KEY_TOKEN_SERVICE, null);
	}

	private void saveToken(String token) {
		SharedPreferences shap = getSharedPreferences(
				FILE_TOKEN_SERVICE_NOTIFICATION, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = shap.edit();
		edit.putString(KEY_TOKEN_SERVICE, token);
		edit.commit();
	}

	private void removeToken() {
		SharedPreferences shap = getSharedPreferences(
				FILE_TOKEN_SERVICE_NOTIFICATION, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = shap.edit();
		edit.remove(KEY_TOKEN_SERVICE);
		edit.commit();
	}

	@Override
	public void onDataRelust(Object objectData) {
		Bitmap bitmap;
		if (objectData != null)
			bitmap = (Bitmap) objectData;
		else
			bitmap = BitmapFactory
					.decodeResource(getResources(), R.drawable.ic_launcher);
		if (type == 2) {
			showToastNotification(Gravity.TOP, msg, bitmap);
			// IDinvite comes from the ChallengeDetail reply, and a value that is not numeric
			// throws NumberFormatException here.
			showStatustBarNotificationChallenge(msg, bitmap,
					Integer.parseInt(IDinvite));
		} else {
			showStatustBarNotificationRefuse(msg, bitmap);
		}
	}

	@Override
	public void onLoadDataComplete(String keyQuery, String status,
			String error, Object dataReslust) {
		try {
			switch (keyQuery) {
			case "AnswerChallene":
				if (dataReslust instanceof JSONObject) {
					JSONObject resultObj = (JSONObject) dataReslust;
					if ("200".equals(status)) {
						// The game opens only on status 200, an accepted answer ("1") and a false
						// getStateApp(). The three challenge fields are then cleared, so the next
						// message starts with empty values.
						if (!DataManager.getIntanse().getStateApp()) {
							if ("1".equals(active)) {
								startGame();
							}

						}
					} else {
						Toast.makeText(this, error, Toast.LENGTH_SHORT)
								.show();
					}
					IDGame = "";
					IDinvite = "";
					active = "";
				}
				break;
			case "Login":
				if (dataReslust instanceof JSONObject) {
					JSONObject jsonValue = (JSONObject) dataReslust;
					if (status.equals("200")) {
						// expire is read in seconds and scaled to milliseconds for RemoverToken;
						// for example, expire 3600 gives a countdown of 3,600,000 ms.
						token = jsonValue.getString("token");
						int sExpire = jsonValue.getInt("expire");
						// One login can trigger both calls: a detail request when no challenge is
						// loaded, and an answer when onClick has already recorded one.
						if (IDGame.isEmpty() && IDinvite.isEmpty())
							getChallengeDetail(String.valueOf(IDNotification),
									token);
						if (!active.isEmpty())
							answerChallenge(IDGame, active, IDinvite, token);
						new RemoverToken(sExpire * 1000, 1000).start();
					}
				}
				break;
			case "ChallengeDetail":
				if (dataReslust instanceof JSONObject) {
					JSONObject objectInfor = (JSONObject) dataReslust;
					// gameid and inviteid are kept for answerChallenge and for the notification
					// built in onDataRelust.
					IDGame = objectInfor.getString("gameid");
					IDinvite = objectInfor.getString("inviteid");
					final String avatar = CheckData.checkString(
							objectInfor.getString("avatar"), "");
					// Set số thôn báo trên icon ứng dụng
					try {
						// Unlike the type 6 branch, a ShortcutBadgeException is caught locally
						// here, so the broadcast and the avatar download still happen.
						int countNotificaiton;
						SharedPreferences preferences = getSharedPreferences(
								"sate_current", Context.MODE_PRIVATE);
						countNotificaiton = preferences.getInt(
								"count_notification", 0) + 1;
						ShortcutBadger.applyCountOrThrow(getApplicationContext(),
								countNotificaiton);
						Editor e = preferences.edit();
						int countNotificaitonChallenge = preferences.getInt(
								"notification_challenge", 0) + 1;
						e.putInt("count_notification", countNotificaiton);
						e.putInt("notification_challenge",
								countNotificaitonChallenge);
						e.commit();
					} catch (ShortcutBadgeException e) {
						e.printStackTrace();
					}
					// Gửi thông báo cập nhật số it tư lệnh
					Intent intentChallenge = new Intent(ACTION_NOTIFICATION);
					intentChallenge.putExtra("intent_type",
							NOTIFICATION_CHALLENGE);
					intentChallenge.putExtra("jsonobject",
							objectInfor.toString());
					LocalBroadcastManager localBroadcastManager = LocalBroadcastManager
							.getInstance(this);
					localBroadcastManager.sendBroadcast(intentChallenge);

					// The download is posted to the main looper; the bitmap, or null, comes back
					// through onDataRelust.
					Handler handler = new Handler(this.getMainLooper());
					handler.post(new Runnable() {
						@Override
						public void run() {
							DowloadImage dowloadImage = new DowloadImage(
									GCMNotificationIntentService.this);
							dowloadImage
									.setOnDataRelustListener(GCMNotificationIntentService.this);
							dowloadImage.setImageUrl(avatar);
							dowloadImage.start();
						}
					});

				}
				break;
			default:
				break;
			}
			if (!error.isEmpty()) {
				Toast.makeText(this, error, Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keeps the login token for the server-given lifetime. The constructor saves it to
	 * preferences, ticks do nothing, and onFinish clears both the field and the stored copy, so
	 * the next challenge has to log in again.
	 */
	private class RemoverToken extends CountDownTimer {

		public RemoverToken(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			saveToken(token);
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}

		@Override
		public void onFinish() {
			token = null;
			removeToken();
			System.out.println(" ----------> Remover Token Seevice");
		}

	}
}
