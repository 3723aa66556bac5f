/*
 * Binds purchasable JSON items to list rows that show a title, a "Price: " line and a "Time: "
 * line, reusing rows through a view holder kept in the tag.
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

import org.json.JSONException;
import org.json.JSONObject;

import vn.synovo.gamedt.R;
import vn.synovo.gamedt.utils.CheckData;

public class BuyItemListViewAdapter extends ArrayAdapter<JSONObject> {
	private final Activity activity;
	private List<JSONObject> objects = null;
	private Typeface typeTextview;

	public BuyItemListViewAdapter(final Activity activty,
			List<JSONObject> objects) {
		super(activty, 0, objects);
		activity = activty;
		this.objects = objects;
		typeTextview = Typeface.createFromAsset(activity.getAssets(),
				"fonts/Facebook.ttf");
	}

	@Override
	public long getItemId(int position) {
		// Returns the item's "id" field, or -1 when it is missing or not a number.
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
					R.layout.row_listview_buy_item, parent, false);
			final ViewHolderContent viewHolderContent = new ViewHolderContent();
			viewHolderContent.Title = (TextView) convertView
					.findViewById(R.id.row_listview_buy_item_tvTitle);
			viewHolderContent.Price = (TextView) convertView
					.findViewById(R.id.row_listview_buy_item_tvPrice);
			viewHolderContent.Time = (TextView) convertView
					.findViewById(R.id.row_listview_buy_item_tvTime);
			convertView.setTag(viewHolderContent);
		}
		
		// The title is read through the CheckData helpers with an empty-string default, while
		// price and time use getInt. If either of those throws, the exception comes before any
		// setText, so a reused row keeps its old text.
		try {
			final ViewHolderContent viewHolderContent = (ViewHolderContent) convertView
					.getTag();
			final JSONObject jsonObject = objects.get(position);
			String Title = (String) CheckData.checkKeyJSONObject(jsonObject,
					"title", "");
			int Price = jsonObject.getInt("price");
			int Time = jsonObject.getInt("time");
			Title = CheckData.checkString(Title, "");
			viewHolderContent.Title.setText(Title);
			viewHolderContent.Price.setText("Price: " + Price);
			viewHolderContent.Time.setText("Time: " + Time);
			// Only the price and time views get the custom font; the title keeps the layout's
			// typeface.
			viewHolderContent.Price.setTypeface(typeTextview);
			viewHolderContent.Time.setTypeface(typeTextview);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	static class ViewHolderContent {
		public TextView Title, Price, Time;
	}
}
