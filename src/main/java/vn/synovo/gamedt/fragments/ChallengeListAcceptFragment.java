/*
 * Lists the challenge requests for one game, whose id comes from the fragment's "id" argument.
 * onCreate builds the backing list and its adapter once. Each onStart hides the list behind a
 * loading view and, when online, asks DataManager for "ChallengeRequest". onLoadDataComplete
 * refills the list in place and puts an empty or error message into a footer text. When offline,
 * it only shows a toast and reveals the current list.
 */
package vn.synovo.gamedt.fragments;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import vn.synovo.gamedt.R;
import vn.synovo.gamedt.adapter.AcceptChallengeAdapter;
import vn.synovo.gamedt.interfaces.OnLoadDataCompleteListener;
import vn.synovo.gamedt.models.DataManager;
import vn.synovo.gamedt.utils.Connect;

public class ChallengeListAcceptFragment extends Fragment implements OnLoadDataCompleteListener{
	private ListView lvContent;
	private View fromLoading;
	private TextView tvMsg;
	
	private List<JSONObject> listData;
	private AcceptChallengeAdapter adapter;
	
	private Activity activity;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.activity=this.getActivity();
		// The adapter keeps this same list object, so later replies change the contents with clear
		// and addAll instead of replacing the reference.
		this.listData=new ArrayList<>();
		this.adapter=new AcceptChallengeAdapter(activity, listData);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_challenge_list_accept, container, false);
		this.lvContent=(ListView) view.findViewById(R.id.fragment_challenge_list_accept_lvContent);
		this.fromLoading=view.findViewById(R.id.view_loading_data_form_loading);
		// The footer is added with isSelectable false, so its message row is shown under the items
		// but cannot be clicked.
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
		// The list is hidden and the loading view shown on each start. onLoadDataComplete reverses
		// this, or the offline branch below.
		this.lvContent.setVisibility(View.GONE);
		this.fromLoading.setVisibility(View.VISIBLE);
		this.lvContent.setAdapter(this.adapter);
		Typeface typeTextview=Typeface.createFromAsset(getActivity().getAssets(),"fonts/Facebook.ttf");
		this.tvMsg.setTypeface(typeTextview);
		// goi ham kiem tra ket noi trong utils
		if(!Connect.isOnline()){
			Toast.makeText(getActivity(),R.string.text_no_have_connect_internet, Toast.LENGTH_LONG).show();
			this.fromLoading.setVisibility(View.GONE);
			this.lvContent.setVisibility(View.VISIBLE);
		}else{
			// The game id is read from the arguments on every online start, so each start reloads
			// the list for that game.
			String IDGame=this.getArguments().getString("id");
			this.getListAccept(IDGame);
		}
	}

	// load request chalenge
	private void getListAccept(String IDGame) {
		DataManager dataManager=DataManager.getIntanse(activity);
		HashMap<String, String> paramst=new HashMap<String, String>();
		paramst.put("TokenUser", dataManager.getToken());
		paramst.put("id", IDGame);
		dataManager.setOnLoadDataCompleteListener(this);
		dataManager.loadData("ChallengeRequest", paramst);
	}

	@Override
	public void onLoadDataComplete(String keyQuery, String status, String error, Object dataReslust) {
		// Any exception while applying the reply is printed and swallowed. The loading view has
		// already been hidden by then, so the list stays visible.
		try{
			this.fromLoading.setVisibility(View.GONE);
			this.lvContent.setVisibility(View.VISIBLE);
			switch (keyQuery) {
			case "ChallengeRequest":
				// A List result replaces the items. Any other result falls through to the error
				// check, which shows the server's error text in the footer when it is not empty.
				if(dataReslust instanceof List){
					List<JSONObject> listData=(List<JSONObject>) dataReslust;
					this.listData.clear();
					this.listData.addAll(listData);
					this.adapter.notifyDataSetChanged();
					
					// neu danh sach rong thi hiu thi msg
					if(listData.size()==0){
						this.tvMsg.setText("Không có thách đấu nào");
					}
					break;
				}
				if(!error.isEmpty()){
					this.tvMsg.setText(error);
				}
				break;
				
			default:
				break;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
