/*
 * Shows who answered a question correctly first: name, answer and avatar come from the "fullname",
 * "answer" and "avatar" arguments. Views are found in onViewCreated, filled in onStart, and the
 * decorative background of the main view is loaded only after its first layout pass. The close
 * button dismisses the dialog. Both images are set asynchronously by ImageLoader when their loads
 * complete.
 */
package vn.synovo.gamedt.dialoges;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import vn.synovo.gamedt.R;

public class InfoPlayerAnswerDialog extends DialogFragment implements
		OnGlobalLayoutListener, OnClickListener {
	private View vMain;
	private ImageView imvAvatr;
	private TextView tvName;
	private TextView tvAnswer;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// The title feature must be dropped before content is attached; the transparent window
		// lets the layout's own background show.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.getWindow().getAttributes().windowAnimations = R.style.animation_dialog_show_inforamtion_2;
		return dialog;
	}

	public InfoPlayerAnswerDialog() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With a null parent, layout attributes of the root element are not resolved against a
		// container.
		return inflater.inflate(R.layout.view_dialog_player_answer, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		vMain = view
				.findViewById(R.id.view_dialog_player_answer_vBackground);
		imvAvatr = (ImageView) view
				.findViewById(R.id.view_dialog_player_answer_imvAvatar);
		TextView tvTitle = (TextView) view
				.findViewById(R.id.view_dialog_player_answer_tvTitle);
		tvName = (TextView) view
				.findViewById(R.id.view_dialog_player_answer_tvName);
		tvAnswer = (TextView) view
				.findViewById(R.id.view_dialog_player_answer_tvAnswer);
		Button btClose = (Button) view.findViewById(R.id.view_dialog_player_answer__btClose);
		btClose.setOnClickListener(this);
		// The title is set in code, not from the layout, and shares the custom font below.
		tvTitle.setText("Người trả lời đúng nhanh nhất");
		Typeface typeTextview = Typeface.createFromAsset(getActivity()
				.getAssets(), "fonts/Facebook.ttf");
		tvTitle.setTypeface(typeTextview);
		tvAnswer.setTypeface(typeTextview);
		tvName.setTypeface(typeTextview);
		btClose.setTypeface(typeTextview);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registered on every start and removed in the first callback, so the background loads
		// once per start.
		ViewTreeObserver viewTreeObserver = vMain.getViewTreeObserver();
		viewTreeObserver.addOnGlobalLayoutListener(this);
		Bundle paBundle = getArguments();
		// Without arguments, the texts keep their layout values and no avatar is requested.
		if (paBundle != null) {
			String name = paBundle.getString("fullname", "");
			String answer = paBundle.getString("answer", "");
			String avatar = paBundle.getString("avatar", "");
			ImageLoader imageLoader = ImageLoader.getInstance();
			// Only completion is handled; SimpleImageLoadingListener leaves the other callbacks
			// empty, so a failed load leaves the image unchanged.
			imageLoader.loadImage(avatar, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					imvAvatr.setImageBitmap(loadedImage);
				}
			});
			// Labels are prefixed here, so the arguments carry only the bare name and answer.
			tvName.setText("Người chơi: " + name);
			tvAnswer.setText("Đáp án: " + answer);
		}
	}

	@Override
	public void onGlobalLayout() {
		vMain.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.loadImage("drawable://2130837889",
				new SimpleImageLoadingListener() {
					@SuppressWarnings("deprecation")
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						// The bitmap is wrapped without resources, so no density scaling is
						// applied to it.
						vMain.setBackgroundDrawable(new BitmapDrawable(
								loadedImage));
					}
				});
	}

	@Override
	public void onClick(View v) {
		dismiss();
	}
}
