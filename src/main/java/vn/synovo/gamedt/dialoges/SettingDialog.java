/*
 * Shows a settings panel over a game screen, built on a PopupWindow rather than a fragment. The
 * constructor inflates the panel, draws its quarter-circle background and sets the sound icon from
 * the "setting_game" preferences. The setters supply the game id, the media players and the sound
 * listener that the clicks use later, so they must be called before the panel is tapped. Each
 * click either flips a stored setting, sends the notification choice through HandleDevice, or
 * stops the players and opens GameOverDialog.
 */
package vn.synovo.gamedt.dialoges;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;

import vn.synovo.gamedt.R;
import vn.synovo.gamedt.interfaces.OnSoundChangeListener;
import vn.synovo.gamedt.models.DataManager;
import vn.synovo.gamedt.services.HandleDevice;

public class SettingDialog implements OnClickListener{
	
	private ActionBarActivity activity;
	private PopupWindow popupSetting;
	private ImageButton btSound,btNotification,btQuit;
	private MediaPlayer[] listMediaPaler;
	private String IDGame;
	private OnSoundChangeListener onSoundChangeListener;
	
	public SettingDialog(Activity activity) {
		// The cast requires an ActionBarActivity, whose support fragment manager the quit button
		// uses.
		this.activity = (ActionBarActivity)activity;
		
		View view = getViewSetting(activity);
		
		popupSetting = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// On older Android versions, a PopupWindow needs a background drawable before a touch
		// outside it can close it.
		popupSetting.setBackgroundDrawable(new BitmapDrawable());
	}
	
	public void setOnSoundChangeListener(OnSoundChangeListener onSoundChangeListener){
		this.onSoundChangeListener = onSoundChangeListener;
	}
	
	public void setIDGame(String IDGame){
		this.IDGame = IDGame;
	}
	
	public void setListMediaPlayer(MediaPlayer... mediaPlayers){
		listMediaPaler = mediaPlayers;
	}
	
	private View getViewSetting(Activity activity){
		View view = activity.getLayoutInflater().inflate(R.layout.fragment_setting, null);
		ImageView imvBackground = (ImageView)view.findViewById(R.id.fragment_setting_imvBackground);
		
		// Both sides come from the same dimension, so the background is square.
		float width = activity.getResources().getDimension(R.dimen._100sdp);
		float height = activity.getResources().getDimension(R.dimen._100sdp);
		
		Bitmap bitmap = getBackgroundSetting((int)width,(int)height);
		imvBackground.setImageBitmap(bitmap);
		
		view.findViewById(R.id.fragment_setting_bt_setting).setOnClickListener(this);
		
		btSound =(ImageButton) view.findViewById(R.id.fragment_setting_btSound);
		btNotification = (ImageButton)view.findViewById(R.id.fragment_setting_btNotifilecation);
		btQuit = (ImageButton) view.findViewById(R.id.fragment_setting_btQuit);
		btQuit.setOnClickListener(this);
		btSound.setOnClickListener(this);
		btNotification.setOnClickListener(this);
		
		SharedPreferences shap = activity.getSharedPreferences("setting_game", Context.MODE_PRIVATE);
		// The sound icon follows the stored value, which counts as on when nothing is stored.
		boolean onSound = shap.getBoolean("Sound", true);
		if(onSound)
			btSound.setBackgroundResource(R.drawable.ic_sound_on);
		else
			btSound.setBackgroundResource(R.drawable.ic_mute);
		
		return view;
	}
	
	public void showPopupSetting(View viewParent){
		popupSetting.setFocusable(false);
		popupSetting.setOutsideTouchable(true);
		// With no gravity and an offset of 0,0, the popup sits at the top-left of the window.
		// Because it isn't focusable, key input stays with the activity, while touches outside
		// close the popup.
		popupSetting.showAtLocation(viewParent, Gravity.NO_GRAVITY, 0, 0);
	}
	
