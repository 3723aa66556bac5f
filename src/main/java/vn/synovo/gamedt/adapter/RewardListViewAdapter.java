/*
 * Shows reward records as rows of a title, an amount and a point value, each in the asset font
 * with a drop shadow. getView reuses a recycled row when it is given one and finds its text views
 * through the ViewHolder tag. It then fills them from the JSON object at that position in the list
 * passed to the constructor.
 */
package vn.synovo.gamedt.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.json.JSONObject;

import vn.synovo.gamedt.R;

/**
 * Lists reward entries: the server's level-up rewards with "point" and "amount" (read as strings),
 * and pushed rewards with their "title".
 */
public class RewardListViewAdapter extends ArrayAdapter<JSONObject> {
	private Activity activity;
	private List<JSONObject> listData;
	private Typeface typeTextview;
	private String colorShadow;
	public RewardListViewAdapter(Activity activity, List<JSONObject> objects) {
		super(activity, 0,objects);
		this.activity=activity;
		// This is the same list object handed to the superclass, so reading it by position matches
		// what ArrayAdapter counts.
		this.listData=objects;
		typeTextview=Typeface.createFromAsset(activity.getAssets(), "fonts/Facebook.ttf");
		// Kept as the color resource's string form and parsed with Color.parseColor on every bind.
		colorShadow=activity.getString(R.color.color_shadow);
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView==null){
			convertView=activity.getLayoutInflater().inflate(R.layout.row_listview_reward, parent, false);
			viewHolder=new ViewHolder();
			viewHolder.tvContent=(TextView)convertView.findViewById(R.id.row_listview_notification_tvContent);
			viewHolder.tvAmount=(TextView)convertView.findViewById(R.id.row_listview_notification_tvAmount);
			viewHolder.tvPoint=(TextView)convertView.findViewById(R.id.row_listview_notification_tvPoint);
			convertView.setTag(viewHolder);
		}
		viewHolder=(ViewHolder) convertView.getTag();
		try {
			JSONObject object=listData.get(position);
			// optString yields an empty string for a missing key, so an absent value blanks the
			// field rather than throwing.
			String  point=object.optString("point");
			String amount=object.optString("amount");
			// A pushed reward shows its title; a level-up reward a fixed label with its amount and point.
			viewHolder.tvContent.setText(object.optString("title", "Thưởng cú tăng cấp"));
			viewHolder.tvAmount.setText(amount);
			viewHolder.tvPoint.setText(point);
			viewHolder.tvContent.setTypeface(typeTextview);
			viewHolder.tvAmount.setTypeface(typeTextview);
			viewHolder.tvPoint.setTypeface(typeTextview);
			// Shadow blur radius 2, offset 2 pixels right and 5 down, the same for all three
			// fields.
			viewHolder.tvAmount.setShadowLayer(2, 2, 5, Color.parseColor(colorShadow));
			viewHolder.tvContent.setShadowLayer(2, 2, 5, Color.parseColor(colorShadow));
			viewHolder.tvPoint.setShadowLayer(2, 2, 5, Color.parseColor(colorShadow));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}
	static class ViewHolder{
		TextView tvContent;
		ImageView imvImage;
		TextView tvPoint;
		TextView tvAmount;
	}
}
