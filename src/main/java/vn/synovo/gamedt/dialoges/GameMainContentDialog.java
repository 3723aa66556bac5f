/*
 * Shows a full-screen, untitled dialog for one contest, with a header and a content area that
 * holds either the contest details or a ratings table as a child fragment. onStart reads the
 * contest id, status, title and start and end times from the arguments and fills the header. It
 * stores the id in IDGame, which both child fragments are given, so onStart must run before any
 * button swaps the content. Two background bitmaps load asynchronously after the first layout pass
 * and are cleared in onDestroy. Back replaces this dialog with ListGameDialog, and close only
 * dismisses it.
 */
package vn.synovo.gamedt.dialoges;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import vn.synovo.gamedt.R;
import vn.synovo.gamedt.fragments.DetailOfGameFragment;
import vn.synovo.gamedt.fragments.RootFragment;
import vn.synovo.gamedt.fragments.TableRatingsFragment;
import vn.synovo.gamedt.utils.Connect;
import vn.synovo.gamedt.utils.TimeUtil;

@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
public class GameMainContentDialog extends DialogFragment implements OnClickListener, OnGlobalLayoutListener {
	private View llMain, llMaincontent;
	private TextView tvTitleDialog, tvTimePlay, tvNameGame;
	private Typeface typeTextview;
	/**
	 * Contest id read from the "id" argument in onStart, or an empty string when that key is
	 * absent; copied into the arguments of every child fragment.
	 */
	private String IDGame;

