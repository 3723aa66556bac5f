/*
 * Builds one list from three sources: pushed rewards read from preferences in onCreate, rewards
 * loaded with "LoadConfig" on each online start, and notification items broadcast while the dialog
 * is resumed. The list is given to the adapter in onCreate, and each change to it is followed by
 * notifyDataSetChanged. A "time" key marks a pushed reward, and only those items react to a click,
 * which removes them from both the list and the preferences. The background image is loaded once
 * the layout is first measured, and it is dropped in onDestroy.
 */
package vn.synovo.gamedt.dialoges;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import vn.synovo.gamedt.R;
import vn.synovo.gamedt.adapter.RewardListViewAdapter;
import vn.synovo.gamedt.interfaces.OnLoadDataCompleteListener;
import vn.synovo.gamedt.models.DataManager;
import vn.synovo.gamedt.utils.Connect;

/**
 * Fullscreen list of rewards loaded with "LoadConfig", after the pushed rewards kept in the
 * "notification" preferences. While resumed, it also appends notification items that arrive by
 * local broadcast.
 */
public class RewardDialog extends DialogFragment implements
		OnClickListener,OnItemClickListener,
		OnLoadDataCompleteListener, OnGlobalLayoutListener {

	private View llMain;
	private ListView lvContent;
	private RewardListViewAdapter adapter;
	/**
	 * Shared by onCreate, onStart, the broadcast receiver, onItemClick and onLoadDataComplete;
	 * items without "time" are the loaded rewards.
	 */
	private List<JSONObject> listData;
	private Activity activity;
	private TextView tvMsg,tvTitle;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		/** Remove dialog title */
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		dialog.getWindow().getAttributes().windowAnimations = R.style.animation_dialog_show_inforamtion;
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);

		activity = getActivity();

		listData = new ArrayList<JSONObject>();
		// The rewards pushed while the list was closed, kept under their time (see onItemClick).
		for(Map.Entry<String, ?> entry : activity.getSharedPreferences("notification", Context.MODE_PRIVATE).getAll().entrySet()){
			HashMap<String, Object> reward = new HashMap<String, Object>();
			// Each preference key becomes "time" and its value becomes "title"; the items follow
			// the iteration order of the map that getAll returns.
			reward.put("time", entry.getKey());
			reward.put("title", entry.getValue());
			listData.add(new JSONObject(reward));
		}
		adapter = new RewardListViewAdapter(activity, listData);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_reward, container, false);

		llMain = view.findViewById(R.id.fragment_reward_llMain);

		lvContent = (ListView)view.findViewById(R.id.fragment_reward_lvContent);
		tvTitle = (TextView)view.findViewById(R.id.fragment_reward_tvTitle);

		View viewFooter = activity.getLayoutInflater().inflate(R.layout.view_footer_notifcation_listview, null);
		tvMsg = (TextView) viewFooter.findViewById(R.id.view_footer_notification_listview_tvMsg);
		// The footer is added as not selectable, so a tap on it never reaches onItemClick.
		lvContent.addFooterView(viewFooter, null, false);

		view.findViewById(R.id.fragment_reward_btClose).setOnClickListener(this);
		// A tap on the root view also dismisses, so the close button and the backdrop act the
		// same.
		view.setOnClickListener(this);

		OverScrollDecoratorHelper.setUpOverScroll(lvContent);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		
		ViewTreeObserver viewTreeObserver = llMain.getViewTreeObserver();
		// Registered on each start and removed on its first call in onGlobalLayout, so the
		// background loads once per start.
		viewTreeObserver.addOnGlobalLayoutListener(this);

		Typeface typeTextview = Typeface.createFromAsset(getActivity().getAssets(),"fonts/Facebook.ttf");
		tvMsg.setTypeface(typeTextview);
		tvTitle.setTypeface(typeTextview);
		tvTitle.setText("Phần thưởng".toUpperCase());

		lvContent.setOnItemClickListener(this);
		lvContent.setAdapter(adapter);

		// Offline, the pushed rewards already in the list stay on screen and nothing is loaded.
		if(!Connect.isOnline()){
			Toast.makeText(getActivity(),R.string.text_no_have_connect_internet, Toast.LENGTH_LONG).show();
			return;
		}
		// The level rewards are loaded again below, so those held from an earlier start go first.
		// The pushed rewards, which carry a "time", stay.
		for(int i = listData.size() - 1; i >= 0; i--)
			if(!listData.get(i).has("time"))
				listData.remove(i);
		adapter.notifyDataSetChanged();
		getConfig();
	}

	private void getConfig(){
		DataManager dataManager = DataManager.getIntanse(activity);
		HashMap<String, String> paramst = new HashMap<String, String>();
		paramst.put("TokenUser", dataManager.getToken());

		// The listener is set before loadData so that the "LoadConfig" result reaches
		// onLoadDataComplete in this dialog.
		dataManager.setOnLoadDataCompleteListener(this);
		dataManager.loadData("LoadConfig", paramst);
	}

	@Override
	public void onClick(View v) {
		dismiss();
	}

	private BroadcastReceiver dataReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			try {
				// An intent without "intent_type" throws here and is only logged. Accepted items
				// are appended to the end of the list.
				if(intent.getStringExtra("intent_type").equals("notification_rooftop_owl")){
					String sJSon= intent.getStringExtra("jsonobject");
					if(sJSon != null){
						JSONObject objectNotification = new JSONObject(sJSon);
						listData.add(objectNotification);
						adapter.notifyDataSetChanged();
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}		
	};

	@Override
	public void onPause() {
		super.onPause();
		// Paired with the registration in onResume, so broadcast items are added only while the
		// dialog is resumed.
		LocalBroadcastManager.getInstance(activity).unregisterReceiver(dataReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();

		IntentFilter intentFilter = new IntentFilter("vn.synovo.action.NOTIFICATION");
		LocalBroadcastManager.getInstance(activity).registerReceiver(dataReceiver, intentFilter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(activity).unregisterReceiver(dataReceiver);
		// Drops the background drawable that onGlobalLayout set.
		llMain.setBackgroundDrawable(null);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,long id) {
		try {
			// Loaded rewards have no "time", so clicks on them do nothing.
			if(((JSONObject)adapterView.getItemAtPosition(position)).has("time")){

				/** Read the clicked item before it is removed from the list */
				JSONObject object = (JSONObject)adapterView.getItemAtPosition(position);

				// The click position is used as the list index. That holds because the list has no
				// header views and the footer can't be clicked.
				listData.remove(position);
				adapter.notifyDataSetChanged();

				if(listData.size() == 0)
					tvMsg.setText("Không có thông báo nào");

				SharedPreferences shap = activity.getSharedPreferences("notification", Context.MODE_PRIVATE);
				Editor edit = shap.edit();

				// The item's "time" is the same preference key onCreate read it from, so the
				// removed reward doesn't come back the next time the dialog opens.
				edit.remove(object.getString("time"));
				edit.commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onGlobalLayout() {
		// Removed before loading so that a later layout pass doesn't start the load again.
		llMain.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.loadImage("drawable://2130837628",  new SimpleImageLoadingListener(){

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				llMain.setBackgroundDrawable(new BitmapDrawable(loadedImage));
			}
		});
	}

	@Override
	public void onLoadDataComplete(String keyQuery, String status, String error,Object dataReslust) {
		switch (keyQuery) {
		case "LoadConfig":
			// This local list shadows the field; its rewards are appended after the pushed rewards
			// already held in this.listData.
			List<JSONObject> listData = (List<JSONObject>) dataReslust;
			this.listData.addAll(listData);
			adapter.notifyDataSetChanged();

			// The message depends only on how many rewards were loaded, not on the pushed items
			// already listed.
			if(listData.size() == 0)
				tvMsg.setText("Không có phần thưởng nào");
			break;
		}
	}
}
