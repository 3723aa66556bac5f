/*
 * Supplies day strings to a spinner, inflating one row layout per new view and caching its single
 * text view in a tag holder, so later calls only set the string at that position.
 */
package vn.synovo.gamedt.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import vn.synovo.gamedt.R;

public class DayOfMonthSpinerAdapter extends ArrayAdapter<String> {
	private Activity activity;

	public DayOfMonthSpinerAdapter(Activity activity, List<String> listDay) {
		// Resource id 0 is passed because getView inflates its own row layout.
		super(activity, 0, listDay);
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = this.activity.getLayoutInflater();
			convertView = inflater.inflate(R.layout.row_spiner_day_of_month,
					parent, false);
			ViewHolder viewHolder = new ViewHolder();
			// Link view
			viewHolder.tvDay = (TextView) convertView
					.findViewById(R.id.row_spiner_day_of_month_tvDay);

			convertView.setTag(viewHolder);

		}
		// A recycled view already carries the holder set when it was first inflated.
		ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		// update view
		viewHolder.tvDay.setText(getItem(position));
		return convertView;
	}

	static class ViewHolder {
		TextView tvDay;

	}

}
