/*
 * Full-screen dialog that lists server notifications page by page. onStart resets to page 1,
 * clears the rows and requests the first page through DataManager with this dialog as the
 * completion listener. onLoadDataComplete appends each page and hides the spinners, and onScroll
 * asks for the next page when the last row comes into view. The LoadingMoreData flag and the page
 * number kept as a tag on the footer view are the state these methods share. While resumed, a
 * local broadcast of type notification_server reloads from page 1; each full reload also resets
 * the stored unread counters and the launcher badge.
 */
package vn.synovo.gamedt.dialoges;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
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
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadgeException;
import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONObject;

import vn.synovo.gamedt.R;
import vn.synovo.gamedt.adapter.NotificationSeverListViewAdapter;
import vn.synovo.gamedt.interfaces.OnLoadDataCompleteListener;
import vn.synovo.gamedt.models.DataManager;
import vn.synovo.gamedt.utils.Connect;

public class NotificationServerDialog extends DialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener, ViewTreeObserver.OnGlobalLayoutListener, OnLoadDataCompleteListener, AbsListView.OnScrollListener {

	private View							llMain;

	private ListView						lvContent;

	/**
	 * The same list instance is given to the adapter, so rows added here appear after
	 * notifyDataSetChanged.
	 */
	private List<JSONObject>				listData;

	private NotificationSeverListViewAdapter	adapter;

	private Activity						activity;

	private View							pbLoading, viewHeader, viewFooterListView;

	private ImageView						imvLoadMore;

	private ProgressBar						prbLoadMore;

	/**
	 * True while a page request is outstanding or once the last page has arrived; while it is true
	 * onScroll asks for nothing.
	 */
	private boolean							LoadingMoreData;

	/**
	 * Page size sent as the c parameter, and the threshold below which a returned page counts as
	 * the last one.
	 */
	private int								countRecoredRelust;

