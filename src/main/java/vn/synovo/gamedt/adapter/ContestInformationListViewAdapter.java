/*
 * Backs a list view of contest rows held as JSON objects, showing each object's title and its end
 * and start dates in a recycled row layout. The constructor loads one typeface from assets, and
 * every row reuses it. getView inflates a row only when no recycled view is passed in, caches its
 * three text views in a holder stored as the view's tag, then refills them from the object at that
 * position.
 */
package vn.synovo.gamedt.adapter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import org.json.JSONObject;

import vn.synovo.gamedt.R;
import vn.synovo.gamedt.utils.TimeUtil;

@SuppressLint({ "ResourceAsColor", "NewApi" })
@TargetApi(9)
public class ContestInformationListViewAdapter extends BaseAdapter {
	// The caller's list reference is kept rather than a copy, so changes to that list show up in
	// getCount and getView.
	private List<JSONObject> listData;
	private Activity mActivity;
	Typeface typeTextview;

	public ContestInformationListViewAdapter(List<JSONObject> listData,
			Activity activity) {
		this.listData = listData;
		this.mActivity = activity;
		// Loaded once here, so rows don't each create a typeface from the asset.
		typeTextview = Typeface.createFromAsset(mActivity.getAssets(),
				"fonts/Facebook.ttf");
	}

	@Override
	public int getCount() {
		return this.listData.size();
	}

	@Override
	public Object getItem(int position) {
		return this.listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Stays -1 when the object has no "id" or its value can't be read as a long, because the
		// exception is swallowed.
		long id = -1;
		try {
			id = listData.get(position).getLong("id");
		} catch (Exception ex) {
		}
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Create viewHolder
		if (convertView == null) {
			LayoutInflater inflater = this.mActivity.getLayoutInflater();
			convertView = inflater.inflate(
					R.layout.row_listview_contest_information, parent, false);
			ViewHolderContent viewHolder = new ViewHolderContent();
			viewHolder.title = (TextView) convertView
					.findViewById(R.id.row_listview_contest_information_tv_title);
			viewHolder.dateend = (TextView) convertView
					.findViewById(R.id.row_listview_contest_information_tv_date_end);
			viewHolder.datestart = (TextView) convertView
					.findViewById(R.id.row_listview_contest_information_tv_date_start);
			convertView.setTag(viewHolder);
		}
		// Get viewHolder
		ViewHolderContent viewHolder = (ViewHolderContent) convertView.getTag();
		// update view
		JSONObject rowContestInformation = this.listData.get(position);
		// All three keys are required. If one is missing, the error is logged and the row is
		// returned before any field is set.
		try {
			String title = rowContestInformation.getString("title");
			String dateEnd = rowContestInformation.getString("dateend");
			String dateStart = rowContestInformation.getString("datestart");
			viewHolder.title.setText(title);
			// Both dates are formatted with the same pattern, time first and then day/month/year.
			viewHolder.dateend.setText(TimeUtil
					.converDateTimeToStringByFormat(dateEnd,
							"HH:mm dd/MM/yyyy"));
			viewHolder.datestart.setText(TimeUtil
					.converDateTimeToStringByFormat(dateStart,
							"HH:mm dd/MM/yyyy"));
			viewHolder.title.setTypeface(typeTextview);
			viewHolder.dateend.setTypeface(typeTextview);
			viewHolder.datestart.setTypeface(typeTextview);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;

	}

	static class ViewHolderContent {
		public TextView title;
		public TextView dateend;
		public TextView datestart;
	}
}
