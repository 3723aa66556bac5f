/*
 * Binds a list of JSON question records to rows that show their content, a status label and the
 * date added, all in a font loaded from the app's assets. getView inflates a row only when no
 * recycled view is offered and caches its three text views in a ViewHolder tag. It then fills them
 * from the item at that position, with getStatus turning the numeric "ispublic" code into the
 * status text.
 */
package vn.synovo.gamedt.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import org.json.JSONObject;

import vn.synovo.gamedt.R;

public class QuestionUploadedListViewAdapter extends ArrayAdapter<JSONObject> {

	private Typeface typeTextview;
	
	public QuestionUploadedListViewAdapter(Context context,List<JSONObject> objects) {
		super(context, 0,objects);
		// Loaded once per adapter and reused for every row, rather than read from the asset on
		// each bind.
		typeTextview=Typeface.createFromAsset(context.getAssets(), "fonts/Facebook.ttf");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView==null){
			convertView=LayoutInflater.from(getContext()).inflate(R.layout.row_listview_my_uploaded_question, parent, false);
			viewHolder=new ViewHolder();
			viewHolder.content=(TextView)convertView.findViewById(R.id.row_listview_my_uploaded_tvContent);
			viewHolder.status=(TextView)convertView.findViewById(R.id.row_listview_my_uploaded_tvStatus);
			viewHolder.dateAdd=(TextView)convertView.findViewById(R.id.row_listview_my_uploaded_tvDateAdd);
			convertView.setTag(viewHolder);
		}
		viewHolder=(ViewHolder) convertView.getTag();
		JSONObject data=getItem(position);
		// All three fields are read before any text is set, so a missing key or a non-numeric
		// "ispublic" leaves a recycled row showing its previous item.
		try {
			String content=data.getString("content");
			int ispublic=data.getInt("ispublic");
			String dateadd=data.getString("dateadded");
			viewHolder.content.setText(content);
			viewHolder.dateAdd.setText(dateadd);
			viewHolder.status.setText(getStatus(ispublic));
			viewHolder.content.setTypeface(typeTextview);
			viewHolder.dateAdd.setTypeface(typeTextview);
			viewHolder.status.setTypeface(typeTextview);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}
	/**
	 * Codes 0, 1 and 2 map to fixed labels; any other value returns an empty string, which clears
	 * the status text.
	 */
	private String getStatus(int ispublic){
		String result="";
		switch (ispublic) {
		case 0:
			result="Chưa duyệt";
			break;
		case 1:
			result="Đã duyệt";
			break;
		case 2:
			result="Đã được thưởng";
			break;
		}
		return result;
	}
	static class ViewHolder{
		TextView content;
		TextView status;
		TextView dateAdd;
	}
}
