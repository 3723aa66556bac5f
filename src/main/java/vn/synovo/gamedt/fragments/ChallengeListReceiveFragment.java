/*
 * Lists incoming challenge invitations for one game and lets the user accept or refuse each row.
 * Items arrive in two ways: a "Challenge" query through DataManager on each online start, and
 * local broadcasts with action "vn.synovo.action.NOTIFICATION", which are appended while the
 * fragment is resumed. An accept or refuse click sends "AnswerChallene" with "1" or "0" and the
 * row's "inviteid". The clicked position is remembered so that a 200 reply removes that row. An
 * online start also clears the stored challenge notification count and lowers the app badge by it.
 */
package vn.synovo.gamedt.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadgeException;
import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONObject;

import vn.synovo.gamedt.R;
import vn.synovo.gamedt.adapter.InviteChallengeListViewAdapter;
import vn.synovo.gamedt.interfaces.OnLoadDataCompleteListener;
import vn.synovo.gamedt.models.DataManager;
import vn.synovo.gamedt.utils.Connect;

public class ChallengeListReceiveFragment extends Fragment implements AdapterView.OnItemClickListener, OnLoadDataCompleteListener {
	private ListView lvContent;
	private View formLoading;
	private TextView tvMsg;
	
	private List<JSONObject> listData;
	private InviteChallengeListViewAdapter adapter;
	
	private Activity activity;
	/**
	 * Index of the row whose answer is waiting for a reply, or -1 when none is waiting. A second
	 * click before the reply overwrites it, so only the latest click's row is removed.
	 */
	private int positionClick;
	
