/*
 * Full-screen menu dialog with two choices: open UploadQuestionDialog to send a new question, or
 * MyUploadedQuestion to see questions already sent. A third button closes the menu. Each time the
 * dialog starts, onStart sets the click listeners, the font, the button labels and the button
 * backgrounds, and registers a layout listener that loads the background image once. Choosing an
 * option shows the next dialog on the same fragment manager, then dismisses this one.
 */
package vn.synovo.gamedt.dialoges;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import vn.synovo.gamedt.R;
import vn.synovo.gamedt.utils.Utils;

public class OptionUploadQuestionDialog extends DialogFragment implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener {

	private ImageView	imvBackground;
	private Button		btUploadQuestion, btMyquestion, btClose;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Uses its own window animation style, different from the other dialogs in this package.
		dialog.getWindow().getAttributes().windowAnimations = R.style.animation_dialog_show_inforamtion_2;
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The full-screen theme without a title bar makes the dialog cover the whole screen.
		setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only looks up the views; listeners, fonts and labels are set in onStart, after the view
		// exists.
		final View view = inflater.inflate(R.layout.fragment_dialog_option_upload_question, container, false);
		imvBackground = (ImageView) view.findViewById(R.id.fragment_dialog_option_upload_question_imvBackground);
		btUploadQuestion = (Button) view.findViewById(R.id.fragment_dialog_option_upload_question_btUploadQuestion);
		btMyquestion = (Button) view.findViewById(R.id.fragment_dialog_option_upload_question_btMyUploadedQuestion);
		btClose = (Button) view.findViewById(R.id.fragment_dialog_option_upload_question_btClose);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		ViewTreeObserver viewTreeObserver = imvBackground.getViewTreeObserver();
		// The background is loaded only after the first layout, and onGlobalLayout removes the
		// listener so it loads once per start.
		viewTreeObserver.addOnGlobalLayoutListener(this);

		btMyquestion.setOnClickListener(this);
		btUploadQuestion.setOnClickListener(this);
		btClose.setOnClickListener(this);
		// The font is read from the app assets on every start and applied to all three buttons.
		final Typeface typeTextview = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Facebook.ttf");

		btMyquestion.setTypeface(typeTextview);
		btUploadQuestion.setTypeface(typeTextview);
		btClose.setTypeface(typeTextview);

		btMyquestion.setText("Câu hỏi đã gửi");
		btUploadQuestion.setText("Gửi câu hỏi mới");

		// Both option buttons get the same pair of colour drawables, built through
		// Utils.backgoundDrawable.
		btUploadQuestion.setBackgroundDrawable(Utils.backgoundDrawable(
				new ColorDrawable(Color.parseColor("#000d31")),
				new ColorDrawable(Color.parseColor("#003988"))
				));
		btMyquestion.setBackgroundDrawable(Utils.backgoundDrawable(
				new ColorDrawable(Color.parseColor("#000d31")),
				new ColorDrawable(Color.parseColor("#003988"))
				));

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the loaded background bitmap when the fragment is destroyed.
		imvBackground.setImageBitmap(null);
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.fragment_dialog_option_upload_question_btClose:
			dismiss();
			break;
		case R.id.fragment_dialog_option_upload_question_btUploadQuestion:
			UploadQuestionDialog uploadQuestionDialog = new UploadQuestionDialog();
			// The next dialog is shown on the same fragment manager before this menu is dismissed,
			// so the screen is not left without a dialog between the two steps.
			uploadQuestionDialog.show(getFragmentManager(), "UploadQuestion");
			dismiss();
			break;
		case R.id.fragment_dialog_option_upload_question_btMyUploadedQuestion:
			MyUploadedQuestion myUploadedQuestion = new MyUploadedQuestion();
			myUploadedQuestion.show(getFragmentManager(), "MyUploadedQuestion");
			dismiss();
			break;
		default:
			break;
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onGlobalLayout() {
		// Removing the listener first stops later layout passes from loading the image again.
		imvBackground.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		// ImageLoader
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.loadImage("drawable://2130837901", new
				SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				imvBackground.setImageBitmap(loadedImage);
			}
		});

	}

}