	private TextView						tvMsg, tvTitle;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// The title feature must be removed before the dialog gets its content, which the fragment
		// attaches after this method returns.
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
		adapter = new NotificationSeverListViewAdapter(activity, listData);
		countRecoredRelust = 10;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_dialog_notification_server, container, false);
		llMain = view.findViewById(R.id.fragment_dialog_notification_server_llMain);
		lvContent = (ListView) view.findViewById(R.id.fragment_notification_server_lvContent);
		// The footer holds the load-more spinner and is inflated without a parent, because
		// ListView adds it as its own row.
		viewFooterListView = activity.getLayoutInflater().inflate(R.layout.row_load_more_listview, null);
		prbLoadMore = (ProgressBar) viewFooterListView.findViewById(R.id.row_load_more_listview_prb_loadmore);
		imvLoadMore = (ImageView) viewFooterListView.findViewById(R.id.row_load_more_listview_imv_load_more);

		tvTitle = (TextView) view.findViewById(R.id.fragment_notification_server_tvTitle);

		viewHeader = activity.getLayoutInflater().inflate(R.layout.view_footer_notifcation_listview, null);
		tvMsg = (TextView) viewHeader.findViewById(R.id.view_footer_notification_listview_tvMsg);

		// Header and footer are added here, before onStart sets the adapter; the false flag makes
		// them not selectable.
		lvContent.addHeaderView(viewHeader, null, false);
		lvContent.addFooterView(viewFooterListView, null, false);

		view.findViewById(R.id.fragment_notification_server_btClose).setOnClickListener(this);
		pbLoading = view.findViewById(R.id.view_loading_data_form_loading);

		// A click on the root view dismisses the dialog, just as the close button does.
		view.setOnClickListener(this);
		OverScrollDecoratorHelper.setUpOverScroll(lvContent);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		lvContent.setVisibility(View.GONE);
		pbLoading.setVisibility(View.VISIBLE);
		imvLoadMore.setVisibility(View.GONE);
		int page = 1;
		// The current page number is kept as an Integer tag on the footer. onScroll reads it and
		// increments it. Each start loads from page 1 again, in place of the rows already held.
		viewFooterListView.setTag(page);
		listData.clear();
		ViewTreeObserver viewTreeObserver = llMain.getViewTreeObserver();
		// The background image is loaded only after the first layout of llMain, through
		// onGlobalLayout.
		viewTreeObserver.addOnGlobalLayoutListener(this);
		Typeface typeTextview = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Facebook.ttf");

		tvMsg.setTypeface(typeTextview);
		tvTitle.setTypeface(typeTextview);

		tvTitle.setText("Thông báo".toUpperCase());

		lvContent.setOnItemClickListener(this);
		lvContent.setOnScrollListener(this);
		lvContent.setAdapter(adapter);

		// When offline only a toast is shown; the list stays hidden and the loading spinner stays
		// visible.
		if (!Connect.isOnline()) {
			Toast.makeText(getActivity(), R.string.text_no_have_connect_internet, Toast.LENGTH_LONG).show();
		} else {
			getNotification(String.valueOf(page));
			saveStateNotification(0);
		}

	}

	/**
	 * Subtracts the stored server-notification count from the total unread count, stores current
	 * as the new server count and puts the new total on the launcher badge. Example:
	 * count_notification 7 and notification_server 3 give a total of 4 and a stored server count
	 * of 0, and the badge shows 4. A second call with 0 subtracts 0, so the total stays 4.
	 */
	private void saveStateNotification(int current) {
		SharedPreferences sharedPreferences = getActivity().getSharedPreferences("sate_current", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		int oldNotificationServer = sharedPreferences.getInt("notification_server", 0);
		int countNotification = sharedPreferences.getInt("count_notification", 0) - oldNotificationServer;

		editor.putInt("notification_server", current);
		editor.putInt("count_notification", countNotification);
		// commit writes the values before the badge is updated with the same total.
		editor.commit();

		try {
			// A launcher that cannot show a badge only produces a logged exception; the stored
			// counters are already saved.
			ShortcutBadger.applyCountOrThrow(getActivity(), countNotification);
		} catch (ShortcutBadgeException e) {
			e.printStackTrace();
		}
	}

	private void getNotification(String page) {
		DataManager dataManager = DataManager.getIntanse(activity);
		HashMap<String, String> params = new HashMap<String, String>();
		// The request carries the user token, the page number as s and the page size as c.
		params.put("TokenUser", dataManager.getToken());
		params.put("s", page);
		params.put("c", String.valueOf(countRecoredRelust));
		// The listener is set before each load, so the result of every page request comes back to
		// onLoadDataComplete.
		dataManager.setOnLoadDataCompleteListener(this);
		dataManager.loadData("NotificationSever", params);
	}

	@Override
	public void onClick(View view) {
		dismiss();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops the background drawable set by the image loader callback.
		llMain.setBackgroundDrawable(null);
		LocalBroadcastManager.getInstance(activity).unregisterReceiver(dataReceiver);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onGlobalLayout() {
		llMain.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.loadImage("drawable://2130837628", new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				llMain.setBackgroundDrawable(new BitmapDrawable(loadedImage));
			}
		});
	}

	@Override
	public void onLoadDataComplete(String keyQuery, String status, String error, Object dataReslust) {
		// Clearing the flag lets the next scroll to the end request another page, until the last
		// page sets it again.
		LoadingMoreData = false;
		pbLoading.setVisibility(View.GONE);
		lvContent.setVisibility(View.VISIBLE);
		prbLoadMore.setVisibility(View.GONE);
		try {
			if ("200".equals(status)) {
				if (dataReslust instanceof List<?>) {
					// The header carries the "no notifications" message, so it is removed once a
					// list of rows arrives.
					lvContent.removeHeaderView(viewHeader);
					@SuppressWarnings("unchecked")
					List<JSONObject> listData = (List<JSONObject>) dataReslust;
					this.listData.addAll(listData);
					adapter.notifyDataSetChanged();
					// A page shorter than countRecoredRelust is the last one, so no more are
					// requested.
					if (listData.size() < countRecoredRelust)
						LoadingMoreData = true;
				} else {
					tvMsg.setText("Không có thông báo nào ");
				}
			} else {
				tvMsg.setText("Không có thông báo nào ");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The last row is visible when the first visible index plus the visible count reaches the
		// total, which counts the header and footer rows. Example: first 5, visible 7, total 12
		// gives 12, so the next page is requested.
		if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0) {
			if (LoadingMoreData == false) {
				LoadingMoreData = true;
				// Example: the tag holds 1 after onStart, so the first scroll to the end requests
				// page 2 and stores 2.
				int page = (Integer) viewFooterListView.getTag() + 1;
				viewFooterListView.setTag(page);
				prbLoadMore.setVisibility(View.VISIBLE);
				getNotification(String.valueOf(page));
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	private BroadcastReceiver	dataReceiver	= new BroadcastReceiver() {
												@Override
												public void onReceive(Context context, Intent intent) {
													try {
														// Only broadcasts whose intent_type is
														// notification_server reload the list; any exception
														// here is only logged.
														if (intent.getStringExtra("intent_type").equals("notification_server")) {
															int page = 1;
															viewFooterListView.setTag(page);
															// The rows are cleared and the page tag reset before
															// the request, so the reload does not append to the
															// old rows.
															listData.clear();
															getNotification(String.valueOf(page));
															saveStateNotification(0);
														}
													} catch (Exception e) {
														e.printStackTrace();
													}

												}
											};

	@Override
	public void onPause() {
		super.onPause();
		// Registration lasts from onResume to onPause, so reload broadcasts are handled only while
		// the dialog is in the foreground.
		LocalBroadcastManager.getInstance(activity).unregisterReceiver(dataReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		IntentFilter intentFilter = new IntentFilter("vn.synovo.action.NOTIFICATION");
		LocalBroadcastManager.getInstance(activity).registerReceiver(dataReceiver, intentFilter);
	}
}
