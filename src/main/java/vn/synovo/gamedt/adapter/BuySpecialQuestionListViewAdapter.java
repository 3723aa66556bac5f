/*
 * Binds JSON special-question offers to list rows that show a price and a "+"-prefixed point
 * value. Values are read through CheckData with a default of 0. Each bind slides the point value
 * in from the left and the price in from the right, with a delay that grows with the row position.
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
import android.widget.TextView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import vn.synovo.gamedt.R;
import vn.synovo.gamedt.utils.CheckData;

public class BuySpecialQuestionListViewAdapter extends
		ArrayAdapter<JSONObject> {
	private final Activity activity;
	private List<JSONObject> objects = null;
	private Typeface typeTextview;

	public BuySpecialQuestionListViewAdapter(final Activity activty,
			List<JSONObject> objects) {
		super(activty, 0, objects);
		activity = activty;
		this.objects = objects;
		typeTextview = Typeface.createFromAsset(activity.getAssets(),
				"fonts/Facebook.ttf");
	}

	@Override
	public long getItemId(int position) {
		// Returns the offer's "id" field, or -1 when it is missing or not a number.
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			final LayoutInflater layoutInflater = activity.getLayoutInflater();
			convertView = layoutInflater.inflate(
					R.layout.row_listview_buy_special_question, parent, false);
			final ViewHolderContent viewHolderContent = new ViewHolderContent();
			viewHolderContent.Price = (TextView) convertView
					.findViewById(R.id.row_listview_special_question_tv_price);
			viewHolderContent.Point = (TextView) convertView.
					findViewById(R.id.row_listview_special_question_tv_point);
			convertView.setTag(viewHolderContent);
		}
		final ViewHolderContent viewHolderContent = (ViewHolderContent) convertView
				.getTag();
		try {

			final JSONObject jsonObject = objects.get(position);
			// The returned Object is cast to Integer, so a value of another type throws
			// ClassCastException; the catch logs it and leaves the row's previous text.
			int price = (Integer)CheckData.checkKeyJSONObject(jsonObject, "price", 0);
			int point = (Integer)CheckData.checkKeyJSONObject(jsonObject, "point", 0);
			viewHolderContent.Price.setText(String.valueOf(price));
			viewHolderContent.Point.setText("+"+ String.valueOf(point));
			viewHolderContent.Point.setTypeface(typeTextview);
			viewHolderContent.Price.setTypeface(typeTextview);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// New animations are built on every bind so each row has its own offset. Example: position
		// 2 waits 200 ms and then runs 600 ms, ending at 800 ms. They replay whenever the row is
		// rebound.
		final Animation pull_in_right = AnimationUtils.loadAnimation(
				getContext(), R.anim.pull_in_right);
		final Animation pull_in_left = AnimationUtils.loadAnimation(
				getContext(), R.anim.pull_in_left);
		pull_in_left.setDuration(600);
		pull_in_right.setDuration(600);
		int delay = position * 100;
		pull_in_left.setStartOffset(delay);
		pull_in_right.setStartOffset(delay);

		viewHolderContent.Point.startAnimation(pull_in_left);
		viewHolderContent.Price.startAnimation(pull_in_right);

		return convertView;
	}

	/**
	 * Holds the price and point views so each row looks them up only once.
	 */
	static class ViewHolderContent {
		public TextView Price, Point;
	}
}
