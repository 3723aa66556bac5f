/*
 * Shows a full-screen dialog listing games that DataManager loads under the "DataHome" key, ten
 * records per page, and opens a GameMainContentDialog for a tapped row. onCreate builds listData
 * and the adapter, onCreateView wires the list and its load-more footer, and onStart asks for page
 * 1 only while listData is empty. Each reply reaches onLoadDataComplete, which appends rows and
 * refreshes the adapter. onScroll asks for the next page when the list end is visible, and the
 * LoadingMoreData flag stops a second request while one is pending or after the last page.
 */
package vn.synovo.gamedt.dialoges;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import vn.synovo.gamedt.R;
import vn.synovo.gamedt.adapter.ContestInformationListViewAdapter;
import vn.synovo.gamedt.interfaces.OnGameCurrentSelectListener;
import vn.synovo.gamedt.interfaces.OnLoadDataCompleteListener;
import vn.synovo.gamedt.models.DataManager;
import vn.synovo.gamedt.utils.Connect;
import vn.synovo.gamedt.utils.TimeUtil;

@SuppressLint({ "InflateParams", "NewApi" })
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class ListGameDialog extends DialogFragment implements
		OnLoadDataCompleteListener, AdapterView.OnItemClickListener, View.OnClickListener,
		AbsListView.OnScrollListener, ViewTreeObserver.OnGlobalLayoutListener {
	private ActionBarActivity mActivity;
	private LinearLayout layoutMain;
	private ListView lvContent;
	private ContestInformationListViewAdapter adapter;
	private View pbLoading, viewFooterListView;
	// Page number sent as "s"; starts at 1 and is raised by one before each page that onScroll
	// asks for.
	private int indexPage;
	// True while a page request is pending, and for good once a reply is not a HashMap; onScroll
	// asks for nothing while it is set.
	private boolean LoadingMoreData;
	private ImageView imvLoadMore;
	private ProgressBar prbLoadMore;
	// Rows in arrival order; onLoadDataComplete appends to it and onClick reads the "id" of its
	// first row.
	private List<JSONObject> listData;
	private OnGameCurrentSelectListener onGameCurrentSelect;
	// Created on the first row tap and reused, with new arguments, on later taps.
	private GameMainContentDialog gameMainContentFragment;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// Drops the title bar and makes the window background transparent so only the inflated
		// layout shows, opening with the dialog's animation style.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.getWindow().getAttributes().windowAnimations = R.style.animation_dialog_show_inforamtion;
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = (ActionBarActivity) getActivity();
		LoadingMoreData = false;
		indexPage = 1;
		listData = new ArrayList<JSONObject>();
		adapter = new ContestInformationListViewAdapter(listData, mActivity);
		// Set here, before onCreateDialog runs, so the full-screen theme applies to the dialog.
		setStyle(DialogFragment.STYLE_NORMAL,
				android.R.style.Theme_Black_NoTitleBar_Fullscreen);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_list_game, container,
				false);
		layoutMain = (LinearLayout) view
				.findViewById(R.id.fragment_contest_information_ll_main);
		lvContent = (ListView) view
				.findViewById(R.id.fragment_contest_information_lv_content);
		// Inflated with no parent because the ListView becomes its parent through addFooterView.
		viewFooterListView = mActivity.getLayoutInflater()
				.inflate(R.layout.row_load_more_listview, null);
		prbLoadMore = (ProgressBar) viewFooterListView
				.findViewById(R.id.row_load_more_listview_prb_loadmore);
		pbLoading = view.findViewById(R.id.view_loading_data_form_loading);
		imvLoadMore = (ImageView) viewFooterListView
				.findViewById(R.id.row_load_more_listview_imv_load_more);
		view.findViewById(R.id.fragment_game_information_imvClose)
				.setOnClickListener(this);
		// The footer is added before setAdapter, which older ListView versions require.
		lvContent.addFooterView(viewFooterListView);
		lvContent.setAdapter(adapter);
		lvContent.setOnItemClickListener(this);
		lvContent.setOnScrollListener(this);
		layoutMain.setOnClickListener(this);
		OverScrollDecoratorHelper.setUpOverScroll(lvContent);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		ViewTreeObserver viewTreeObserver = layoutMain.getViewTreeObserver();
		// onGlobalLayout removes itself after its first call, so the background image loads once
		// per start.
		viewTreeObserver.addOnGlobalLayoutListener(this);
		imvLoadMore.setVisibility(View.GONE);
		// When offline, only the toast appears and no page is requested.
		if (!Connect.isOnline()) {
			Toast.makeText(getActivity(), R.string.text_no_have_connect_internet, Toast.LENGTH_LONG).show();
		} else {
			// Rows already held survive a restart; only an empty list shows the full loading view
			// and requests page 1.
			if (listData.size() == 0) {
				pbLoading.setVisibility(View.VISIBLE);
				lvContent.setVisibility(View.GONE);
				dowloadData(indexPage, 10);
			}
		}
	}

	public void setOnGameCurrentSelectListener(
			OnGameCurrentSelectListener onGameCurrentSelectListener) {
		onGameCurrentSelect = onGameCurrentSelectListener;
	}

	@SuppressWarnings("unchecked")
	private void dowloadData(int startPage, int countRecored) {
		DataManager dataManager = DataManager.getIntanse(mActivity);
		HashMap<String, String> paramst = new HashMap<String, String>();
		paramst.put("s", String.valueOf(startPage));
		paramst.put("c", String.valueOf(countRecored));
		paramst.put("TokenUser", dataManager.getToken());
		// Registers this fragment before loadData so the reply arrives in onLoadDataComplete.
		dataManager.setOnLoadDataCompleteListener(this);
		dataManager.loadData("DataHome", paramst);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			JSONObject object = (JSONObject) parent.getItemAtPosition(position);
			String IDGame;
			// A row id of -1 falls back to the "id" field of the JSON row. Tapping the footer
			// gives a null item, so getString throws and the catch below swallows it.
			if (id != -1) {
				IDGame = String.valueOf(id);
			} else {
				IDGame = object.getString("id");
			}
			String Title = object.getString("title");
			String dateend = object.getString("dateend");
			String datestart = object.getString("datestart");
			// Both dates are rewritten to "HH:mm dd/MM/yyyy" before they go to the next dialog.
			dateend = TimeUtil.converDateTimeToStringByFormat(dateend,
					"HH:mm dd/MM/yyyy");
			datestart = TimeUtil.converDateTimeToStringByFormat(datestart,
					"HH:mm dd/MM/yyyy");
			String status = object.getString("status");
			Bundle paramst = new Bundle();
			paramst.putString("id", IDGame);
			paramst.putString("title", Title);
			paramst.putString("datestart", datestart);
			paramst.putString("dateend", dateend);
			paramst.putString("status", status);
			if (gameMainContentFragment == null) {
				gameMainContentFragment = new GameMainContentDialog();
			}
			gameMainContentFragment.setArguments(paramst);
			gameMainContentFragment.show(getFragmentManager(),
					"GameMainContentFragment");
			gameMainContentFragment.setShowsDialog(true);
			// This list closes once the game dialog has been shown.
			dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fragment_game_information_imvClose:
			// After closing, the listener gets the first row's id; with an empty list get(0)
			// throws, the catch swallows it and the listener is not called. Taps on layoutMain
			// reach the default branch and do nothing.
			dismiss();
			if (onGameCurrentSelect != null) {
				try {
					String idGame = listData.get(0).getString("id");
					onGameCurrentSelect.onGameCurrentSelect(idGame);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		default:
			break;
		}
	}

	@SuppressWarnings({ "unchecked" })
	@Override
	public void onLoadDataComplete(String keyQuery, String status,
			String error, Object objectData) {
		LoadingMoreData = false;
		try {
			// A HashMap reply carries two lists, "game" then "data", appended in that order; a
			// missing one makes addAll throw, leaving the flag false so the next scroll retries.
			// Any other reply is taken as the end of the list: the flag stays true and the footer
			// is removed.
			if (objectData instanceof HashMap) {
				HashMap<String, Object> hashMapData = ((HashMap<String, Object>) objectData);
				List<JSONObject> listGame = (List<JSONObject>) hashMapData
						.get("game");
				List<JSONObject> listData = (List<JSONObject>) hashMapData
						.get("data");
				this.listData.addAll(listGame);
				this.listData.addAll(listData);
			} else {
				LoadingMoreData = true;
				lvContent.removeFooterView(viewFooterListView);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs after every reply, failed or not, so the loading views never stay up.
		adapter.notifyDataSetChanged();
		pbLoading.setVisibility(View.GONE);
		viewFooterListView.setVisibility(View.VISIBLE);
		prbLoadMore.setVisibility(View.GONE);
		lvContent.setVisibility(View.VISIBLE);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// True when the last visible row, footer included, is the last item. For example, 10 rows
		// plus the footer give totalItemCount 11; with firstVisibleItem 5 and visibleItemCount 6,
		// 5 + 6 = 11 and page 2 is asked for. The zero check skips an empty list.
		if (firstVisibleItem + visibleItemCount == totalItemCount
				&& totalItemCount != 0) {
			if (!LoadingMoreData) {
				LoadingMoreData = true;
				indexPage += 1;
				prbLoadMore.setVisibility(View.VISIBLE);
				dowloadData(indexPage, 10);
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the background so the loaded bitmap is no longer held by the layout.
		layoutMain.setBackgroundDrawable(null);
	}

	@Override
	public void onGlobalLayout() {
		layoutMain.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.loadImage("drawable://" + R.drawable.bitcoin_background640_1136, new SimpleImageLoadingListener() {
            @Override public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {	
    			layoutMain.setBackgroundDrawable(new BitmapDrawable(loadedImage));
            }
        });
	}
}
