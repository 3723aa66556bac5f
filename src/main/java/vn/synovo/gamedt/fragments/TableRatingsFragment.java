/*
 * Shows one game's ranking list, fetched page by page through DataManager under the "TableRatings"
 * query, with a header that can show the user's own rank and jump to it. onStart resets the views
 * and asks for page 1. onScroll asks for the next page when the last row comes into view, and the
 * footer view's tag serves as the page counter. A tap on the rank header either scrolls to a
 * loaded row or fetches the page that row is on. Every reply arrives in onLoadDataComplete, which
 * appends the rows and stores the rank in tvPosition's tag and its page in lvContent's tag.
 */
package vn.synovo.gamedt.fragments;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;
import com.daimajia.swipe.util.Attributes;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import vn.synovo.gamedt.R;
import vn.synovo.gamedt.adapter.TableRatingsListViewAdapter;
import vn.synovo.gamedt.dialoges.ProfileDialog;
import vn.synovo.gamedt.interfaces.OnLoadDataCompleteListener;
import vn.synovo.gamedt.models.DataManager;
import vn.synovo.gamedt.utils.Connect;

@SuppressLint("InflateParams")
public class TableRatingsFragment extends RootFragment implements OnLoadDataCompleteListener, AdapterView.OnItemClickListener,
		AbsListView.OnScrollListener, View.OnClickListener {

	// ---------------------fields------------------------

	private ActionBarActivity activity;
	private ListView lvContent;
	private List<JSONObject> listData;
	private TableRatingsListViewAdapter adapter;
	private View viewFooterListView;
	private ProgressBar prbLoadMore;
	private View pbLoading;
	/**
	 * True while a request is pending, and also after a short or empty page, so that onScroll
	 * stops asking for more.
	 */
	private boolean LoadingMoreData;
	/**
	 * Rows asked for per request (sent as "c"). It is also the threshold for spotting the last
	 * page and the divisor in the scroll-to-rank offset.
	 */
	private int countRecoredRelust;
	private ImageView imvLoadMore;
	/**
	 * First visible index from the previous onScroll call, used only to log the scroll direction.
	 */
	private int mLastFirstVisibleItem;
	private TextView tvPosition;
	private String IDGame;
	private TextView tvMyPosition;
	private boolean loadMore,showMyPositon;
	/**
	 * Set by onClick so that the next reply scrolls to the user's own row once.
	 */
	private boolean scrollToPosition;

	// ---------------------fragment control------------------------

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.countRecoredRelust = 10;
		this.activity = (ActionBarActivity) getActivity();
		this.listData = new ArrayList<JSONObject>();
		// The adapter is built over listData itself, so each change to listData is followed by
		// notifyDataSetChanged.
		this.adapter = new TableRatingsListViewAdapter(activity, listData);
		this.adapter.setMode(Attributes.Mode.Single);
		this.setHasOptionsMenu(true);

		// Arguments must be present. The game id defaults to an empty string, and both flags
		// default to true.
		Bundle params = getArguments();
		this.IDGame = params.getString("id", "");
		this.loadMore = params.getBoolean("LOADMORE",true);
		this.showMyPositon=params.getBoolean("SHOWMYPOSITION",true);
		
		this.LoadingMoreData = false;
		this.scrollToPosition=false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_table_ratings, container, false);
		this.lvContent = (ListView) view.findViewById(R.id.fragment_table_ratings_lv_content);
		// The footer is inflated with no parent. Only its tag and visibility are used here, and
		// the footer is removed once the last page arrives.
		this.viewFooterListView = activity.getLayoutInflater().inflate(R.layout.row_load_more_listview, null);
		this.prbLoadMore = (ProgressBar) viewFooterListView.findViewById(R.id.row_load_more_listview_prb_loadmore);
		this.pbLoading = view.findViewById(R.id.view_loading_data_form_loading);
		this.imvLoadMore = (ImageView) viewFooterListView.findViewById(R.id.row_load_more_listview_imv_load_more);
		this.tvPosition = (TextView) view.findViewById(R.id.view_header_table_rating_tvPosition);
		this.tvMyPosition = (TextView) view.findViewById(R.id.view_header_table_rating_tvMyposition);

	
		lvContent.setAdapter(adapter);
        lvContent.setOnScrollListener(this);
		lvContent.setOnItemClickListener(this);

		OverScrollDecoratorHelper.setUpOverScroll(lvContent);

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();

		// load view
		lvContent.setVisibility(View.GONE);
		pbLoading.setVisibility(View.VISIBLE);
		// The loading indicator stays visible until onLoadDataComplete hides it.
		imvLoadMore.setVisibility(View.GONE);

		// set tag cho tag footer-listview
		viewFooterListView.setTag(1);
		// The rank and its page are unknown (-1) until a result arrives.
		tvPosition.setTag(-1);
		// Tags set here hold between starts, so a header tap before the first reply does nothing.
		lvContent.setTag(-1);

		// tvMyPosition is hidden in both branches. Only tvPosition can end up visible.
		if (this.showMyPositon) {
			tvPosition.setOnClickListener(this);
			tvMyPosition.setOnClickListener(this);
			this.tvPosition.setText("Số:");
			this.tvMyPosition.setText("Bạn");

			Typeface typeTextview = Typeface.createFromAsset(activity.getAssets(), "fonts/Facebook.ttf");
			tvMyPosition.setTypeface(typeTextview);
			tvPosition.setTypeface(typeTextview);

			tvMyPosition.setVisibility(View.GONE);
		} else {
			tvMyPosition.setVisibility(View.GONE);
			tvPosition.setVisibility(View.GONE);
		}

		// check connect & download data
		if (!Connect.isOnline()) {
			// Offline: no request is sent, and the list shows whatever rows it already holds.
			Toast.makeText(getActivity(), R.string.text_no_have_connect_internet, Toast.LENGTH_LONG).show();
			pbLoading.setVisibility(View.GONE);
			lvContent.setVisibility(View.VISIBLE);
		} else {
			// Page 1 is loaded again, so the rows held from an earlier start are dropped.
			listData.clear();
			adapter.notifyDataSetChanged();
			// The reply goes to onLoadDataComplete. The footer tag is already 1, so the next
			// scroll asks for page 2.
			this.getTableRating(String.valueOf(1));
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		listData.clear();

		// Once the adapter is null, a reply that arrives late would fail at notifyDataSetChanged
		// inside the catch.
		adapter = null;
	}

	// ---------------------methods------------------------

	/**
	 * get TableRatings
	 * 
	 * @param page
	 */
	private void getTableRating(String page) {
		// "s" carries the page number and "c" the page size. Token and type come from DataManager.
		DataManager dataManager = DataManager.getIntanse(activity);

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("TokenUser", dataManager.getToken());
		params.put("id", IDGame);
		params.put("s", page);
		params.put("Type", dataManager.getTypeGame());
		params.put("c", countRecoredRelust + "");

		// The listener is registered again on each request, so the reply comes back here with the
		// key "TableRatings".
		dataManager.setOnLoadDataCompleteListener(this);
		dataManager.loadData("TableRatings", params);
	}

	// ---------------------listener and interface------------------------

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// The row's JSON object is what the dialog receives, both as a string and as the source of
		// its numeric "id".
		JSONObject objectClick = (JSONObject) parent.getItemAtPosition(position);
		try {
			ImageView imvAvatar = (ImageView) view.findViewById(R.id.row_listview_tabel_rating_imvAvatar);
			// A drawable that is null or not a BitmapDrawable throws here. The catch swallows the
			// error and no dialog opens.
			BitmapDrawable bitmapDrawable = (BitmapDrawable) imvAvatar.getDrawable();

			Bitmap bitmap = bitmapDrawable.getBitmap();
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value of 100 has no effect on the bytes.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			byte[] byteArray = stream.toByteArray();
			
			// getInt throws if "id" is missing. That is caught below, so the dialog is not shown.
			int IDMember = objectClick.getInt("id");
			
			Bundle params = new Bundle();
			params.putString("id", IDMember + "");
			params.putString("gameplay", this.IDGame);
			params.putByteArray("byte_arrya_bitmap", byteArray);
			params.putString("jsonobject", objectClick.toString());

			DialogFragment dialogProfile = new ProfileDialog();
			dialogProfile.setArguments(params);
			dialogProfile.show(this.getFragmentManager(), "");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// --------------------------OnScrollListener------------------------------

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		// check scroll down or up
		if (mLastFirstVisibleItem < firstVisibleItem) {
			Log.i("SCROLLING DOWN", "TRUE");
		}
		if (mLastFirstVisibleItem > firstVisibleItem) {
			Log.i("SCROLLING UP", "TRUE");
		}
		mLastFirstVisibleItem = firstVisibleItem;

		// Fires when the last row is visible. For example, first 25 plus 5 visible equals 30
		// total, so it fires. The non-zero check skips an empty list.
		if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0) {
			if (!LoadingMoreData && loadMore) {
				LoadingMoreData = true;

				// The tag counts pages already requested. After page 1 it holds 1, so this asks
				// for page 2.
				int startPage = ((Integer) viewFooterListView.getTag()) + 1;
				viewFooterListView.setTag(startPage);

				prbLoadMore.setVisibility(View.VISIBLE);
				this.getTableRating(String.valueOf(startPage));
			}
		}

	}

	// -----------------------OnClickListener----------------------

	@Override
	public void onClick(View v) {
		if (v == tvPosition) {
			// The tag is the user's rank from the last result, or -1 if absent or not yet loaded.
			// If that row is already loaded, rank 7 jumps to index 6.
			int position = (Integer) tvPosition.getTag();
			// The rank is 1-based and the list is 0-based. A rank beyond the loaded row count
			// falls through to fetching its page.
			if (position != -1 && position <= listData.size()) {
				lvContent.setSelection(position - 1);
			} else {
				int page = (Integer) lvContent.getTag();
				if (page != -1) {
					// Setting the footer tag to the fetched page means the next scroll continues
					// from page + 1. The rows are still appended after those already loaded.
					viewFooterListView.setTag(page);
					this.getTableRating(String.valueOf(page));
					this.scrollToPosition=true;
				}
			}
		}
	}

	// -------------------OnLoadDataCompleteListener------------------------

	@SuppressWarnings("unchecked")
	@Override
	public void onLoadDataComplete(String keyQuery, String status, String error, Object objectData) {
		// Cleared on every reply, including those from a header tap. This re-enables onScroll
		// until a short page sets it again.
		LoadingMoreData = false;

		pbLoading.setVisibility(View.GONE);
		lvContent.setVisibility(View.VISIBLE);
		prbLoadMore.setVisibility(View.GONE);

		switch (keyQuery) {
		case "TableRatings":
			// A null result is treated as the end of the list.
			if (objectData != null) {
				try {
					HashMap<String, Object> data = (HashMap<String, Object>) objectData;

					// get position's me
					JSONObject myPosition = (JSONObject) data.get("pos");
					int position = -1;
					if (myPosition.has("pos")) {
						position = myPosition.getInt("pos");
						tvPosition.setText(this.getString(R.string.my_position_rate) + position);
					} else {
						// With no rank in the reply, the header is hidden and its tag stays -1, so
						// taps are ignored.
						tvPosition.setVisibility(View.GONE);
					}
					tvPosition.setTag(position);

					int page = -1;
					if (myPosition.has("page")) {
						page = myPosition.getInt("page");
					}
					// The page of the user's rank, or -1 if absent. onClick reads it to fetch that
					// page.
					lvContent.setTag(page);
					
					List<JSONObject> listDataRelust = (List<JSONObject>) data.get("data");
					listData.addAll(listDataRelust);
					adapter.notifyDataSetChanged();
					
					//scroll to position
					if(scrollToPosition){
						// The fetched page is the last block appended. With size 10, rank 23 and
						// 30 rows: (23 - 1) % 10 = 2, so 30 - 10 + 2 = 22. The jump is done once.
						int positionInPage = (position - 1)%countRecoredRelust;
					    int positionScrollTo = listData.size() - listDataRelust.size() + positionInPage;
						lvContent.setSelection(positionScrollTo);
						scrollToPosition=false;
					}

					// A page shorter than the page size, for example 7 rows when 10 were asked
					// for, marks the end. The footer is removed and onScroll is blocked.
					if (listDataRelust.size() < countRecoredRelust) {
						lvContent.removeFooterView(viewFooterListView);
						LoadingMoreData = true;
					} else {
						viewFooterListView.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				LoadingMoreData = true;
				lvContent.removeFooterView(viewFooterListView);
			}
			break;
		}
	}

}
