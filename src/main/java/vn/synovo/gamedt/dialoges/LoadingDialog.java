/*
 * Shows a full-screen loading view on a dark background and can close itself after a delay.
 * onCreateDialog keeps the created Dialog so the delayed task in autoDimiss can check and dismiss
 * it.
 */
package vn.synovo.gamedt.dialoges;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.concurrent.atomic.AtomicBoolean;

import vn.synovo.gamedt.R;

public class LoadingDialog extends DialogFragment {
	private Dialog dialogLoading;
	private AtomicBoolean showDialog;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		dialogLoading = super.onCreateDialog(savedInstanceState);
		return dialogLoading;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NORMAL,
				android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		showDialog = new AtomicBoolean(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.view_loading_data, container,
				false);
		view.findViewById(R.id.view_loading_data_form_loading).setVisibility(
				View.VISIBLE);
		view.setBackgroundColor(Color.parseColor("#00011d"));
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Posts the check on a Handler bound to the calling thread's Looper, so it must be called on a
	 * thread that has one, and after onCreateDialog has set dialogLoading. When the time is up, a
	 * showing dialog is dismissed and showDialog set false; otherwise showDialog is set true.
	 */
	public void autoDimiss(int milisecond) {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (dialogLoading.isShowing()) {
					dialogLoading.dismiss();
					showDialog.set(false);
				} else {
					showDialog.set(true);
				}
			}
		}, milisecond);
	}
}
