/*
 * Binds JSON purchase options with a price and a time value to list rows. Each bind slides the
 * time in from the left and the price in from the right, with a start delay that grows with the
 * row position. A tap on the row's main view is passed on to the parent ListView as an item click.
 */
package vn.synovo.gamedt.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import vn.synovo.gamedt.R;

public class BuyAnswerFalseListViewAdapter extends ArrayAdapter<JSONObject> {
	private final Activity activity;
	private List<JSONObject> objects = null;
	private Typeface typeTextview;

	public BuyAnswerFalseListViewAdapter(final Activity activty,
			List<JSONObject> objects) {
		super(activty, 0, objects);
		activity = activty;
		this.objects = objects;
		typeTextview = Typeface.createFromAsset(activity.getAssets(),
				"fonts/Facebook.ttf");
	}

	@Override
	public long getItemId(int position) {
		// Returns the option's "id" field, or -1 when it is missing or not a number; an
		// out-of-range position still throws from the list.
		long id = -1;
		final JSONObject object = objects.get(position);
		try {
			id = object.getLong("id");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return id;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		if (convertView == null) {
			final LayoutInflater layoutInflater = activity.getLayoutInflater();
			convertView = layoutInflater.inflate(
					R.layout.row_listview_buy_answer_false, parent, false);
			final ViewHolderContent viewHolderContent = new ViewHolderContent();
			viewHolderContent.vMain = convertView
					.findViewById(R.id.row_listview_list_wrong_question_vManin);
			viewHolderContent.Price = (TextView) convertView
					.findViewById(R.id.row_listview_list_wrong_question_tvPrice);
			viewHolderContent.Time = (TextView) convertView
					.findViewById(R.id.row_listview_list_wrong_question_tvTime);
			convertView.setTag(viewHolderContent);
		}
		final ViewHolderContent viewHolderContent = (ViewHolderContent) convertView
				.getTag();

		// A missing or non-numeric "price" or "time" is logged, and a reused row keeps its old
		// text.
		try {

			final JSONObject jsonObject = objects.get(position);
			int Price = jsonObject.getInt("price");
			int Time = jsonObject.getInt("time");
			viewHolderContent.Price.setText(Price + "");
			viewHolderContent.Time.setText("+" + Time);
			viewHolderContent.Price.setTypeface(typeTextview);
			viewHolderContent.Time.setTypeface(typeTextview);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Fresh animations are built on each bind so every row gets its own start offset, and they
		// replay whenever a row is rebound. Example: position 3 starts after 300 ms and finishes
		// at 1100 ms.
		final Animation pull_in_right = AnimationUtils.loadAnimation(
				getContext(), R.anim.pull_in_right);
		final Animation pull_in_left = AnimationUtils.loadAnimation(
				getContext(), R.anim.pull_in_left);
		pull_in_left.setDuration(800);
		pull_in_right.setDuration(800);
		int delay = position * 100;
		pull_in_left.setStartOffset(delay);
		pull_in_right.setStartOffset(delay);

		viewHolderContent.Time.startAnimation(pull_in_left);
		viewHolderContent.Price.startAnimation(pull_in_right);
		// A clickable child handles the tap itself, so the row forwards it to the ListView with id
		// -1 rather than getItemId; this requires the parent to be a ListView.
		viewHolderContent.vMain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				final ListView lvContent = (ListView) parent;
				lvContent.performItemClick(v, position, -1);
			}
		});
		return convertView;
	}

	static class ViewHolderContent {
		public TextView Price, Time;
		public View vMain;
	}
}
