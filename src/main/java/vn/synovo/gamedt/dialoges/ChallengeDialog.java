/*
 * Shows a full-screen, searchable, paged list of players for one game, and opens a profile dialog
 * when a row is tapped. getListOfPlayer requests each page, and onLoadDataComplete handles every
 * result, whether the request came from onStart, a search from the button or keyboard, the scroll
 * listener or a pull-to-refresh. The footer row's tag holds the last requested page number.
 * LoadingMoreData blocks further page requests while one is pending or when no pages remain.
 * Filter decides whether a result replaces or extends listData, and unfiltered results before the
 * first refresh also fill the autocomplete suggestions.
 */
package vn.synovo.gamedt.dialoges;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import vn.synovo.gamedt.R;
import vn.synovo.gamedt.adapter.ListOfPlayerListViewAdapter;
import vn.synovo.gamedt.adapter.SuggestionsPlayerAutocomplateAdapter;
import vn.synovo.gamedt.interfaces.OnLoadDataCompleteListener;
import vn.synovo.gamedt.models.DataManager;
import vn.synovo.gamedt.utils.Connect;

public class ChallengeDialog extends DialogFragment implements OnClickListener, OnEditorActionListener, OnItemClickListener, OnScrollListener,
		OnGlobalLayoutListener,OnRefreshListener,OnLoadDataCompleteListener
{
	private SwipeRefreshLayout swipeRefreshLayout;
	private ActionBarActivity activity;
	private TextView tvTitleFrom;
	private AutoCompleteTextView edtSearchContent;
	private Button btSearch;
	private ListView lvContent;
	private View llMain;
	/**
	 * Rows shown by adapter. This list object is handed to the adapter in onCreate and never
	 * reassigned, so it is changed in place and each change is followed by notifyDataSetChanged.
	 */
	private List<JSONObject> listData;
	private ListOfPlayerListViewAdapter adapter;
	private View pbLoading;
	private View viewFooterListView;
	private ProgressBar prbLoadMore;
	private ImageView imvLoadMore;
	/**
	 * Game id taken from the "id" argument, or "" when there are no arguments; it is sent with
	 * every page request.
	 */
	private String IDGame;
	/**
	 * Current search text, where "" means unfiltered. A search sets it, a refresh clears it, and
	 * onLoadDataComplete reads it to choose between replacing and appending rows.
	 */
	private String Filter;
	/**
	 * True while a page request is pending or once the last page has arrived; while it is true,
	 * onScroll requests nothing.
	 */
	private boolean LoadingMoreData;
	/**
	 * Set by the first pull-to-refresh and never reset here; after that, unfiltered pages no
	 * longer add suggestions.
	 */
	private boolean reFresh;
	/**
	 * Page size sent as "c", fixed at 10 in onCreate, and also the multiplier in the end-of-data
	 * check.
	 */
	private int countRecoredRelust;
	/**
	 * Entries for the search box drop-down; rows are only ever appended to this list here.
	 */
	private List<JSONObject> listSuggestions;
	private SuggestionsPlayerAutocomplateAdapter suggestionsPlayer;
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// The no-title feature must be requested before the window's content is set, so it is done
		// here and not in onCreateView. The transparent window lets the layout's own background
		// show.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.getWindow().getAttributes().windowAnimations = R.style.animation_dialog_show_inforamtion;
		return dialog;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.activity = (ActionBarActivity) getActivity();
		Bundle params=getArguments();
		if(params != null)
		{
			IDGame = params.getString("id","");
		}
		else
		{
			IDGame = "";
		}
		this.Filter = "";
		this.listData = new ArrayList<JSONObject>();
		this.listSuggestions = new ArrayList<JSONObject>();
		this.adapter = new ListOfPlayerListViewAdapter(this.activity, this.listData);
		this.suggestionsPlayer = new SuggestionsPlayerAutocomplateAdapter(this.activity, this.listSuggestions);
		this.LoadingMoreData = false;
		this.reFresh=false;
		this.countRecoredRelust=10;
		// setStyle only takes effect if it is called before the dialog is created, and onCreate
		// runs before onCreateDialog.
		setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_dialog_challenge, container, false);
		this.llMain = view.findViewById(R.id.fragment_dialog_challenge_llMain);
		this.edtSearchContent = (AutoCompleteTextView) view.findViewById(R.id.fragment_dialog_challenge_edtContentSearch);
		this.btSearch = (Button) view.findViewById(R.id.fragment_dialog_challenge_btSearch);
		this.lvContent = (ListView) view.findViewById(R.id.fragment_dialog_challenge_lvContent);
		view.findViewById(R.id.fragment_dialog_challenge_btClose).setOnClickListener(this);
		this.tvTitleFrom = (TextView) view.findViewById(R.id.fragment_dialog_challenge_tvTitleForm);
		this.pbLoading = view.findViewById(R.id.view_loading_data_form_loading);
		// The footer is added here, before onStart sets the adapter, because older Android
		// releases reject footers added after setAdapter. Its tag later carries the page number.
		this.viewFooterListView =this.activity.getLayoutInflater().inflate(R.layout.row_load_more_listview, null);
		this.prbLoadMore = (ProgressBar) this.viewFooterListView.findViewById(R.id.row_load_more_listview_prb_loadmore);
		this.imvLoadMore = (ImageView) this.viewFooterListView.findViewById(R.id.row_load_more_listview_imv_load_more);
		this.lvContent.addFooterView(this.viewFooterListView);
		this.swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.fragment_dialog_challenge_swipe_refresh_layout);
		this.swipeRefreshLayout.setOnRefreshListener(this);
		OverScrollDecoratorHelper.setUpOverScroll(this.lvContent);
		return view;
	}
	@Override
	public void onStart() {
		super.onStart();
		// The listener is added on every start, and onGlobalLayout removes it after the first
		// layout pass, so the background loads once per start.
		ViewTreeObserver viewTreeObserverListView=this.llMain.getViewTreeObserver();
		viewTreeObserverListView.addOnGlobalLayoutListener(this);
		Typeface typeTextview=Typeface.createFromAsset(getActivity().getAssets(), "fonts/Facebook.ttf");
		this.tvTitleFrom.setTypeface(typeTextview);
		this.edtSearchContent.setTypeface(typeTextview);
		this.edtSearchContent.setAdapter(this.suggestionsPlayer);
		this.edtSearchContent.setDropDownBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		this.btSearch.setTypeface(typeTextview);
		this.edtSearchContent.setHint(R.string.text_label_user_name);
		this.edtSearchContent.setOnEditorActionListener(this);
		this.btSearch.setOnClickListener(this);
		this.lvContent.setAdapter(this.adapter);
		this.lvContent.setOnScrollListener(this);
		this.lvContent.setOnItemClickListener(this);
		
		//Thiết lập giá trị mặc định cho page
		int startPage=1;
		// The tag must hold an Integer before the list can scroll or a result arrive, because
		// onScroll and onLoadDataComplete both unbox it.
		this.viewFooterListView.setTag(startPage);
		
		this.imvLoadMore.setVisibility(View.GONE);
		this.lvContent.setVisibility(View.GONE);
		// Only the spinner shows until the first result, when onLoadDataComplete hides it and
		// reveals the list; offline, nothing is requested and the spinner stays.
		this.pbLoading.setVisibility(View.VISIBLE);
		
		//Load danh sách đầu tiên khi vừa mở dialog
		if(!Connect.isOnline())
		{
			Toast.makeText(this.activity, R.string.text_no_have_connect_internet, Toast.LENGTH_LONG).show();
		}
		else
		{
			// onStart runs each time the dialog comes back to the foreground, so page 1 is
			// requested again each time, in place of the rows already held. The list, laid out
			// even while hidden, shows only the footer, whose onScroll must not ask for page 2
			// before page 1 has come back.
			this.listData.clear();
			this.LoadingMoreData=true;
			this.adapter.notifyDataSetChanged();
			this.getListOfPlayer(startPage, this.countRecoredRelust);
		}
		
	}
	@Override
	public void onClick(View v) {
		// The search button is matched by reference and the close button by id. An empty search
		// text neither loads nor clears anything, but the keyboard is still hidden.
		if(v==this.btSearch)
		{
			this.Filter=this.edtSearchContent.getText().toString();
			if(!this.Filter.isEmpty())
			{
				this.getListOfPlayer(1, this.countRecoredRelust);
				// Resetting the tag to 1 makes onLoadDataComplete treat the answer as a first page
				// of a search and clear the old rows before adding it.
				int startPage=1;
				this.viewFooterListView.setTag(startPage);
			}
			InputMethodManager imm = (InputMethodManager)this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(this.edtSearchContent.getWindowToken(), 0);
		}
		if(v.getId()==R.id.fragment_dialog_challenge_btClose)
		{
			this.dismiss();
		}
	}
	/**
	 * Requests one page: "s" is the 1-based page, "c" the page size, and "filter" the search text,
	 * which FormatLink URL-encodes with the other values. This dialog is registered as the listener
	 * before every load.
	 */
	private void getListOfPlayer(int startPage,int countRecored)
	{
		DataManager dataManager= DataManager.getIntanse(this.activity);
		HashMap<String, String> params=new HashMap<String, String>();
		params.put("s", String.valueOf(startPage));
		params.put("c", String.valueOf(countRecored));
		params.put("TokenUser", dataManager.getToken());
		params.put("id", this.IDGame);
		params.put("filter", this.Filter);
		dataManager.setOnLoadDataCompleteListener(this);
		dataManager.loadData("ListOfPlay", params);
	}
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Returning false for empty text leaves the editor action unconsumed, so the system's
		// default handling applies; otherwise it searches exactly as the search button does.
		boolean result=true;
		String content=v.getText().toString();
		if(content.isEmpty()){
			result=false;
		}
		else
		{
			this.Filter=content;
			this.getListOfPlayer(1, this.countRecoredRelust);
			int startPage=1;
			this.viewFooterListView.setTag(startPage);
		}
		return result;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The avatar is read from the tapped row's own ImageView and passed on as PNG bytes; for
		// PNG the quality value 100 has no effect.
		JSONObject objectClick=(JSONObject) parent.getItemAtPosition(position);
		// A row without the avatar view, a drawable that is not a BitmapDrawable, or a JSON object
		// without an integer "id" throws here; the exception is printed and no profile opens.
		try
		{
			ImageView imvAvatar=(ImageView) view.findViewById(R.id.row_listview_list_of_player_imvAvatar);
			BitmapDrawable bitmapDrawable=(BitmapDrawable) imvAvatar.getDrawable();
			Bitmap bitmap=bitmapDrawable.getBitmap();
			
			ByteArrayOutputStream stream=new ByteArrayOutputStream();
			bitmap.compress(CompressFormat.PNG, 100, stream);
			byte[] byteArray=stream.toByteArray();
			
			int IDMember=objectClick.getInt("id");
			Bundle params=new Bundle();
			params.putString("id", String.valueOf(IDMember));
			params.putString("gameplay", this.IDGame);
			params.putByteArray("byte_arrya_bitmap", byteArray);
			params.putString("jsonobject", objectClick.toString());
			
			DialogFragment dialogProfile=new ProfileDialog();
			dialogProfile.setArguments(params);
			dialogProfile.show(getFragmentManager(), "");
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Load the next page once the end of the list is reached
		if((firstVisibleItem+visibleItemCount)==totalItemCount)
		{
			// Zero items means nothing is laid out yet, so no page is requested.
			if(totalItemCount!=0)
			{
				if(!this.LoadingMoreData)
				{
					this.LoadingMoreData=true;
					// The page number is advanced before the request. A tag of 2 sends page 3 and
					// stores 3, which onLoadDataComplete then uses for its end-of-data check.
					int startPage=((Integer)this.viewFooterListView.getTag())+1;
					this.viewFooterListView.setTag(startPage);
					this.prbLoadMore.setVisibility(View.VISIBLE);
					this.getListOfPlayer(startPage, this.countRecoredRelust);
				}
			}
		}
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
	@Override
	public void onRefresh() {
		// A refresh always drops the search and reloads page 1 of the unfiltered list.
		int startPage=1;
		this.reFresh=true;
		this.viewFooterListView.setTag(startPage);
		this.Filter="";
		this.listData.clear();
		// The emptied list shows only the footer, whose onScroll must not ask for page 2 before
		// page 1 has come back.
		this.LoadingMoreData=true;
		this.adapter.notifyDataSetChanged();
		this.getListOfPlayer(startPage, this.countRecoredRelust);
	}
	@Override
	public void onLoadDataComplete(String keyQuery, String status, String error,
			Object objectData) {
		// Every answer, even a null one, releases the paging guard and hides all loading
		// indicators; the guard is raised again below when no more pages remain.
		this.LoadingMoreData=false;
		this.pbLoading.setVisibility(View.GONE);
		this.lvContent.setVisibility(View.VISIBLE);
		this.prbLoadMore.setVisibility(View.GONE);
		this.swipeRefreshLayout.setRefreshing(false);
		
		if(objectData!=null)
		{
			try
			{
				List<JSONObject> listPlayer=(List<JSONObject>) objectData;
				// A filtered first page replaces the list. Later pages are appended, and unfiltered
				// ones, until the first refresh, also feed the autocomplete suggestions.
				if(!this.Filter.isEmpty()){
					// With a filter, only page 1 clears the list; pages 2 and later of the same
					// search are appended.
					if((Integer)this.viewFooterListView.getTag()==1)
						this.listData.clear();
				}
				else
				{
					if(!this.reFresh)
					{
						this.listSuggestions.addAll(listPlayer);
						this.suggestionsPlayer.notifyDataSetChanged();
					}
				}
				this.listData.addAll(listPlayer);
				this.adapter.notifyDataSetChanged();
				
				// Fewer records than requested so far means there are no more pages
				int recordReciver=((Integer)this.viewFooterListView.getTag())*this.countRecoredRelust;
				if(this.listData.size()<recordReciver)				
				{
					this.lvContent.removeFooterView(this.viewFooterListView);
					this.LoadingMoreData=true;
				}
				else
				{
					this.viewFooterListView.setVisibility(View.VISIBLE);
				}
				
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		else
		{
			// A null result is handled as the end of data: paging stops and the footer is removed,
			// and the message shows only while a search is active.
			this.LoadingMoreData=true;
			if(!this.Filter.isEmpty()){
				Toast.makeText(this.activity, "Không có người chơi !", Toast.LENGTH_LONG).show();
			}
			this.lvContent.removeFooterView(this.viewFooterListView);
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the background of llMain, so the layout no longer refers to the bitmap drawable
		// loaded in onGlobalLayout.
		this.llMain.setBackgroundDrawable(null);
	}
	@Override
	@SuppressWarnings("deprecation")
	public void onGlobalLayout() {
		// Removed first so this runs once per registration in onStart. The image loads
		// asynchronously, and the callback sets it as the background when it is ready.
		this.llMain.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		
		ImageLoader imageLoader=ImageLoader.getInstance();
		imageLoader.loadImage("drawable://2130837628", new SimpleImageLoadingListener()
		{
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				llMain.setBackgroundDrawable(new BitmapDrawable(loadedImage));
			}
		});
	}
}
