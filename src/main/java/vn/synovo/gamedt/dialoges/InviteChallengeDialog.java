/*
 * Sends a points challenge to another player. The challenge button checks connectivity and a
 * non-empty point field, hides the input, shows the loading view and sends an "InviteChallenge"
 * query with the target player, game and points. A "200" reply with data shows a confirmation and
 * closes the dialog after 2000 ms. Any other status restores the input and shows the error.
 * Cancel, or a click on the root view, dismisses, and onDismiss passes the arguments to the
 * registered listener.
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

public class InviteChallengeDialog extends DialogFragment implements
		OnLoadDataCompleteListener, OnClickListener {
	private View btChallenge, btCane;
	private OnDialogDimissListener onDialogDimissListener;
	private EditText edtPointChallenge;
	/**
	 * Request keys for the points and the target player of the challenge.
	 */
	private final String KEY_REQUEST_POINT = "point";
	private final String KEY_REQUEST_TO_PLAYER = "To_userid";
	private TextView tvNotifcation;
	/**
	 * Loading view, shown only while the invitation request is pending.
	 */
	private View fromLoadingData;
	private TextView tvTitle;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// set background dialog
		int divierId = dialog.getContext().getResources()
				.getIdentifier("android:id/titleDivider", null, null);
		@SuppressWarnings("deprecation")
		View divider = dialog.findViewById(divierId);
		if (divider != null) {
			divider.setBackgroundColor(Color.TRANSPARENT);
		}
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		return dialog;
	}

	public InviteChallengeDialog() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NORMAL,android.R.style.Theme_Black_NoTitleBar_Fullscreen);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_invite_challenge, container,
				false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		btCane = view.findViewById(R.id.fragment_invite_challenge_btCane);
		btChallenge = view.findViewById(R.id.fragment_invite_challenge_btChallenge);
		edtPointChallenge = (EditText) view.findViewById(R.id.fragment_invite_challenge_edtPoint);
		tvNotifcation = (TextView) view.findViewById(R.id.fragment_invite_challenge_tvNotification);
		fromLoadingData = view.findViewById(R.id.view_loading_data_form_loading);
		tvTitle = (TextView) view.findViewById(R.id.fragment_invite_challenge_tvTitle);
		// A click on the root view lands in the default branch of onClick and dismisses the
		// dialog.
		view.setOnClickListener(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		Typeface typeTextview = Typeface.createFromAsset(getActivity()
				.getAssets(), "fonts/Facebook.ttf");
		tvNotifcation.setTypeface(typeTextview);
		edtPointChallenge.setTypeface(typeTextview);
		tvTitle.setText(R.string.text_label_challenge);
		tvTitle.setTypeface(typeTextview);
		// Button listeners are attached on every start; setting the same listener again just
		// replaces it.
		btChallenge.setOnClickListener(this);
		btCane.setOnClickListener(this);
	}

	public void setOnDialogDimissListener(
			OnDialogDimissListener onDialogDimissListener) {
		this.onDialogDimissListener = onDialogDimissListener;
	}

	private void inviteChallengeToPlayer(String IDGame, String idPlay,
			String Point) {
		DataManager dataManager = DataManager.getIntanse(getActivity());
		HashMap<String, String> paramst = new HashMap<String, String>();
		paramst.put("TokenUser", dataManager.getToken());
		paramst.put("id", IDGame);
		paramst.put(KEY_REQUEST_POINT, Point);
		paramst.put(KEY_REQUEST_TO_PLAYER, idPlay);
		// The listener is set just before loading so the reply reaches this dialog.
		dataManager.setOnLoadDataCompleteListener(this);
		dataManager.loadData("InviteChallenge", paramst);
	}

	/**
	 * Dismisses the given fragment after 2000 ms on the current thread's looper, also when the app
	 * has been left meanwhile.
	 */
	private void dimissDialog(final DialogFragment dialog) {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				dialog.dismissAllowingStateLoss();
			}
		}, 2000);
	}

	@Override
	public void onClick(View v) {
		// Both buttons and the root view share this handler; the view id picks the action.
		switch (v.getId()) {
		case R.id.fragment_invite_challenge_btCane:
			dismiss();
			break;
		case R.id.fragment_invite_challenge_btChallenge:
			if (!Connect.isOnline()) {
				Toast.makeText(getActivity(), R.string.text_no_have_connect_internet,
						Toast.LENGTH_LONG).show();
			} else {
				Bundle paramst = getArguments();
				// The game id is read from "gameplay" and the target player from "id", unlike
				// HintDialog, where "id" is the game.
				String IDGame = paramst.getString("gameplay", "");
				String IDPlay = paramst.getString("id", "");
				String point = edtPointChallenge.getText().toString();
				// Only emptiness is checked; the text is sent exactly as typed.
				if (point.isEmpty()) {
					Toast.makeText(getActivity(), R.string.text_no_input_point,
							Toast.LENGTH_SHORT).show();
				} else {
					// Input and notice are hidden while loading; the non-200 branch of
					// onLoadDataComplete shows them again.
					tvNotifcation.setVisibility(View.GONE);
					edtPointChallenge.setVisibility(View.GONE);
					fromLoadingData.setVisibility(View.VISIBLE);
					inviteChallengeToPlayer(IDGame, IDPlay, point);
				}
			}
			break;
		default:
			dismiss();
			break;
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (onDialogDimissListener != null)
			onDialogDimissListener.onDialogDimiss(getArguments());
	}

	@Override
	public void onLoadDataComplete(String keyQuery, String status,
			String error, Object objectData) {
		// With null data nothing changes, so the loading view stays visible.
		if (objectData != null) {
			// Only the status is checked; the query key is not.
			switch (status) {
			case "200":
				String notification = getString(R.string.text_label_send_invite_challenge);
				fromLoadingData.setVisibility(View.GONE);
				tvNotifcation.setVisibility(View.VISIBLE);
				tvNotifcation.setText(notification);
				dimissDialog(InviteChallengeDialog.this);
				// Returning here skips the restore steps below, which apply to every status other
				// than "200".
				return;
			default:
				break;
			}
			fromLoadingData.setVisibility(View.GONE);
			tvNotifcation.setVisibility(View.VISIBLE);
			edtPointChallenge.setVisibility(View.VISIBLE);
			// The error text is shown as received, in place of the earlier notice.
			tvNotifcation.setText(error);
		}
	}
}
