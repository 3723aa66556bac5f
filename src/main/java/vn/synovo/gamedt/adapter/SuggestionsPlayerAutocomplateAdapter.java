/*
 * Supplies player suggestions for an autocomplete field; each row shows a display name, full name,
 * point total and win count beside an avatar fetched by Universal Image Loader. FilterPlayer
 * searches a saved copy of the players on a background thread, matching on the accent-free,
 * lowercase user name. publishResults then replaces the adapter's contents with the matches on the
 * UI thread. Because listData is the very list handed to ArrayAdapter, clear() and add() there
 * also change what getView reads, so listSearch is what keeps the full set for later searches.
 */
package vn.synovo.gamedt.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import vn.synovo.gamedt.R;
import vn.synovo.gamedt.utils.CheckData;
import vn.synovo.gamedt.utils.ConverUnit;
import vn.synovo.gamedt.widget.CircleImageView;

public class SuggestionsPlayerAutocomplateAdapter extends ArrayAdapter<JSONObject> {
	private Activity activity;
	private List<JSONObject> listData;
	/**
	 * Copy of the players that filtering runs over, created on the first search.
	 */
	private List<JSONObject> listSearch;
	private List<JSONObject> listSuggestions;
	private FilterPlayer filterPlayer;
	private Typeface typeTextview;
	private ImageLoader imageLoader;
	private DisplayImageOptions optionDisplay;
	public SuggestionsPlayerAutocomplateAdapter(Activity activity,List<JSONObject> objects) {
		super(activity, 0, objects);
		this.listData=objects;
		this.activity=activity;
		typeTextview=Typeface.createFromAsset(activity.getAssets(), "fonts/Facebook.ttf");
		listSuggestions=new ArrayList<>();
		filterPlayer=new FilterPlayer();
		imageLoader=ImageLoader.getInstance();
		// Avatars are cached in memory and on disk, with the default avatar shown while loading
		// and for an empty URI.
		DisplayImageOptions.Builder optionDisPlayBuilder=new DisplayImageOptions.Builder();
		optionDisPlayBuilder.cacheInMemory(true);
		optionDisPlayBuilder.cacheOnDisc(true);
		optionDisPlayBuilder.showImageOnLoading(R.drawable.icon_avatar_default);
		optionDisPlayBuilder.showImageForEmptyUri(R.drawable.icon_avatar_default);
		optionDisPlayBuilder.showImageForEmptyUri(R.drawable.icon_avatar_default);
		optionDisplay=optionDisPlayBuilder.build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderContent viewHolderContent;
		if(convertView==null){
			convertView=activity.getLayoutInflater().inflate(R.layout.row_autocomplate_suggestions, parent, false);
			viewHolderContent=new ViewHolderContent();
			viewHolderContent.UserName=(TextView)convertView.findViewById(R.id.row_autocomplate_suggestions_tv_user_name);
			viewHolderContent.FullName=(TextView)convertView.findViewById(R.id.row_autocomplate_suggestions_tv_fullname);
			viewHolderContent.Point=(TextView)convertView.findViewById(R.id.row_autocomplate_suggestions_tv_point);
			viewHolderContent.TotalWin=(TextView)convertView.findViewById(R.id.row_autocomplate_suggestions_tv_total_win);
			viewHolderContent.Number=(TextView)convertView.findViewById(R.id.row_autocomplate_suggestions_tv_number);
			viewHolderContent.Avatar=(CircleImageView)convertView.findViewById(R.id.row_autocomplate_suggestions_imvAvatar);
			convertView.setTag(viewHolderContent);
		}
		viewHolderContent=(ViewHolderContent)convertView.getTag();
		JSONObject object=listData.get(position);
		try {
			String userName=CheckData.checkString(object.getString("username"), "");
			String fullName=CheckData.checkString(object.getString("fullname"), "");
			String nameDisPlay;
			// The full name is preferred and an empty one falls back to the user name; for
			// example, fullname "" and username "an" shows "an".
			if(fullName.isEmpty())  nameDisPlay=userName; else nameDisPlay=fullName;
			int Number=object.getInt("no");
			int point=object.getInt("point");
			int totalWin=object.getInt("totalwin");
			viewHolderContent.FullName.setText(fullName);
			viewHolderContent.UserName.setText(nameDisPlay);
			viewHolderContent.Number.setText(String.valueOf(Number));
			// The "no" value is set, but the view is hidden so it takes no space in the row.
			viewHolderContent.Number.setVisibility(View.GONE);
			viewHolderContent.TotalWin.setText(String.valueOf(totalWin));
			viewHolderContent.Point.setText(String.valueOf(point));
			viewHolderContent.UserName.setTypeface(typeTextview);
			viewHolderContent.Point.setTypeface(typeTextview);
			viewHolderContent.Number.setTypeface(typeTextview);
			String avatar=object.getString("avatarbig");
			imageLoader.displayImage(avatar,viewHolderContent.Avatar,optionDisplay);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	@Override
	public Filter getFilter() {
		// This is the one FilterPlayer made in the constructor, so its list state carries over
		// between searches.
		return filterPlayer;
	}
	static class  ViewHolderContent{
		TextView FullName;
		TextView UserName;
		TextView Point;
		TextView TotalWin;
		TextView Number;
		CircleImageView Avatar;
	}
	private class FilterPlayer extends Filter{

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults filterResults;
			if(constraint!=null){
				if(listSearch==null)listSearch=new ArrayList<JSONObject>(); 
				// The copy is refreshed only when it holds fewer entries than listData. For
				// example, 10 players filtered down to 3 leaves listData at 3, so the copy of 10
				// is kept and the next search still sees all 10. If more players are later added
				// to listData, the copy is rebuilt.
				if(listSearch.size()<listData.size()){
					listSearch.clear();
					listSearch.addAll(listData);
				}
				// Each pass fills a new list, so a later pass never changes the results that
				// publishResults is still reading on the UI thread.
				listSuggestions=new ArrayList<JSONObject>();
				// Both sides are compared lowercased and without accents: the query is lowercased
				// here and unaccented in the loop, while each name is unaccented and then
				// lowercased before contains.
				String textSearch=constraint.toString().toLowerCase();
				try {
					for(JSONObject player:listSearch){
						String userName=CheckData.checkString(player.getString("username"), "");
						String fullName=CheckData.checkString(player.getString("fullname"), "");
						// matching is done on the accent-free user name only
						String nameDisPlay=ConverUnit.unAccent(userName);
						textSearch=ConverUnit.unAccent(textSearch);
						if(nameDisPlay.toLowerCase().contains(textSearch)) listSuggestions.add(player);
					}
					filterResults=new FilterResults();
					filterResults.values=listSuggestions;
					filterResults.count=listSuggestions.size();
				} catch (Exception e) {
					// A JSON read error yields empty results with count 0, which publishResults
					// ignores.
					filterResults=new FilterResults();
					e.printStackTrace();
				}
			}else{
				// A null constraint also gives count 0, so the current list is left unchanged.
				filterResults=new FilterResults();
			
			}
			return filterResults;
		}

		@Override
		protected void publishResults(CharSequence constraint,FilterResults results) {
			List<JSONObject> listPlayer=(List<JSONObject>) results.values;
			// Only a non-empty result replaces the contents, so a search with no matches keeps the
			// previous suggestions on screen.
			if(results!=null&&results.count>0){
				clear();
				for(JSONObject player:listPlayer){
					add(player);
				}
				notifyDataSetChanged();
			}
		}

		@Override
		public CharSequence convertResultToString(Object resultValue) {
			JSONObject player=(JSONObject) resultValue;
			String nameDisPlay="";
			try {
				String userName=CheckData.checkString(player.getString("username"), "");
				String fullName=CheckData.checkString(player.getString("fullname"), "");
				if(fullName.isEmpty()) 	nameDisPlay=userName; else nameDisPlay=fullName;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return nameDisPlay;
		}
	
}

}
