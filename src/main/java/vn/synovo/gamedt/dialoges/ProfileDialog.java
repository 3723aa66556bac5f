/*
 * Shows one player's profile in a fullscreen dialog, either from profile JSON passed in the
 * arguments or from a "Profile" request sent through DataManager. onCreate sets the style and the
 * avatar image options, and onCreateView binds the views. onStart runs each time the dialog is
 * shown: it puts up the loading form and picks the source. Arguments with readable JSON are shown
 * at once. Otherwise the profile is requested with the member id, or with no id when there are no
 * arguments. The answer arrives in onLoadDataComplete, which fills the same views. The challenge
 * and gift buttons open child dialogs with the same arguments, and closing either of them closes
 * this one.
 */
package vn.synovo.gamedt.dialoges;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions.Builder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

import org.json.JSONObject;

import vn.synovo.gamedt.R;
import vn.synovo.gamedt.interfaces.OnDialogDimissListener;
import vn.synovo.gamedt.interfaces.OnLoadDataCompleteListener;
import vn.synovo.gamedt.models.DataManager;
import vn.synovo.gamedt.utils.CheckData;
import vn.synovo.gamedt.utils.Connect;
import vn.synovo.gamedt.widget.CircleImageView;

@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
public class ProfileDialog extends DialogFragment implements OnLoadDataCompleteListener,OnClickListener, OnDialogDimissListener {

	private Button btChallenge;
	private TextView tvFullName,tvTitle;
	private CircleImageView imvAvatar;
	private ActionBarActivity activity;
	private View formLoadingData;
	private TextView tvUserName, tvPoint,tvPosition,tvTotalWin;
	private DisplayImageOptions diOption;
	private Button btDimiss,btGiftOwl;
	private View formMain;
	/**
	 * Member id from the "id" argument, or "" when that key is absent; it stays null when there
	 * are no arguments at all.
	 */
	private String IDMember;
	/**
	 * The arguments bundle, kept so onClick can pass it on to the challenge and gift dialogs; null
	 * when the dialog was opened without arguments.
	 */
	private Bundle paramst;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		/** Remove dialog title */
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		/** Remove line space between title and content in new version android */
		int divierId = dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
		View divider = dialog.findViewById(divierId);
		if(divider != null)
			divider.setBackgroundColor(Color.TRANSPARENT);
		/** Set background color */
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#CC032F4E")));
		return dialog;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host must be an ActionBarActivity or this cast throws; the stored activity is what
		// getProfile passes to DataManager.
		activity = (ActionBarActivity) getActivity();
		