	@SuppressWarnings("deprecation")
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// The no-title feature has to be requested before the dialog gets its content, and the
		// view is attached only after this method returns.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A transparent window background leaves only the layout's own backgrounds visible.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.getWindow().getAttributes().windowAnimations = R.style.animation_dialog_show_inforamtion;
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The font is loaded once here and reused by onCreateView and onStart, which the fragment
		// lifecycle always calls after onCreate.
		typeTextview = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Facebook.ttf");
		// setStyle takes effect here because onCreate runs before onCreateDialog builds the
		// dialog.
		setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragmen_main_content, container, false);
		llMain = view.findViewById(R.id.fragment_main_content_llMain);
		llMaincontent = view.findViewById(R.id.fragment_main_content_llMainContent);
		view.findViewById(R.id.fragment_main_content_btClose).setOnClickListener(this);

		Button btBack = (Button) view.findViewById(R.id.fragment_main_content_btBack);
		Button btInformationGame = (Button) view.findViewById(R.id.fragment_maint_content_btGameInformation);
		Button btTopThere = (Button) view.findViewById(R.id.fragment_maint_contnent_btTopThrere);

		tvNameGame = (TextView) view.findViewById(R.id.fragment_main_content_tvNameGame);
		tvTimePlay = (TextView) view.findViewById(R.id.fragment_main_content_tvTimePlay);
		tvTitleDialog = (TextView) view.findViewById(R.id.fragment_maint_content_tvTitleDialog);

		btBack.setOnClickListener(this);
		btInformationGame.setOnClickListener(this);
		btTopThere.setOnClickListener(this);

		tvTitleDialog.setTypeface(typeTextview);
		btBack.setTypeface(typeTextview);
		btInformationGame.setTypeface(typeTextview);
		btTopThere.setTypeface(typeTextview);

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// The listener removes itself on the first layout pass, so backgrounds load once per
		// onStart and again after each restart.
		ViewTreeObserver viewTreeObserver = llMain.getViewTreeObserver();
		viewTreeObserver.addOnGlobalLayoutListener(this);
		// Arguments must be set by the caller, because no null check is made before they are read.
		Bundle params = getArguments();
		IDGame = params.getString("id", "");
		String status = params.getString("status", "");
		String Title = params.getString("title", "");
		String timeStart = TimeUtil.converDateTimeToStringByFormat(params.getString("datestart", ""),
				"HH:mm dd/MM/yyyy");
		String timeEnd = TimeUtil.converDateTimeToStringByFormat(params.getString("dateend", ""), "HH:mm dd/MM/yyyy");
		// The start time goes on the first line and the end time on the second, both in the format
		// hours:minutes day/month/year.
		String timePlay = timeStart + "\n" + timeEnd;
		tvTimePlay.setText(timePlay);
		tvNameGame.setText(Title);
		tvNameGame.setTypeface(typeTextview);
		tvTimePlay.setTypeface(typeTextview);
		String titleDialog = "";
		// Status "0" to "3" each pick a fixed title, and any other value, including a missing
		// status, leaves the title empty.
		switch (status) {
		case "0":
			titleDialog = "Cuộc thi sắp diễn ra";
			break;
		case "1":
			titleDialog = "Cuộc thi đang diễn ra";
			break;
		case "2":
			titleDialog = "Cuộc thi đã diễn ra";
			break;
		case "3":
			titleDialog = "Cuộc thi đang tạm dừng";
			break;
		default:
			break;
		}
		tvTitleDialog.setText(titleDialog);

		// When offline, only a toast is shown and the content container keeps whatever it held.
		if (!Connect.isOnline()) {
			Toast.makeText(getActivity(), R.string.text_no_have_connect_internet, Toast.LENGTH_LONG).show();
		} else {
			setFragmentDetailOfGame();
		}

	}

	private void setFragmentDetailOfGame() {
		Bundle params = new Bundle();
		params.putString("id", IDGame);
		RootFragment fragmentDetialOfgame = new DetailOfGameFragment();
		fragmentDetialOfgame.setArguments(params);
		changefragment(fragmentDetialOfgame);
	}

	private void setFragmentTableRating() {
		Bundle params = new Bundle();
		params.putString("id", IDGame);
		// Both flags are false, so the ratings table opens without paging and without the player's
		// own position.
		params.putBoolean("LOADMORE", false);
		params.putBoolean("SHOWMYPOSITION", false);
		RootFragment fragmentTableRating = new TableRatingsFragment();
		fragmentTableRating.setArguments(params);
		changefragment(fragmentTableRating);
	}

	private void changefragment(RootFragment fragment) {
		FragmentManager myFragmentManager = getChildFragmentManager();
		FragmentTransaction myTransact = myFragmentManager.beginTransaction();
		// replace removes the current child before adding the new one, so the container never
		// holds more than one fragment; commit runs asynchronously.
		myTransact.replace(R.id.fragment_maint_content_flContent, fragment);
		myTransact.commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fragment_maint_content_btGameInformation:
			setFragmentDetailOfGame();
			break;
		case R.id.fragment_maint_contnent_btTopThrere:
			setFragmentTableRating();
			break;
		case R.id.fragment_main_content_btBack:
			// The list dialog is shown on the parent fragment manager before this one is
			// dismissed, so the user never sees an empty screen between them.
			ListGameDialog informationFragment = new ListGameDialog();
			informationFragment.show(getFragmentManager(), "ListGameFragment");
			this.setShowsDialog(true);
			dismiss();
			break;
		case R.id.fragment_main_content_btClose:
			dismiss();
			break;
		default:
			break;
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onDestroy() {
		super.onDestroy();
		llMain.setBackgroundDrawable(null);
		llMaincontent.setBackgroundDrawable(null);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onGlobalLayout() {
		// Removing the listener first stops later layout passes from starting the image loads
		// again.
		llMain.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.loadImage("drawable://2130837627", new SimpleImageLoadingListener() {

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// The bitmap is applied whenever the loader finishes, which can be some time after
				// layout.
				llMain.setBackgroundDrawable(new BitmapDrawable(loadedImage));
			}
		});

		imageLoader.loadImage("drawable://2130837625", new SimpleImageLoadingListener() {

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				llMaincontent.setBackgroundDrawable(new BitmapDrawable(loadedImage));
			}
		});
	}

}
