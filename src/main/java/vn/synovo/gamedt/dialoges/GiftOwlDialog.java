/*
 * Lets the user send an amount of points to another player. The recipient id comes from the "id"
 * argument and the amount from the text field, and both go to DataManager as the "GiftOwl" query
 * together with the user's token. While the request runs, the input and the notice are hidden
 * behind a loading view. When the reply arrives its message is shown: with status "200" the dialog
 * closes itself two seconds later, and otherwise the input comes back for another try. When the
 * dialog is dismissed, an optional OnDialogDimissListener receives the dialog's arguments.
 */
package vn.synovo.gamedt.dialoges;

import android.app.Dialog;
import android.content.DialogInterface;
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
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import vn.synovo.gamedt.R;
import vn.synovo.gamedt.interfaces.OnDialogDimissListener;
import vn.synovo.gamedt.interfaces.OnLoadDataCompleteListener;
import vn.synovo.gamedt.models.DataManager;
import vn.synovo.gamedt.utils.Connect;

public class GiftOwlDialog extends DialogFragment implements OnClickListener, OnLoadDataCompleteListener {
	private View btCane, btGift, fromLoadingData;
	private TextView tvNotifcation, tvTitle;
	private EditText edtPointChallenge;
	private OnDialogDimissListener onDialogDimissListener;

	/**
	 * Request parameter names for the amount and the receiving player.
	 */
	private final String KEY_REQUEST_AMOUNT = "amount";
	private final String KEY_REQUEST_TO_PLAYER = "receiverid";

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// The title divider is looked up by name at runtime; if it is not found, findViewById
		// gives null and the recolouring is skipped.
		int divierId = dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
		View divider = dialog.findViewById(divierId);
		if (divider != null) {
			divider.setBackgroundColor(Color.TRANSPARENT);
		}
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_dialog_gift_owl, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		btCane = view.findViewById(R.id.fragment_gift_owl_btCane);
		btGift = view.findViewById(R.id.fragment_gift_owl_btGift);
		edtPointChallenge = (EditText) view.findViewById(R.id.fragment_gift_owl_edtPoint);
		tvNotifcation = (TextView) view.findViewById(R.id.fragment_gift_owl_tvNotification);
		fromLoadingData = view.findViewById(R.id.view_loading_data_form_loading);
		tvTitle = (TextView) view.findViewById(R.id.fragment_gift_owl_tvTitle);
		// A tap on the root view falls into the default branch of onClick and dismisses the
		// dialog, so tapping outside the buttons closes it.
		view.setOnClickListener(this);

	}

	@Override
	public void onStart() {
		super.onStart();
		Typeface typeTextview = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Facebook.ttf");
		tvNotifcation.setTypeface(typeTextview);
		edtPointChallenge.setTypeface(typeTextview);
		tvTitle.setText(R.string.text_label_gift_owl);
		tvTitle.setTypeface(typeTextview);
		btGift.setOnClickListener(this);
		btCane.setOnClickListener(this);

	}

	public void setOnDialogDimissListener(OnDialogDimissListener onDialogDimissListener) {
		this.onDialogDimissListener = onDialogDimissListener;
	}

	/**
	 * The Handler posts to the thread that calls this method. dismissAllowingStateLoss still works
	 * if state has been saved during the two-second delay.
	 */
	private void dimissDialog(final DialogFragment dialog) {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				dialog.dismissAllowingStateLoss();
			}
		}, 2000);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fragment_gift_owl_btCane:
			dismiss();
			break;
		case R.id.fragment_gift_owl_btGift:
			if (!Connect.isOnline()) {
				Toast.makeText(getActivity(), R.string.text_no_have_connect_internet, Toast.LENGTH_LONG).show();
			} else {
				String IDPlay = getArguments().getString("id", "");
				String amount = edtPointChallenge.getText().toString();
				// Only an empty field is rejected, and the form stays as it was; the text is not
				// otherwise checked before it is sent.
				if (amount.isEmpty()) {
					Toast.makeText(getActivity(), R.string.text_no_input_point, Toast.LENGTH_SHORT).show();
					break;
				}
				tvNotifcation.setVisibility(View.GONE);
				edtPointChallenge.setVisibility(View.GONE);
				fromLoadingData.setVisibility(View.VISIBLE);
				// The form is swapped for the loading view before the request so it cannot be sent
				// twice while waiting.
				giftOwlToPlayer(IDPlay, amount);
			}
			break;
		default:
			dismiss();
			break;
		}
	}

	private void giftOwlToPlayer(String iDPlay, String amount) {
		DataManager dataManager = DataManager.getIntanse(getActivity());
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("TokenUser", dataManager.getToken());
		params.put(KEY_REQUEST_AMOUNT, amount);
		params.put(KEY_REQUEST_TO_PLAYER, iDPlay);
		dataManager.setOnLoadDataCompleteListener(this);
		dataManager.loadData("GiftOwl", params);
	}

	/**
	 * Fires for every dismissal, including the timed one after success, and passes the original
	 * arguments back.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (onDialogDimissListener != null) {
			onDialogDimissListener.onDialogDimiss(getArguments());
		}
	}

	@Override
	public void onLoadDataComplete(String keyQuery, String status, String error, Object objectData) {
		if (objectData != null) {
			switch (status) {
			case "200":
				fromLoadingData.setVisibility(View.GONE);
				tvNotifcation.setVisibility(View.VISIBLE);
				tvNotifcation.setText(error);
				dimissDialog(this);
				return;
			default:
				break;
			}
			fromLoadingData.setVisibility(View.GONE);
			tvNotifcation.setVisibility(View.VISIBLE);
			edtPointChallenge.setVisibility(View.VISIBLE);
			tvNotifcation.setText(error);
		}
	}

}
