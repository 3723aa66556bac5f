/*
 * Shows a full-screen splash screen with a background image and a progress bar for about two
 * seconds, then opens LoginActivity and finishes. Each onStart clears the "ProfileUser"
 * preferences. MoveActivity counts time on a background thread, and onPostExecute makes the switch
 * on the UI thread. Any "intent_type" and "intent_notification" extras from the launching intent
 * are passed on.
 */
package vn.synovo.gamedt.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import vn.synovo.gamedt.R;
import vn.synovo.gamedt.models.DataManager;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SplashActivity extends ActionBarActivity {

	/**
	 * Splash time in milliseconds; also the progress bar's maximum.
	 */
	private final int TIME_SHOW_SPLASH = 2000;
	
	private ImageView imvBackground;
	private MoveActivity moveActivity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so these calls come before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
	}
	

	@Override
	protected void onStart() {
		super.onStart();
		  imvBackground =(ImageView)findViewById(R.id.activity_spalsh_imv_background);
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.loadImage("drawable://2130837636", new SimpleImageLoadingListener(){
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				imvBackground.setImageBitmap(loadedImage);
			}
		});
		clearProfileUser(this);
		// One timer for the screen, so a return within the wait opens the login screen once.
		if (moveActivity == null) {
			moveActivity = new MoveActivity(this);
			moveActivity.execute(TIME_SHOW_SPLASH);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		DataManager.getIntanse().setStateApp(true);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		imvBackground.setImageBitmap(null);
	}
	private void clearProfileUser(Activity activity){
		SharedPreferences preferences = activity.getSharedPreferences("ProfileUser", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		// Removes every entry in "ProfileUser"; commit writes synchronously, before the login
		// screen is started.
		editor.clear();
		editor.commit();
	}
	class MoveActivity extends AsyncTask<Integer, Integer, Integer> {
		private ProgressBar prbMove;
		private Activity activity;

		public MoveActivity(Activity activity) {
			this.activity = activity;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			prbMove = (ProgressBar) activity
					.findViewById(R.id.activity_splash_prb_load_data);
			prbMove.setMax(TIME_SHOW_SPLASH);
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			Integer timeMove = params[0];
			int count = 0;
			// The test includes equality, so with 2000 the loop sleeps 21 times: count goes 100,
			// 200, ... up to 2100, and the wait takes about 2.1 seconds. The last progress value,
			// 2100, is above the bar's maximum of 2000, and ProgressBar clamps it to that maximum.
			while (count <= timeMove) {
				SystemClock.sleep(100);
				count += 100;
				publishProgress(count);
			}
			return 0;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			prbMove.setProgress(values[0]);
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			Intent myIntent = activity.getIntent();
			Intent intent = new Intent();
			if (myIntent != null) {
				String typeIntent = myIntent.getStringExtra("intent_type");
				// Extras are forwarded only when "intent_type" is present; "intent_notification"
				// is copied then even if it is null.
				if (typeIntent != null) {
					String typeNotification = myIntent
							.getStringExtra("intent_notification");
					intent.putExtra("intent_type", typeIntent);
					intent.putExtra("intent_notification",
							typeNotification);
				}
			}
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setClass(activity, LoginActivity.class);
			activity.startActivity(intent);
			// Finishing removes the splash screen from the back stack, so back from login does not
			// return here.
			activity.finish();
		}
	}

}