	private String IDGame;
    /**
     * Only intents whose "intent_type" is "notification_challenge" add a row, built from the
     * "jsonobject" extra. A missing extra or malformed JSON ends in the catch, and no row is
     * added.
     */
    private BroadcastReceiver dataReceiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try{
				if(intent.getStringExtra("intent_type").equals("notification_challenge")){
					String stringJson=intent.getStringExtra("jsonobject");
					JSONObject objectInfor=new JSONObject(stringJson);
					listData.add(objectInfor);
					adapter.notifyDataSetChanged();
					// Clears any empty-list message now that there is at least one invitation.
					tvMsg.setText("");
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.activity=this.getActivity();
		this.positionClick=-1;
		this.IDGame="";
		this.listData=new ArrayList<>();
		this.adapter=new InviteChallengeListViewAdapter(activity, listData);
		this.adapter.setTypeDisplay(InviteChallengeListViewAdapter.TypeDisplay.RECEIVE_CHALLENGE);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_challenge_list_receive, container, false);
		this.lvContent=(ListView) view.findViewById(R.id.fragment_challenge_list_receive_lvContent);
		this.formLoading=view.findViewById(R.id.view_loading_data_form_loading);
		View viewFooter=activity.getLayoutInflater().inflate(R.layout.view_footer_notifcation_listview, null);
		this.tvMsg=(TextView) viewFooter.findViewById(R.id.view_footer_notification_listview_tvMsg);
		this.lvContent.addFooterView(viewFooter, null, false);
		// layout effect over scroll
		OverScrollDecoratorHelper.setUpOverScroll(this.lvContent);
		return view;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		this.lvContent.setVisibility(View.GONE);
		this.formLoading.setVisibility(View.VISIBLE);
		this.lvContent.setAdapter(this.adapter);
		this.lvContent.setOnItemClickListener(this);
		Typeface typeTextview=Typeface.createFromAsset(getActivity().getAssets(),"fonts/Facebook.ttf");
		this.tvMsg.setTypeface(typeTextview);
		// goi ham kiem tra ket noi trong utils
		if(!Connect.isOnline()){
			Toast.makeText(getActivity(),R.string.text_no_have_connect_internet, Toast.LENGTH_LONG).show();
			this.formLoading.setVisibility(View.GONE);
			this.lvContent.setVisibility(View.VISIBLE);
		}else{
			// A missing "id" argument becomes an empty string rather than null.
			this.IDGame=this.getArguments().getString("id","");
			this.getChallengeResponse(IDGame);
			// Opening the list counts the pending challenge notifications as read, so their count
			// is set to 0.
			this.saveStateNotification(0);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// The receiver is registered in onResume and removed in onPause, so broadcasts sent while
		// the fragment is paused never reach the list.
		LocalBroadcastManager.getInstance(activity).unregisterReceiver(dataReceiver);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		IntentFilter intentFilter=new IntentFilter("vn.synovo.action.NOTIFICATION");
		LocalBroadcastManager.getInstance(activity).registerReceiver(dataReceiver, intentFilter);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(activity).unregisterReceiver(dataReceiver);
	}
	
	// load request chalenge
	private void getChallengeResponse(String IDGame) {
		DataManager dataManager=DataManager.getIntanse(activity);
		HashMap<String, String> paramst=new HashMap<String, String>();
		paramst.put("TokenUser", dataManager.getToken());
		paramst.put("id", IDGame);
		dataManager.setOnLoadDataCompleteListener(this);
		dataManager.loadData("Challenge", paramst);		
	}
	
	// gui phan hoi
	private void answerChallenge(String IDGame,String active,String idinvite){
		DataManager dataManager=DataManager.getIntanse(activity);
		HashMap<String, String> paramst=new HashMap<>();
		paramst.put("active",active );
		paramst.put("idinvite", idinvite);
		paramst.put("TokenUser", dataManager.getToken());
		paramst.put("id", IDGame);
		dataManager.setOnLoadDataCompleteListener(this);
		dataManager.loadData("AnswerChallene", paramst);
	}

	private void saveStateNotification(int countNotificationReadted) {
		SharedPreferences sharedPreferences=this.getActivity().getSharedPreferences("sate_current", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		int countNotificaitonChallenge=sharedPreferences.getInt("notification_challenge", 0);
		// The challenge count is subtracted from the overall notification count before being
		// reset. For count_notification 5 and notification_challenge 2, with argument 0, it stores
		// 0 and 3 and sets the badge to 3.
		int countNotification=sharedPreferences.getInt("count_notification",0)-countNotificaitonChallenge;
		editor.putInt("notification_challenge", countNotificationReadted);
		editor.putInt("count_notification",countNotification);
		editor.commit();
		try {
			ShortcutBadger.applyCountOrThrow(this.getActivity(), countNotification);
		} catch (ShortcutBadgeException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		try{
			 String activite="";
			// Only clicks whose view id is the refuse or accept id send an answer. Any other id
			// leaves activite empty, and nothing is sent.
			switch (view.getId()) {
			case R.id.row_listview_invite_challenge_btRefuse:
				activite="0";
				break;
			case R.id.row_listview_invite_challenge_btAccept:
				activite="1";
				break;
			default:
				break;
			}
			
			if(!activite.isEmpty()){
				this.positionClick=position;
				// No header views are added, so the click position is also the index in listData
				// and the adapter item at that position. A row without "inviteid" throws
				// JSONException, which is caught, and nothing is sent.
				JSONObject objectResponseSend=(JSONObject) adapter.getItemAtPosition(position);
				String IDInvite=objectResponseSend.getString("inviteid");
				this.answerChallenge(IDGame, activite, IDInvite);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onLoadDataComplete(String keyQuery, String status, String error, Object dataReslust) {
		this.formLoading.setVisibility(View.GONE);
		this.lvContent.setVisibility(View.VISIBLE);
		switch (keyQuery) {
		case "Challenge":
			if(dataReslust instanceof List){
				List<JSONObject> listData=(List<JSONObject>) dataReslust;
				this.listData.clear();
				this.listData.addAll(listData);
				this.adapter.notifyDataSetChanged();
				if(this.listData.size()==0){
					this.tvMsg.setText("Không có lời mời");
				}
			}
			
			// A non-empty error sets the footer message and shows a toast even if a list was also
			// applied.
			if(!error.isEmpty()){
				this.tvMsg.setText("Không có lời mời");
				Toast.makeText(activity,error , Toast.LENGTH_LONG).show();
			}
			break;
			
		case "AnswerChallene":
			try{
				if("200".equals(status)){
					// Removes the item by the index stored at click time. Broadcasts only append
					// to the end, so earlier indices stay valid. With three rows and position 1, a
					// 200 reply removes the second row and leaves two. With positionClick -1,
					// remove throws, and the catch leaves the list as it was.
					this.listData.remove(positionClick);
					this.adapter.notifyDataSetChanged();
					this.positionClick=-1;
					
					if(this.listData.size()==0){
						this.tvMsg.setText("Không có lời mời");
					}
				}else{
					Toast.makeText(activity,error , Toast.LENGTH_LONG).show();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			break;
		}
	}
}
