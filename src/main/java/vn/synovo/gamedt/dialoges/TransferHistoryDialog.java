/*
 * Shows a full-screen dialog listing the user's transfer history between two dates, along with a
 * current amount label. onStart styles the views and fills the date fields with a default range
 * from seven days ago to today. When the device is online, it also requests the history and the
 * amount through DataManager, with this fragment as the completion listener. Both replies arrive
 * in onLoadDataComplete, which routes them by query key. Tapping a date field opens a picker
 * seeded from that field's dd/MM/yyyy text, and the watch button requests history again using the
 * two field texts.
 */
package vn.synovo.gamedt.dialoges;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import vn.synovo.gamedt.R;
import vn.synovo.gamedt.adapter.TransferHistoryListViewAdapter;
import vn.synovo.gamedt.interfaces.OnLoadDataCompleteListener;
import vn.synovo.gamedt.models.DataManager;
import vn.synovo.gamedt.utils.Connect;
import vn.synovo.gamedt.utils.Utils;

public class TransferHistoryDialog extends DialogFragment implements OnClickListener, OnLoadDataCompleteListener, OnGlobalLayoutListener{
	private Button btClose, btWatch;
	private ListView lvContent;
	private LinearLayout layoutMain;
	private TextView tvTitle, tvGo, tvMoney;
	private EditText edtTimeEnd, edtTimeStart;
	/**
	 * Backing list shared with the adapter. It is cleared and refilled in place rather than
	 * replaced, so the adapter keeps seeing the same list object.
	 */
	private List<JSONObject> listData;
	private TransferHistoryListViewAdapter adapter;
	/**
	 * Loading indicator shown while the first requests run. It is hidden, and the list shown, as
	 * soon as any reply arrives.
	 */
	private View pbLoading;
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A transparent window background lets the layout's own background image show through.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.getWindow().getAttributes().windowAnimations = R.style.animation_dialog_show_inforamtion;
		return dialog;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The list and adapter are created once here, before onCreateView and onStart, so each
		// later onStart reuses the same data and adapter.
		listData = new ArrayList<JSONObject>();
		adapter = new TransferHistoryListViewAdapter(getActivity(), listData);
		
		setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_dialog_transfer_history, container, false);
		
		btClose = (Button) view.findViewById(R.id.fragment_transfer_history_btClose);
		btWatch = (Button) view.findViewById(R.id.fragment_transfer_history_btWatch);
		lvContent = (ListView) view.findViewById(R.id.fragment_transfer_history_lvContent);
		tvTitle = (TextView) view.findViewById(R.id.fragment_transfer_history_tvTitle);
		layoutMain = (LinearLayout) view.findViewById(R.id.fragment_transfer_history_llMain);
		edtTimeEnd = (EditText) view.findViewById(R.id.fragment_transfer_history_edtTimeEnd);
		edtTimeStart = (EditText) view.findViewById(R.id.fragment_transfer_history_edtTimeStart);
		tvMoney = (TextView) view.findViewById(R.id.fragment_transfer_history_tvMoeny);
		tvGo = (TextView) view.findViewById(R.id.fragment_transfer_history_tvGo);
		pbLoading = view.findViewById(R.id.view_loading_data_form_loading);
		OverScrollDecoratorHelper.setUpOverScroll(lvContent);
		return view;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Defers loading the background image until the main layout has been laid out.
		// onGlobalLayout unregisters itself, so it runs once per registration.
		ViewTreeObserver viewTreeObserver = layoutMain.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(this);
		Typeface typeTextview = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Facebook.ttf");
		tvTitle.setText(R.string.text_label_transfer_history);
		tvTitle.setTypeface(typeTextview);
		tvGo.setTypeface(typeTextview);
		btClose.setTypeface(typeTextview);
		btWatch.setTypeface(typeTextview);
		edtTimeEnd.setTypeface(typeTextview);
		edtTimeStart.setTypeface(typeTextview);
		tvMoney.setTypeface(typeTextview);
		
		edtTimeEnd.setOnClickListener(this);
		edtTimeStart.setOnClickListener(this);
		btClose.setOnClickListener(this);
		btWatch.setOnClickListener(this);
		
		btWatch.setBackgroundDrawable(Utils.backgoundDrawable(
				new ColorDrawable(Color.parseColor("#000d31")), 
				new ColorDrawable(Color.parseColor("#003988"))));
		lvContent.setAdapter(adapter);
		// TYPE_NULL keeps the soft keyboard from opening, so the date fields change only through
		// the picker that onClick opens.
		edtTimeEnd.setInputType(InputType.TYPE_NULL);
		edtTimeStart.setInputType(InputType.TYPE_NULL);
		Calendar timeEnd = Calendar.getInstance();
		Calendar timeStart = Calendar.getInstance();
		// Calendar.add rolls the month and year back as needed when the seven days cross a month
		// boundary.
		timeStart.add(Calendar.DATE, -7);
		edtTimeEnd.setCursorVisible(false);
		edtTimeStart.setCursorVisible(false);
		setTimeEdittex(edtTimeStart, timeStart);
		setTimeEdittex(edtTimeEnd, timeEnd);
		
		if(!Connect.isOnline())
			Toast.makeText(getActivity(), R.string.text_no_have_connect_internet, Toast.LENGTH_LONG).show();
		else {
			pbLoading.setVisibility(View.VISIBLE);
			lvContent.setVisibility(View.GONE);
			// The first request sends empty strings for both bounds, not the default range shown
			// in the fields.
			getTransferHistory("", "");
			getOwl(getContext());
		}
	}
	
	/**
	 * Writes the date as zero-padded dd/MM/yyyy. MONTH is zero-based, hence the +1; for example,
	 * day 5 with MONTH 0 gives "05/01/" followed by the year. showDialogDatePicker later splits
	 * this exact format.
	 */
	public void setTimeEdittex(EditText editText, Calendar calendar) {
		int day = calendar.get(Calendar.DATE);
		int month = calendar.get(Calendar.MONTH) + 1;
		String strDay = day+"", strMonth = month+"";
		if(day < 10) strDay = "0"+day;
		if(month < 10) strMonth = "0"+month;
		editText.setText(strDay+"/"+strMonth+"/"+calendar.get(Calendar.YEAR));
	}
	
	/**
	 * Sends the token plus the datef and datet bounds. This fragment is registered as the listener
	 * before loadData, so the reply comes back to onLoadDataComplete under the key
	 * "TransferHistory".
	 */
	private void getTransferHistory(String dayStart, String dayEnd) {
		DataManager dataManager = DataManager.getIntanse(getActivity());
		HashMap<String, String> paramst = new HashMap<>();
		paramst.put("TokenUser", dataManager.getToken());
		paramst.put("datef", dayStart);
		paramst.put("datet", dayEnd);
		dataManager.setOnLoadDataCompleteListener(this);
		dataManager.loadData("TransferHistory", paramst);
	}
	
	private void getOwl(Context context) {
		DataManager dataManager = DataManager.getIntanse(context);
		HashMap<String, String> paramst = new HashMap<>();
		paramst.put("TokenUser", dataManager.getToken());
		dataManager.setOnLoadDataCompleteListener(this);
		dataManager.loadData("Owl", paramst);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Detaches the bitmap background that onGlobalLayout set on the layout.
		layoutMain.setBackgroundDrawable(null);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void onLoadDataComplete(String keyQuery, String status,
			String error, Object dataReslust) {
		// Runs for every reply, whatever its key. Neither status nor error is checked before the
		// list is shown.
		pbLoading.setVisibility(View.GONE);
		lvContent.setVisibility(View.VISIBLE);
		switch (keyQuery) {
		case "TransferHistory":
			if(dataReslust != null) {
				// This local list shadows the field, which is cleared and then filled from it. A
				// null result leaves the previous rows in place.
				List<JSONObject> listData =  (List<JSONObject>) dataReslust;
				this.listData.clear();
				this.listData.addAll(listData);
				adapter.notifyDataSetChanged();
			}
			break;
		case "Owl":
			try {
				// If the result is not a JSONObject or lacks "amount", the exception is caught and
				// printed, and the label keeps its old text.
				JSONObject objectData = (JSONObject)dataReslust;
				String amount = objectData.getString("amount");
				tvMoney.setText("Số cú hiện tại: "+amount);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onGlobalLayout() {
		// Removing the listener first keeps later layout passes from loading the image again.
		layoutMain.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.loadImage("drawable://2130837902", new SimpleImageLoadingListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				// The background appears only once the image finishes loading, which may be after
				// the dialog is already visible.
				layoutMain.setBackgroundDrawable(new BitmapDrawable(loadedImage));
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fragment_transfer_history_edtTimeStart:
			showDialogDatePicker(edtTimeStart);
			break;
		case R.id.fragment_transfer_history_edtTimeEnd:
			showDialogDatePicker(edtTimeEnd);
			break;
		case R.id.fragment_transfer_history_btWatch:
			// Sends the field texts exactly as shown, in dd/MM/yyyy form. Unlike the first load,
			// no loading indicator is shown for this request.
			getTransferHistory(edtTimeStart.getText().toString(), edtTimeEnd.getText().toString());
			break;
		case R.id.fragment_transfer_history_btClose:
			dismiss();
			break;
		default:
			break;
		}
		
	}

	private void showDialogDatePicker(final EditText edtTime) {
		OnDateSetListener onDataSet = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				String day = ""+dayOfMonth;
				// The picker reports a zero-based month, so it is shifted by one and padded. This
				// produces the same format that setTimeEdittex writes.
				String month = ""+(monthOfYear+1);
				if(dayOfMonth < 10)
					day = "0"+dayOfMonth;
				
				if(monthOfYear + 1 < 10)
					month = "0"+(monthOfYear+1);
				edtTime.setText(day+"/"+month+"/"+year);
			}
		};
		// Expects three parts in the order day, month, year. The month is shifted back to
		// zero-based before it is passed to the picker.
		String []arrayTime = edtTime.getText().toString().split("/");
		DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
				onDataSet, Integer.parseInt(arrayTime[2]),
				Integer.parseInt(arrayTime[1])-1, Integer.parseInt(arrayTime[0]));
		datePickerDialog.show();
		
	}

}