		// The default avatar shows while an image loads and when its URI is empty, on both the
		// argument path and the request path.
		Builder diBuilder = new DisplayImageOptions.Builder();
		diBuilder.showImageOnLoading(R.drawable.icon_avatar_default);
		diBuilder.showImageForEmptyUri(R.drawable.icon_avatar_default);
		diBuilder.showImageForEmptyUri(R.drawable.icon_avatar_default);
		diOption = diBuilder.build();
		// Called in onCreate, which runs before onCreateDialog, so the fullscreen theme applies to
		// the dialog built there.
		setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_dialog_profile, container, false);
		formLoadingData = view.findViewById(R.id.view_loading_data_form_loading);
		imvAvatar = (CircleImageView)view.findViewById(R.id.fragment_dialog_profile_imvAvata);
		tvPoint = (TextView) view.findViewById(R.id.fragment_dialog_profile_tvPoint);
		tvFullName = (TextView) view.findViewById(R.id.fragment_dialog_profile_tvFullname);
		tvPosition = (TextView)view.findViewById(R.id.fragment_dialog_profile_tvPosition);
		tvTotalWin = (TextView)view.findViewById(R.id.fragment_dialog_profile_tvTotalWin);
		tvUserName = (TextView)view.findViewById(R.id.fragment_dialog_profile_tvUserName);
		btChallenge = (Button) view.findViewById(R.id.fragment_dialog_profile_btChallenge);
		btDimiss = (Button)view.findViewById(R.id.fragment_dialog_profile_btDimiss);
		btGiftOwl = (Button)view.findViewById(R.id.fragment_dialog_profile_btGiftOwl);
		tvTitle = (TextView)view.findViewById(R.id.fragment_dialog_profile_tvTitle);
		formMain = view.findViewById(R.id.fragment_dialog_profile_llMain);
		
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		
		// The main form stays hidden on each start until parseDataToUI or onLoadDataComplete shows
		// a profile.
		formMain.setVisibility(View.GONE);
		formLoadingData.setVisibility(View.VISIBLE);
		
		btChallenge.setOnClickListener(this);
		btDimiss.setOnClickListener(this);
		btGiftOwl.setOnClickListener(this);
		
		Typeface typeTextview = Typeface.createFromAsset(getActivity().getAssets(),"fonts/Facebook.ttf");
		tvTotalWin.setTypeface(typeTextview);
		tvFullName.setTypeface(typeTextview);
		tvUserName.setTypeface(typeTextview);
		btChallenge.setTypeface(typeTextview);
		btDimiss.setTypeface(typeTextview);
		tvTitle.setTypeface(typeTextview);
		tvPoint.setTypeface(typeTextview);
		tvPosition.setTypeface(typeTextview);
		btGiftOwl.setTypeface(typeTextview);
		
		tvTitle.setText("Thông tin người chơi");
		
		// Offline, nothing is requested and the loading form stays up until the dialog is closed.
		if(!Connect.isOnline()){
			Toast.makeText(getActivity(), R.string.text_no_have_connect_internet, Toast.LENGTH_LONG).show();
			return;
		}
		
	   paramst = getArguments();
		
		/** Public dialog*/
		if(paramst != null){	
			IDMember = paramst.getString("id", "");
			String sProfileUser = paramst.getString("jsonobject", "");
			
			byte[] byteBitmap = paramst.getByteArray("byte_arrya_bitmap");
			// A contest's list of players passes the id alone; the profile loaded by id brings the
			// avatar then.
			if(byteBitmap != null){
				Bitmap bmAvatar = BitmapFactory.decodeByteArray(byteBitmap, 0, byteBitmap.length);
				imvAvatar.setImageBitmap(bmAvatar);
			}
			
			// parseDataToUI returns true when the passed JSON can't be used. Example: arguments
			// with "id" "42" and no "jsonobject" give an empty string, so the parse fails and
			// "Profile" is requested with id "42".
			boolean loadProfile = parseDataToUI(sProfileUser);
			if(loadProfile)
				getProfile("Profile", IDMember);
		}
		
		/** Private dialog*/
		else{
			// With no arguments, the request is sent with the user token and without an "id".
			getProfile("Profile", null);
		}
	}
	
	
	/**
	 * Shows the given profile JSON in the views.
	 * @param sProfileUser profile as JSON text
	 * @return true if the JSON could not be parsed and the profile has to be loaded
	 */
	private boolean parseDataToUI(String sProfileUser) {
		try {
			// Every key is read before any view is touched. A single missing key therefore throws
			// before the views change, and the loading form stays up for the request that follows.
			JSONObject profileUser = new JSONObject(sProfileUser);
			String userName = profileUser.getString("username");
			String fullName = profileUser.getString("fullname");
			String position = profileUser.getString("no");
			String point = profileUser.getString("point");
			String totalWin = profileUser.getString("totalwin");
			String avatar = profileUser.getString("avatarbig");
			
			
			tvFullName.setText("Tên người chơi: " +CheckData.checkString(fullName, "Player"));
			tvUserName.setText("Tên tài khoản: " +CheckData.checkString(userName, ""));
			tvPoint.setText("Điểm: " +CheckData.checkString(point, ""));
			tvPosition.setText("Xếp hạng: " +CheckData.checkString(position, ""));
			tvTotalWin.setText("Chiến thắng: " +CheckData.checkString(totalWin, ""));
			
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(avatar, imvAvatar, diOption);
			
			// Only a fully parsed profile swaps the loading form for the main one.
			formLoadingData.setVisibility(View.GONE);
			formMain.setVisibility(View.VISIBLE);
			
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		}
		
	}
	
	private void getProfile(String keyRequest, String IDMember){
		// The request always carries the user token, and adds "id" only when one is given.
		DataManager dataManager = DataManager.getIntanse(activity);
		HashMap<String, String> paramst = new HashMap<String, String>();
		paramst.put("TokenUser", dataManager.getToken());
		if(IDMember != null)
			paramst.put("id", IDMember);
		
		// The listener is set before loadData so that the result is delivered to
		// onLoadDataComplete in this dialog.
		dataManager.setOnLoadDataCompleteListener(this);
		dataManager.loadData(keyRequest, paramst);
	}

	@Override
	public void onClick(View v) {
		// Views are compared by reference. paramst may be null here, and the child dialogs then
		// get no arguments.
		if(v == btChallenge){
			InviteChallengeDialog inviteChallenge = new InviteChallengeDialog();
			inviteChallenge.setArguments(paramst);
			inviteChallenge.setOnDialogDimissListener(this);
			inviteChallenge.show(getFragmentManager(), "InviteChallenge");
		}else if(v == btDimiss)
			dismiss();
		else if(v == btGiftOwl){
			GiftOwlDialog giftOwlDialog = new GiftOwlDialog();
			giftOwlDialog.setArguments(paramst);
			giftOwlDialog.setOnDialogDimissListener(this);
			giftOwlDialog.show(getFragmentManager(), "GiftOwlDialog");
		}
	}

	@Override
	public void onLoadDataComplete(String keyQuery, String status,
			String error, Object dataReslust) {
		
		// The loading form is hidden before parsing. If the result is not the map of "infor" and
		// "game" or lacks a key, the exception is only logged and the form shows whatever text it
		// already had.
		formLoadingData.setVisibility(View.GONE);
		formMain.setVisibility(View.VISIBLE);
		// A refused request shows the server's message.
		if(!"200".equals(status) && error != null && !error.isEmpty())
			Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
		
		try {
			JSONObject object = (JSONObject) ((HashMap<?, ?>) dataReslust).get("infor");
			String FullName = CheckData.checkString(object.getString("fullname"), "");
			String UserName = CheckData.checkString(object.getString("username"), "");
			String avatar = CheckData.checkString(object.getString("avatar"), "");
			
			// An empty full name hides its line instead of showing a bare label, and nothing in
			// this dialog makes that line visible again.
			if(FullName.isEmpty())
				tvFullName.setVisibility(View.GONE);
			else
				tvFullName.setText("Full name: " + FullName);
			
			tvUserName.setText("User name: " + UserName);
			
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(avatar, imvAvatar, diOption);
			
			tvTotalWin.setText("Chiến thắng: " + CheckData.checkString(object.getString("totalwin"), ""));
			// The points and rank are the player's in the open contest, under "game", which is
			// empty when he plays none.
			JSONObject game = (JSONObject) ((HashMap<?, ?>) dataReslust).get("game");
			// optString gives "" for a missing key, so an empty "game" object leaves these two
			// labels without a value instead of throwing.
			tvPoint.setText("Điểm: " + CheckData.checkString(game.optString("point"), ""));
			tvPosition.setText("Xếp hạng: " + CheckData.checkString(game.optString("rank"), ""));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// Removes the avatar bitmap from its view once the dialog closes, whichever path set it.
		imvAvatar.setImageBitmap(null);
	}

	@Override
	public void onDialogDimiss(Bundle data) {
		// Closing the challenge or gift dialog also closes this profile, also when that close comes
		// after the app is left.
		dismissAllowingStateLoss();
	}
}