	private Bitmap getBackgroundSetting(int width,int height){
		Config conf = Config.ARGB_8888;
		Bitmap bmp = Bitmap.createBitmap(width, width, conf);
		Canvas canvas = new Canvas(bmp);
		
		float radius;
		// The radius is the shorter of the two sides.
		if(width > height)
			radius = height;
		else
			radius = width;
		
		Path path = new Path();
		path.addCircle(width, height, radius, Direction.CW);
		
		Paint paint = new Paint();
		// The color string is ARGB, so the fill is partly see-through.
		paint.setColor(Color.parseColor("#8C083962"));
		paint.setStrokeWidth(5);
		paint.setStyle(Paint.Style.FILL);
	    
		float center_x = 0;
		float center_y = 0;
		RectF oval = new RectF();
		// The oval is centered on the bitmap's top-left corner, so the 0 to 90 degree slice, drawn
		// with its center, is the quarter disc that falls inside the bitmap. Example: a 100 by 100
		// bitmap gets a quarter disc of radius 100 spreading from that corner.
		oval.set(center_x-radius, center_y-radius,
		               center_x+radius, center_y+radius);
		
		canvas.drawArc (oval, 0, 90, true, paint);
		
		return bmp;
	}

	@Override
	public void onClick(View v) {
		
		if(v.getId() == R.id.fragment_setting_btSound){
			SharedPreferences shap = activity.getSharedPreferences("setting_game", Context.MODE_PRIVATE);
			// The stored value is flipped, saved with commit and then passed to the listener.
			// Example: a stored true, or no stored value, saves false, shows the off icon and
			// calls onSoundChange(false).
			boolean onSound = shap.getBoolean("Sound", true);
			
			if(onSound){
				onSound = false;
				btSound.setBackgroundResource(R.drawable.icon_sound_off_2);
			
			}else{
				onSound = true;
				btSound.setBackgroundResource(R.drawable.icon_sound_on_2);
			}
			
			Editor edit = shap.edit();
			edit.putBoolean("Sound", onSound);
			edit.commit();
			
			if(onSoundChangeListener != null)
				onSoundChangeListener.onSoundChange(onSound);
			
		}else if(v.getId() == R.id.fragment_setting_btNotifilecation){
			SharedPreferences shap = activity.getSharedPreferences("setting_game", Context.MODE_PRIVATE);
			boolean onNotification= shap.getBoolean("Notification", true);
			
			String typeNotification;
			
			if(onNotification){
				onNotification = false;
				btNotification.setBackgroundResource(R.drawable.icon_notification_off_2);
				// HandleDevice sends "0" for off or "1" for on, together with the user token.
				typeNotification = "0";
			}else{
				onNotification = true;
				btNotification.setBackgroundResource(R.drawable.icon_notification_on_2);
				typeNotification = "1";
			}
			
			Editor edit = shap.edit();
			edit.putBoolean("Notification", onNotification);
			edit.commit();
			
			DataManager dataManager = DataManager.getIntanse();
			HandleDevice handleDevice = new HandleDevice(activity);
			handleDevice.setTokenUser(dataManager.getToken());
			handleDevice.setReceiveNotification(typeNotification);
			handleDevice.start();
		}
		else if(v.getId() == R.id.fragment_setting_btQuit){
			popupSetting.dismiss();
			// Each player passed to setListMediaPlayer is stopped before the game-over dialog
			// shows; if setListMediaPlayer was never called, nothing is stopped.
			if(listMediaPaler != null){
				for(int i =0;i < listMediaPaler.length; i++){
					MediaPlayer mediaPlayer = listMediaPaler[i];
					mediaPlayer.stop();
				}
			}
			
			GameOverDialog gameover = new GameOverDialog();
			Bundle paramst = new Bundle();
			// The game id from setIDGame becomes GameOverDialog's "id" argument.
			paramst.putString("id", IDGame);
			gameover.setArguments(paramst);
			FragmentManager fragmentManager = activity.getSupportFragmentManager();
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			gameover.show(transaction, "GameOver");
			
		}else if(v.getId() == R.id.fragment_setting_bt_setting){
			popupSetting.dismiss();
			// Asks the runtime for a garbage collection after the popup closes.
			System.gc();
		}
	}
}
