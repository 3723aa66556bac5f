/*
 * Lists transfer history records, with each row showing a note, amount, remaining balance and date
 * in the asset font. getView reuses a recycled row's ViewHolder when offered one; otherwise it
 * inflates the row and caches its four text views. It then fills them from the JSON item at that
 * position.
 */
package vn.synovo.gamedt.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import org.json.JSONObject;

import vn.synovo.gamedt.R;

public class TransferHistoryListViewAdapter extends ArrayAdapter<JSONObject> {
	private Activity activity;
	private Typeface typeTextview;

	public TransferHistoryListViewAdapter(Activity activity,
			List<JSONObject> objects) {
		super(activity, 0, objects);
		this.activity = activity;
		typeTextview = Typeface.createFromAsset(activity.getAssets(),
				"fonts/Facebook.ttf");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(
					R.layout.row_listview_transfer_history, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.tvAmount = (TextView) convertView
					.findViewById(R.id.row_listview_tranfer_history_tvAmount);
			viewHolder.tvBalance = (TextView) convertView
					.findViewById(R.id.row_listview_tranfer_history_tvBalance);
			viewHolder.tvDate = (TextView) convertView
					.findViewById(R.id.row_listview_tranfer_history_tvDate);
			viewHolder.tvNote = (TextView) convertView
					.findViewById(R.id.row_listview_tranfer_history_tvNote);
			convertView.setTag(viewHolder);
		}
		viewHolder = (ViewHolder) convertView.getTag();
		try {
			JSONObject data = getItem(position);
			// Keys are read with exact capitalization ("Note", "Amount", "Balance",
			// "fmDateAdded"), and JSONObject keys are case-sensitive.
			String note = data.getString("Note");
			String date = data.getString("fmDateAdded");
			// getInt accepts a number or a numeric string; any other value throws before any text
			// is set, so a recycled row keeps its previous content.
			int Amount = data.getInt("Amount");
			int Balance = data.getInt("Balance");
			// Note, amount and balance get fixed label prefixes, while the date is shown as
			// received.
			viewHolder.tvNote.setText("Nội dung: " + note);
			viewHolder.tvAmount.setText("Số lượng: " + Amount);
			viewHolder.tvBalance.setText("Số cú còn: " + Balance);
			viewHolder.tvDate.setText(date);
			viewHolder.tvNote.setTypeface(typeTextview);
			viewHolder.tvAmount.setTypeface(typeTextview);
			viewHolder.tvDate.setTypeface(typeTextview);
			viewHolder.tvBalance.setTypeface(typeTextview);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	static class ViewHolder {
		TextView tvDate;
		TextView tvNote;
		TextView tvAmount;
		TextView tvBalance;

	}
}
