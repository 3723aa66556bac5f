/*
 * Shows a full-screen dialog listing the questions the user has uploaded, loaded through
 * DataManager under the "MyUpLoadQuestion" key ten records per page, and opens an alert with a
 * row's content, status label and date when it is tapped. Listeners, adapter and fonts are set in
 * onStart, which also clears listData and asks again for page 1 each time the dialog starts.
 * Replies reach onLoadDataComplete, which appends rows; onScroll asks for the next page when the
 * list end is visible, with the LoadingMoreData flag blocking overlapping requests and requests
 * past the last page.
 */
package vn.synovo.gamedt.dialoges;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import org.json.JSONObject;

import vn.synovo.gamedt.R;
import vn.synovo.gamedt.adapter.QuestionUploadedListViewAdapter;
import vn.synovo.gamedt.interfaces.OnLoadDataCompleteListener;
import vn.synovo.gamedt.models.DataManager;
import vn.synovo.gamedt.utils.Connect;

public class MyUploadedQuestion extends DialogFragment implements
		View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener, AbsListView.OnScrollListener,
		OnLoadDataCompleteListener, AdapterView.OnItemClickListener {

	private Button btClose;
    private Activity activity;
    private LinearLayout layoutMain;
	private View pbLoading,viewFooterListView;
	private ListView lvContent;
	private ProgressBar prbLoadMore;
	private ImageView imvLoadMore;
	/**
	 * True while a page request is pending or after a short page; onScroll asks for nothing while
	 * it is set.
	 */
	private boolean LoadingMoreData;
	private List<JSONObject> listData;
	private QuestionUploadedListViewAdapter adapter;
	/**
	 * Page number sent as "s"; onStart resets it to 1 and onScroll raises it by one per request.
	 */
	private int indexPage;
	private TextView tvTitle;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.getWindow().getAttributes().windowAnimations = R.style.animation_dialog_show_inforamtion;
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		LoadingMoreData = false;
		indexPage = 1;
		listData = new ArrayList<JSONObject>();
		adapter = new QuestionUploadedListViewAdapter(activity, listData);
		setStyle(DialogFragment.STYLE_NORMAL,
				android.R.style.Theme_Black_NoTitleBar_Fullscreen);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.fragment_dialog_my_uploaded_question, container, false);
		layoutMain = (LinearLayout) view
				.findViewById(R.id.fragment_dialog_my_uploaded_ll_main);
		lvContent = (ListView) view
				.findViewById(R.id.fragment_dialog_my_uploaded_lv_content);
		tvTitle = (TextView)view.findViewById(R.id.fragment_dialog_my_uploaded_tvTitle);
		// Inflated with no parent; the ListView becomes its parent through addFooterView.
		viewFooterListView = activity.getLayoutInflater().inflate(R.layout.row_load_more_listview, null);
		prbLoadMore = (ProgressBar) viewFooterListView.findViewById(R.id.row_load_more_listview_prb_loadmore);
		pbLoading = view.findViewById(R.id.view_loading_data_form_loading);
		imvLoadMore = (ImageView) viewFooterListView.findViewById(R.id.row_load_more_listview_imv_load_more);
		btClose = (Button) view.findViewById(R.id.fragment_dialog_my_uploaded_btClose);
		// The footer goes on before setAdapter, which onStart calls later, as older ListView
		// versions require.
		lvContent.addFooterView(viewFooterListView);
		OverScrollDecoratorHelper.setUpOverScroll(lvContent);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// These are set on every start, replacing the previous listeners with this same fragment.
		lvContent.setAdapter(adapter);
		lvContent.setOnScrollListener(this);
		lvContent.setOnItemClickListener(this);
		layoutMain.setOnClickListener(this);
		btClose.setOnClickListener(this);
		ViewTreeObserver viewTreeObserver = layoutMain.getViewTreeObserver();
		viewTreeObserver.addOnGlobalLayoutListener(this);
		// The font asset is loaded again on each start and used for the title and close button.
		Typeface typeTextview = Typeface.createFromAsset(getActivity()
				.getAssets(), "fonts/Facebook.ttf");
		tvTitle.setText("Câu hỏi đã gửi".toUpperCase());
		tvTitle.setTypeface(typeTextview);
		btClose.setTypeface(typeTextview);
		imvLoadMore.setVisibility(View.GONE);
		// When offline, the rows already held stay and no page is requested.
		if (!Connect.isOnline()) {
			Toast.makeText(getActivity(), R.string.text_no_have_connect_internet, Toast.LENGTH_LONG).show();
		} else {
			// Every start loads the list again from page 1, 10 records a page, in place of the rows
			// already held.
			listData.clear();
			// Notified at once so the list does not keep drawing rows that were just removed.
			adapter.notifyDataSetChanged();
			indexPage = 1;
			pbLoading.setVisibility(View.VISIBLE);
			lvContent.setVisibility(View.GONE);
			getListQuestionUploaded(indexPage,10);
		}
	}
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	layoutMain.setBackgroundDrawable(null);
    }
    
    @SuppressWarnings("unchecked")
	private void getListQuestionUploaded(int page,int countRecord){
    	// Same request shape as the game list: page "s", count "c" and the user's token, with this
    	// fragment registered before loadData so the reply comes to onLoadDataComplete.
    	DataManager dataManager = DataManager.getIntanse(activity);
    	HashMap<String, String>paramst = new HashMap<String, String>();
    	paramst.put("s", String.valueOf(page));
    	paramst.put("c", String.valueOf(countRecord));
    	paramst.put("TokenUser", dataManager.getToken());
    	dataManager.setOnLoadDataCompleteListener(this);
    	dataManager.loadData("MyUpLoadQuestion", paramst);
    }

	@Override
	public void onClick(View v) {
		// Only the close button dismisses; layoutMain is registered too, so taps on the background
		// reach the default branch and do nothing.
		switch (v.getId()) {
		case R.id.fragment_dialog_my_uploaded_btClose:
			dismiss();
			break;
		default:
			break;
		}
	}

	@Override
	public void onGlobalLayout() {
		// Removed on its first call so the background image loads once per start; the image
		// becomes the background when ImageLoader finishes decoding it.
		layoutMain.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.loadImage("drawable://" + R.drawable.background_question_send, new SimpleImageLoadingListener() {
            @Override public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {	
            	layoutMain.setBackgroundDrawable(new BitmapDrawable(loadedImage));
            }
        });
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Fires when the footer, counted in totalItemCount, is visible; with 10 rows plus the
		// footer, firstVisibleItem 4 and visibleItemCount 7 give 11 and page 2 is asked for. A
		// zero total skips an empty list.
		if (firstVisibleItem + visibleItemCount == totalItemCount
				&& totalItemCount != 0) {
			if (!LoadingMoreData) {
				LoadingMoreData = true;
				indexPage += 1;
				prbLoadMore.setVisibility(View.VISIBLE);
				getListQuestionUploaded(indexPage,10);
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onLoadDataComplete(String keyQuery, String status,
			String error, Object dataReslust) {
		// This is reset first, so a failed page does not stop later requests. The last page sets it
		// back to true.
		LoadingMoreData = false;
		try {
			// A null status, or a null error with a status other than "200", throws here and is
			// caught, and the loading views are still updated below.
			switch (status) {
			case "200":
				// A "200" reply is taken to be the list itself. For example, a page of 10 rows
				// leaves the flag false, while a page of 7 sets it and ends paging.
				List<JSONObject> listData = (List<JSONObject>)dataReslust;
				this.listData.addAll(listData);
				adapter.notifyDataSetChanged();
				// A page shorter than the 10 records asked for is the last one, so no more are
				// requested.
				if (listData.size() < 10)
					LoadingMoreData = true;
				break;
			default:
				// An empty error string shows no message.
				if (!error.isEmpty()) {
					Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs after every reply, so the loading views are hidden and the list shown even when the
		// request failed.
		pbLoading.setVisibility(View.GONE);
		viewFooterListView.setVisibility(View.VISIBLE);
		prbLoadMore.setVisibility(View.GONE);
		lvContent.setVisibility(View.VISIBLE);
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		try {
			// Tapping the footer gives a null item, so getString throws and the catch swallows it
			// with no alert; a non-numeric "ispublic" ends the same way.
			JSONObject data = (JSONObject)adapter.getItemAtPosition(position);
			String content = data.getString("content");
			int ispublic = data.getInt("ispublic");
			String dateadd = data.getString("dateadded");
			
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle("Nội dung");
			String contentShow = content + "\n" + "Trạng thái: " + getStatus(ispublic) + "\n" + "Ngày đăng: " + dateadd;
			builder.setMessage(contentShow);
			builder.setNegativeButton("Đóng lại", new DialogInterface.OnClickListener() {

				public void  onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			
			// The alert is shown before its views are looked up, because the button and message
			// views exist only once it is shown.
			AlertDialog dialog = builder.show();
			Typeface typeTextview = Typeface.createFromAsset(activity
					.getAssets(), "fonts/Facebook.ttf");
			Button btNegative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
			TextView tvMsg = (TextView)dialog.findViewById(android.R.id.message);
			// The title view is found by resource name; 0 means the platform has no such id, so
			// the title keeps its default font.
			int titleId = getResources().getIdentifier("android:id/alertTitle", null, null);
			if (titleId>0) {
				TextView dialogTitle = (TextView) dialog.findViewById(titleId);
				if (dialogTitle !=null) {
					dialogTitle.setTypeface(typeTextview);
				}
			}
			btNegative.setTypeface(typeTextview);
			tvMsg.setTypeface(typeTextview);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Maps ispublic 0, 1 and 2 to their labels; any other value gives an empty string, leaving the
	 * status line blank after its prefix.
	 */
	private String getStatus(int ispublic){
		String s = "";
		switch (ispublic) {
		case 0:
			s = "Chưa duyệt";
			break;
		case 1:
			s = "Đã duyệt";
			break;
		case 2:
			s = "Được thưởng";
			break;
		}
		return s;
	}
}
