/*
 * Shows the end-of-game result. In onCreate it plays a result sound if the "Sound" flag in the
 * "setting_game" preferences is on. In onStart it styles the score and, when online, sends the
 * "Relust" query with the game id to DataManager. onLoadDataComplete counts the returned point up
 * from zero and shows the player's position. Any dismissal restarts HomeActivity with the game id
 * and finishes the host activity. Share captures the main layout as a bitmap for ShareBitmap, and
 * the background image loads once after the first layout pass.
 */
package vn.synovo.gamedt.dialoges;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.HashMap;

import org.json.JSONObject;

import vn.synovo.gamedt.R;
import vn.synovo.gamedt.activity.HomeActivity;
import vn.synovo.gamedt.interfaces.OnLoadDataCompleteListener;
import vn.synovo.gamedt.models.DataManager;
import vn.synovo.gamedt.utils.CheckData;
import vn.synovo.gamedt.utils.Connect;
import vn.synovo.gamedt.utils.ShareBitmap;
import vn.synovo.gamedt.utils.Utils;
import vn.synovo.gamedt.widget.CountingTextView;

public class GameOverDialog extends DialogFragment implements OnClickListener, OnLoadDataCompleteListener,
		OnGlobalLayoutListener {
	private Typeface typeTextview;
	private CountingTextView tvPoint;
	private TextView tvPostion2;
	private ImageView imvBackground;
	private String IDGame;
	/**
	 * The host must be an ActionBarActivity, or the cast in onCreate throws.
	 */
	private ActionBarActivity activity;
	/**
	 * Created only when sound is enabled, and stopped and released in onDestroy.
	 */
	private MediaPlayer mediaPlayer;
	private View viewMain;

	@SuppressWarnings("deprecation")
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (ActionBarActivity) getActivity();
		typeTextview = Typeface.createFromAsset(activity.getAssets(), "fonts/Facebook.ttf");

		SharedPreferences myPrefs = activity.getSharedPreferences("setting_game", Context.MODE_PRIVATE);
		// Sound is on by default when the preference has never been written.
		boolean sound = myPrefs.getBoolean("Sound", true);
		if (sound) {
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
			}
			mediaPlayer = MediaPlayer.create(activity, R.raw.sound_relust);
			mediaPlayer.start();
		}

		setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_dialog_game_over, container, false);
		imvBackground = (ImageView) view.findViewById(R.id.fragment_dialog_game_over_imvBackground);
		tvPoint = (CountingTextView) view.findViewById(R.id.fragment_dialog_game_over_tvPoint);
		tvPostion2 = (TextView) view.findViewById(R.id.fragment_dialog_game_over_tvPosition_2);
		view.findViewById(R.id.fragment_dialog_game_over_btClose).setOnClickListener(this);
		view.findViewById(R.id.fragment_dialog_game_over_btShare).setOnClickListener(this);

		TextView tvLabelPoint = (TextView) view.findViewById(R.id.fragment_dialog_game_over_tvLabelPoint);
		TextView tvLabelMyPoint = (TextView) view.findViewById(R.id.fragment_dialog_game_over_tvLabelMyPoint);

		viewMain = view.findViewById(R.id.fragment_dialog_game_over_llMain);

		tvLabelMyPoint.setTypeface(typeTextview);
		tvLabelPoint.setTypeface(typeTextview);
		tvPostion2.setTypeface(typeTextview);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		ViewTreeObserver viewTreeObserver = imvBackground.getViewTreeObserver();
		// The listener removes itself in onGlobalLayout, so the background loads once after the
		// view has been laid out.
		viewTreeObserver.addOnGlobalLayoutListener(this);

		tvPoint.setTypeface(typeTextview);
		setColorTextViewPoint(tvPoint);

		String colorShadow = getString(R.color.color_shadow);

		// Shadow with blur radius 2 and an offset of 2 right and 5 down, used on both the score
		// and the position.
		tvPoint.setShadowLayer(2.0f, 2.0f, 5.0f, Color.parseColor(colorShadow));
		tvPostion2.setShadowLayer(2.0f, 2.0f, 5.0f, Color.parseColor(colorShadow));

		if (!Connect.isOnline()) {
			Toast.makeText(getActivity(), R.string.text_no_have_connect_internet, Toast.LENGTH_LONG).show();
		} else {
			// IDGame is set only on this online branch, so an offline dismissal puts a null id
			// into the HomeActivity intent.
			IDGame = getArguments().getString("id", "");
			getRelust(IDGame, 10);
		}

	}

	@SuppressWarnings("deprecation")
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		imvBackground.setImageBitmap(null);
	}

	/**
	 * Sends c as the record count (10 from onStart), the game id, and the stored token and game
	 * type. The listener is set before loadData so that the reply reaches onLoadDataComplete.
	 */
	public void getRelust(String IDGame, int numberRecord) {
		DataManager dataManager = DataManager.getIntanse(activity);
		HashMap<String, String> params = new HashMap<>();
		params.put("c", String.valueOf(numberRecord));
		params.put("id", IDGame);
		params.put("TokenUser", dataManager.getToken());
		params.put("Type", dataManager.getTypeGame());
		dataManager.setOnLoadDataCompleteListener(this);
		dataManager.loadData("Relust", params);
	}


	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		moveFragmentHome();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.fragment_dialog_game_over_btClose) {
			dismiss();

		}
		if (v.getId() == R.id.fragment_dialog_game_over_btShare) {
			shareCurrentScreen(viewMain);
		}

	}

	private void moveFragmentHome() {
		Bundle params = new Bundle();
		params.putString("id", IDGame);
		Intent intent = new Intent();
		intent.setClass(activity, HomeActivity.class);
		intent.putExtras(params);
		// CLEAR_TOP removes any activities above an existing HomeActivity, and the host is
		// finished right after.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
		activity.finish();
	}

	private void setColorTextViewPoint(TextView tvPoint) {
		int[] colors = new int[] { Color.parseColor("#fff000"), Color.parseColor("#ff9c00"), Color.parseColor("#ffc600") };
		// The gradient runs vertically from the top of the text down to one text-size in height,
		// and CLAMP extends the edge colours beyond that span.
		float[] position = new float[] { 0.7f, 0.3f, 0.3f };
		Shader shaderGradient = new LinearGradient(0, 0, 0, tvPoint.getTextSize(), colors, position,
				Shader.TileMode.CLAMP);
		tvPoint.getPaint().setShader(shaderGradient);
	}

	private void shareCurrentScreen(View viewMain) {
		Bitmap bitmap = Utils.getBitmapFromView(viewMain);
		// A null capture gives an error toast and nothing is shared.
		if (bitmap != null) {
			ShareBitmap shareBitmap = new ShareBitmap(activity);
			shareBitmap.execute(bitmap);
		} else {
			Toast.makeText(activity, R.string.text_error_share, Toast.LENGTH_SHORT).show();
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onGlobalLayout() {
		imvBackground.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.loadImage("drawable://2130837631", new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				imvBackground.setImageBitmap(loadedImage);
			}
		});
	}

	@Override
	public void onLoadDataComplete(String keyQuery, String status, String error, Object dataReslust) {
		switch (keyQuery) {
		case "Relust":
			try {
				if (dataReslust instanceof HashMap) {
					@SuppressWarnings("unchecked")
					HashMap<String, Object> params = (HashMap<String, Object>) dataReslust;
					int position = (int) params.get("pos");
					JSONObject Infor = (JSONObject) params.get("infor");
					String point = null;
					if (Infor.length() != 0) {
						point = Infor.getString("point");
					}
					point = CheckData.checkString(point, "0");
					tvPoint.animateFromZero(Integer.parseInt(point), 2000);
					tvPoint.setText(point);
					tvPostion2.setText(String.valueOf(position));
				}
			} catch (Exception e) {
				e.printStackTrace();
				tvPoint.setText("0");
			}
			break;

		default:
			break;
		}
	}

}
