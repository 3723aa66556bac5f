/*
 * Shows server notifications as rows with a title, description and date taken from JSON objects. A
 * row layout is inflated only when no recycled view is passed in, and its three text views are
 * cached in a tag holder. One typeface, loaded from assets in the constructor, is applied to every
 * row.
 */
package vn.synovo.gamedt.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import org.json.JSONObject;

import vn.synovo.gamedt.R;

public class NotificationSeverListViewAdapter extends ArrayAdapter<JSONObject> {
	private Typeface typeTextview;
	private Activity activity;

	public NotificationSeverListViewAdapter(Activity activity,
			List<JSONObject> listData) {
		// Resource id 0 is passed because getView inflates its own layout. The list goes to
		// ArrayAdapter, which getItem reads from.
		super(activity, 0, listData);
		this.activity = activity;
		this.typeTextview = Typeface.createFromAsset(this.activity.getAssets(),
				"fonts/Facebook.ttf");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				LayoutInflater inflater = this.activity.getLayoutInflater();
				convertView = inflater.inflate(
						R.layout.row_listview_notification_server, parent, false);
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.tvTitle = (TextView) convertView
						.findViewById(R.id.row_listview_notification_server_tvTitle);
				viewHolder.tvDesc = (TextView) convertView
						.findViewById(R.id.row_listview_notification_server_tvContent);
				viewHolder.tvDate = (TextView) convertView
						.findViewById(R.id.row_listview_notification_server_tvDate);
				convertView.setTag(viewHolder);

			}
			// The holder is always present here, either set just above or set when the recycled
			// view was first inflated.
			ViewHolder viewHolder = (ViewHolder) convertView.getTag();
			// A missing key is logged, and the row is returned before any field is set.
			try {
				// Reads from the list handed to the superclass constructor, so a position outside
				// it throws before the try's catch can help only if the exception occurs inside
				// the try.
				JSONObject objNotification = this.getItem(position);
				String title = objNotification.getString("title");
				String desc = objNotification.getString("desc");
				String date = objNotification.getString("dateadded");
				viewHolder.tvTitle.setText(title);
				viewHolder.tvDesc.setText(desc);
				// The date string is shown exactly as received, with no formatting.
				viewHolder.tvDate.setText(date);
				viewHolder.tvTitle.setTypeface(typeTextview);
				viewHolder.tvDesc.setTypeface(typeTextview);
				viewHolder.tvDate.setTypeface(typeTextview);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;

	}

	static class ViewHolder {
		TextView tvTitle;
		TextView tvDesc;
		TextView tvDate;
	}

}
