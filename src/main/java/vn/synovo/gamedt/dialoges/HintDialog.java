/*
 * Fetches and types out the hint for one question in a full-screen dialog. onStart checks
 * connectivity and, if online, passes the game id, question id and hint token from the arguments
 * to the shared DataManager as a "Hint" query, with this dialog as listener. onLoadDataComplete
 * either types the new text and stores it, or replays the stored text for that id pair when the
 * status is not "200". An empty hint becomes a fixed notice and closes the dialog after 2000 ms.
 * The background bitmap loads only after the first layout pass, and any dismissal hands the
 * arguments to the registered listener.
 */
package vn.synovo.gamedt.dialoges;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.HashMap;

import vn.synovo.gamedt.R;
import vn.synovo.gamedt.interfaces.OnDialogDimissListener;
import vn.synovo.gamedt.interfaces.OnLoadDataCompleteListener;
import vn.synovo.gamedt.models.DataManager;
import vn.synovo.gamedt.utils.Connect;
import vn.synovo.gamedt.widget.TextWriterView;

/**
 * Shows a hint for one question. It asks DataManager for the "Hint" query, types the result out,
 * and saves the last shown text of each question in preferences so it can be replayed when a later
 * request for that question fails.
 */
public class HintDialog extends DialogFragment implements OnClickListener,
		OnLoadDataCompleteListener, OnGlobalLayoutListener {
	private TextWriterView tvHint;

	private OnDialogDimissListener onDialogDimissListener;
	private ImageView imvBackground;
	/**
	 * One preferences file holds the hints of every question; entries differ only by key.
	 */
	private final String FILE_TEXT_HINT = "file_text_hint";
	/**
	 * Key prefix; the full key is prefix + game id + "_" + question id, so game "7" and question
	 * "12" give "text_hint7_12".
	 */
	private final String KEY_TEXT_HINT = "text_hint";
	/**
	 * Shown and stored in place of an empty hint; finding it again on replay is what triggers the
	 * auto-close.
	 */
	private final String TEXT_NOTIFICATION = "Không có gợi ý !";

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// The title feature has to be requested before content is set, which the freshly created
		// dialog has not done yet.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.getWindow().getAttributes().windowAnimations = R.style.animation_dialog_show_inforamtion_2;
		return dialog;
	}

	public HintDialog() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The full-screen no-title theme makes the dialog cover the activity.
		setStyle(DialogFragment.STYLE_NORMAL,
				android.R.style.Theme_Black_NoTitleBar_Fullscreen);
	}

	public void setOnDialogDimissListener(
			OnDialogDimissListener onDialogDimissListener) {
		this.onDialogDimissListener = onDialogDimissListener;
	}

	/**
	 * commit writes synchronously and overwrites any earlier text of the same id pair; missing
	 * arguments collapse the key to "text_hint_".
	 */
	private void saveHint(String textHint) {
		SharedPreferences shap = getActivity().getSharedPreferences(
				FILE_TEXT_HINT, Context.MODE_PRIVATE);
		Editor edit = shap.edit();
		edit.putString(KEY_TEXT_HINT + getArguments().getString("id", "") + "_"
				+ getArguments().getString("idquestion", ""), textHint);
		edit.commit();
	}

	/**
	 * Returns "" when nothing was ever stored under this id pair.
	 */
	private String getTextHint() {
		return getActivity()
				.getSharedPreferences(FILE_TEXT_HINT, Context.MODE_PRIVATE)
				.getString(KEY_TEXT_HINT + getArguments().getString("id", "") + "_"
						+ getArguments().getString("idquestion", ""), "");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_hint, container, false);
		tvHint = (TextWriterView) view.findViewById(R.id.fragment_hint_tvHint);
		view.findViewById(R.id.fragment_hint_btDimiss).setOnClickListener(this);
		imvBackground = (ImageView) view
				.findViewById(R.id.fragment_hint_imvBackground);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		ViewTreeObserver viewTreeObserver = imvBackground
				.getViewTreeObserver();
		// Registered again on every start; onGlobalLayout removes it on its first call.
		viewTreeObserver.addOnGlobalLayoutListener(this);
		Typeface typeTextview = Typeface.createFromAsset(getActivity()
				.getAssets(), "fonts/Facebook.ttf");
		tvHint.setTypeface(typeTextview);
		// Characters appear 10 per delay unit here, against 50 in HintPopup.
		tvHint.setCharacterDelay(10);
		// When offline, only the toast is shown: no request goes out and the stored hint is not
		// replayed, so the text stays empty.
		if (!Connect.isOnline()) {
			Toast.makeText(getActivity(), R.string.text_no_have_connect_internet,
					Toast.LENGTH_LONG).show();
		} else {

			Bundle paramst = getArguments();
			String IDGame = paramst.getString("id", "");
			String IDQuestion = paramst.getString("idquestion", "");
			String tokenHint = paramst.getString("TOKEN_HINT", "");
			getHint(IDGame, IDQuestion, tokenHint);
		}
	}

	private void getHint(String IDGame, String IDQuestion, String tokenHint) {
		DataManager dataManager = DataManager.getIntanse(getActivity());
		HashMap<String, String> paramst = new HashMap<String, String>();
		paramst.put("idquestion", IDQuestion);
		paramst.put("id", IDGame);
		paramst.put("TokenUser", dataManager.getToken());
		paramst.put("Type", dataManager.getTypeGame());
		paramst.put("tokenhint", tokenHint);
		// The listener is set just before loading so the reply of this query reaches
		// onLoadDataComplete of this instance.
		dataManager.setOnLoadDataCompleteListener(this);
		dataManager.loadData("Hint", paramst);
	}

	@Override
	public void onClick(View v) {
		dismiss();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (onDialogDimissListener != null)
			onDialogDimissListener.onDialogDimiss(getArguments());
	}

	/**
	 * The Handler binds to the looper of the calling thread, so the close runs on that thread 2000
	 * ms later.
	 */
	private void autoDismissDialogHint() {
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				// The person may have left the screen by now, after its state was saved.
				dismissAllowingStateLoss();
			}
		}, 2000);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops the bitmap reference so the view does not keep it once the fragment is destroyed.
		imvBackground.setImageBitmap(null);
	}

	@Override
	public void onGlobalLayout() {
		// Removing first makes the image load run once per registration, although layout passes
		// repeat.
		imvBackground.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		ImageLoader imageLoader = ImageLoader.getInstance();
		// The bitmap arrives asynchronously and is set only when loading completes.
		imageLoader.loadImage("drawable://2130837632",
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						imvBackground.setImageBitmap(loadedImage);
					}
				});
	}
	@Override
	public void onLoadDataComplete(String keyQuery, String status,
			String error, Object dataReslust) {
		// A reply that comes after the dialog is gone has no activity to save the hint with.
		if (getActivity() == null)
			return;
		switch (keyQuery) {
		case "Hint":
			// Status comes as a string, so "200" is compared by value.
			if ("200".equals(status)) {
				// The cast relies on the "Hint" query delivering a String.
				String hint = (String) dataReslust;
				if (!hint.isEmpty()) {
					tvHint.animateText(hint);
					saveHint(hint);
				} else {
					tvHint.animateText(TEXT_NOTIFICATION);
					saveHint(TEXT_NOTIFICATION);
					autoDismissDialogHint();
				}

			} else {
				// A failed request falls back to the last saved hint of this question, or "" if
				// none was ever saved.
				String textHint = getTextHint();
				tvHint.animateText(textHint);
				// A stored notice means the last answer had no hint, so the dialog closes itself
				// again.
				if (TEXT_NOTIFICATION.equals(textHint))
					autoDismissDialogHint();
			}
			break;

		default:
			break;
		}

	}
}
