/*
 * Builds a hint popup once, in the constructor, from the same layout HintDialog uses, hosted in an
 * EasyDialog anchored to a view. showPopupHint first starts typing a fixed message and then
 * positions and shows the popup under the given view. The dismiss button and touches outside both
 * close it. No server request is made.
 */
package vn.synovo.gamedt.dialoges;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import vn.synovo.gamedt.R;
import vn.synovo.gamedt.interfaces.OnLoadDataCompleteListener;
import vn.synovo.gamedt.utils.Utils;
import vn.synovo.gamedt.widget.EasyDialog;
import vn.synovo.gamedt.widget.TextWriterView;

public class HintPopup implements OnLoadDataCompleteListener, OnClickListener {
	private EasyDialog dialogHint;
	private Bundle bundle;
	private TextWriterView tvHint;

	public HintPopup(Activity activity) {
		createPopupHint(activity);
	}

	public void setArguments(Bundle bundle) {
		this.bundle = bundle;
	}

	/**
	 * Typing starts before show, so the animation is already running when the popup appears.
	 */
	public void showPopupHint(View view) {
		getHintQuestion();
		dialogHint.setLocationByAttachedView(view);
		dialogHint.show();
	}

	@SuppressWarnings("deprecation")
	private void createPopupHint(Activity activity) {
		Typeface typeTextview = Typeface.createFromAsset(activity.getAssets(),
				"fonts/Facebook.ttf");
		View view = activity.getLayoutInflater().inflate(R.layout.fragment_hint,
				null);
		tvHint = (TextWriterView) view.findViewById(R.id.fragment_hint_tvHint);
		Button btDismiss = (Button) view.findViewById(R.id.fragment_hint_btDimiss);
		btDismiss.setOnClickListener(this);
		btDismiss.setTypeface(typeTextview);
		// The button background is built by Utils.backgoundDrawable from a semi-transparent grey
		// and a transparent drawable.
		btDismiss
				.setBackground(Utils.backgoundDrawable(new ColorDrawable(Color
						.parseColor("#b3828282")), new ColorDrawable(
						Color.TRANSPARENT)));
		tvHint.setTypeface(typeTextview);
		dialogHint = new EasyDialog(activity);
		dialogHint.setLayout(view);
		dialogHint.setGravity(EasyDialog.GRAVITY_BOTTOM);
		dialogHint.setBackgroundColor(activity.getResources().getColor(
				R.color.color_white));
		dialogHint.setAnimationTranslationShow(EasyDialog.DIRECTION_Y, 1000,
				800, -100, -50, 50, 0);
		dialogHint.setAnimationTranslationDismiss(EasyDialog.DIRECTION_Y, 500,
				0, 800);
		dialogHint.setAnimationAlphaShow(1000, 0.3f, 1.0f);
		// Besides the dismiss button, a touch outside closes the popup.
		dialogHint.setTouchOutsideDismiss(true);
		dialogHint.setMatchParent(true);
		dialogHint.setMarginLeftAndRight(24, 24);
		dialogHint.setOutsideColor(activity.getResources().getColor(
				R.color.outside_color_gray));
	}

	public void dismissPopupHint() {
		dialogHint.dismiss();
	}

	public void getHintQuestion() {
		// The delay is reset on every call, so each show types at the same speed.
		tvHint.setCharacterDelay(50);
		tvHint.animateText("Đây là gợi ý của câu hỏi ! Gợi ý đang trong giai đoạn thử nghiệm, gợi ý cho câu hỏi sẽ hoàn thiện trong các phiên bản tiếp theo !  ");
	}

	@Override
	public void onLoadDataComplete(String keyQuery, String status,
			String error, Object dataReslust) {

	}

	@Override
	public void onClick(View view) {
		dialogHint.dismiss();
	}

}
