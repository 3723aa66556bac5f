/*
 * Feeds a swipeable player list built on BaseSwipeAdapter. generateView inflates a row and caches
 * its views in a tag holder, and fillValues binds the JSON object at a position into that holder.
 * Each row shows the full name, or the username when the full name is empty, along with the points
 * and an avatar loaded through the shared image loader. Swiping the row reveals Challenge and Gift
 * buttons, which open dialogs carrying the current game-play id and the player's id. The activity
 * must be an ActionBarActivity, because the constructor casts it and the dialogs use its support
 * fragment manager.
 */
package vn.synovo.gamedt.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONObject;

import vn.synovo.gamedt.R;
import vn.synovo.gamedt.dialoges.GiftOwlDialog;
import vn.synovo.gamedt.dialoges.InviteChallengeDialog;
import vn.synovo.gamedt.models.DataManager;
import vn.synovo.gamedt.utils.CheckData;
import vn.synovo.gamedt.utils.Utils;
import vn.synovo.gamedt.widget.CircleImageView;

public class ListOfPlayerListViewAdapter extends BaseSwipeAdapter {
	private List<JSONObject> listData;
	private ActionBarActivity activity;
	private Typeface typeTextview;
	private ImageLoader imageLoader;
	private DisplayImageOptions optionDisplay;
	private String colorShadow;

	public ListOfPlayerListViewAdapter(Activity activity,
			List<JSONObject> listData) {
		this.listData = listData;
		// Throws ClassCastException for any activity that isn't an ActionBarActivity.
		this.activity = (ActionBarActivity) activity;
		this.typeTextview = Typeface.createFromAsset(
				this.activity.getAssets(), "fonts/Facebook.ttf");
		this.imageLoader = ImageLoader.getInstance();
		DisplayImageOptions.Builder optionDisPlayBuilder = new DisplayImageOptions.Builder();
		optionDisPlayBuilder.cacheInMemory(true);
		optionDisPlayBuilder.cacheOnDisc(true);// Cache on disc
		optionDisPlayBuilder
				.showImageOnLoading(R.drawable.icon_avatar_default);
		optionDisPlayBuilder
				.showImageForEmptyUri(R.drawable.icon_avatar_default);
		optionDisPlayBuilder
				.showImageForEmptyUri(R.drawable.icon_avatar_default);
		this.optionDisplay = optionDisPlayBuilder.build();
		this.colorShadow = this.activity.getResources().getString(
				R.color.color_shadow);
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
		// The position serves as the id, so ids follow list order rather than the player's "id"
		// key.
		return position;
	}

	@Override
	public View generateView(int position, ViewGroup parent) {
		// Create viewHolder
		LayoutInflater inflater = this.activity.getLayoutInflater();
		View convertView = inflater.inflate(
				R.layout.row_listview_list_of_player, parent, false);
		ViewHolderContent viewHolderContent = new ViewHolderContent();
		viewHolderContent.UserName = (TextView) convertView
				.findViewById(R.id.row_listview_list_of_player_tv_user_name);
		viewHolderContent.Point = (TextView) convertView
				.findViewById(R.id.row_listview_list_of_player_tv_point);
		viewHolderContent.Number = (TextView) convertView
				.findViewById(R.id.row_listview_list_of_player_tv_number);
		viewHolderContent.avatar = (CircleImageView) convertView
				.findViewById(R.id.row_listview_list_of_player_imvAvatar);
		// Looked up through getSwipeLayoutResourceId, so the holder uses the same swipe layout id
		// that the base adapter uses.
		viewHolderContent.swipeLayout = (SwipeLayout) convertView
				.findViewById(getSwipeLayoutResourceId(position));
		viewHolderContent.Challenge = (Button) convertView
				.findViewById(R.id.row_listview_list_of_player_btChallenge);
		viewHolderContent.GiftOwl = (Button) convertView
				.findViewById(R.id.row_listview_list_of_player_btGiftOwl);
		convertView.setTag(viewHolderContent);
		return convertView;

	}

	@Override
	public void fillValues(int position, View convertView) {
		// Get viewHolder
		ViewHolderContent viewHolder = (ViewHolderContent) convertView.getTag();
		// update view
		JSONObject user = this.listData.get(position);
		try {
			// "username", "fullname", "no", "point", "id" and "avatarbig" are all required, and a
			// missing key stops the bind at that point. Once each name has been checked, an empty
			// full name makes the row show the username instead.
			String userName = user.getString("username");
			userName = CheckData.checkString(userName, "");
			String fullName = user.getString("fullname");
			fullName = CheckData.checkString(fullName, "");
			String nameDisPlay;
			if (fullName.isEmpty()) {
				nameDisPlay = userName;
			} else {
				nameDisPlay = fullName;
			}
			int Number = user.getInt("no");
			int point = user.getInt("point");
			viewHolder.UserName.setText(nameDisPlay);
			viewHolder.Number.setText(Number + "");
			// The number is set and styled but hidden on every bind.
			viewHolder.Number.setVisibility(View.GONE);
			viewHolder.Point.setText(point + "");
			viewHolder.UserName.setTypeface(this.typeTextview);
			viewHolder.Point.setTypeface(this.typeTextview);
			viewHolder.Number.setTypeface(this.typeTextview);
			viewHolder.Point.setShadowLayer(2, 2, 5,
					Color.parseColor(colorShadow));
			viewHolder.UserName.setShadowLayer(2, 2, 5,
					Color.parseColor(colorShadow));
			String avatar = user.getString("avatarbig");
			avatar = CheckData.checkString(avatar, "");
			this.imageLoader.displayImage(avatar, viewHolder.avatar,
					this.optionDisplay);
			/*------------create view for swipeLayout-----------------*/
			viewHolder.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
			viewHolder.Challenge.setTypeface(this.typeTextview);
			viewHolder.GiftOwl.setTypeface(this.typeTextview);
			// set backgoundList
			viewHolder.Challenge.setBackgroundDrawable(Utils.backgoundDrawable(
					new ColorDrawable(Color.parseColor("#000d31")),
					new ColorDrawable(Color.parseColor("#003988"))));
			viewHolder.GiftOwl.setBackgroundDrawable(Utils.backgoundDrawable(
					new ColorDrawable(Color.parseColor("#000d31")),
					new ColorDrawable(Color.parseColor("#003988"))));
			// Read on each bind and captured by both listeners, so a recycled row's buttons act on
			// the player now shown in it rather than the one it showed before.
			int IDMember = user.getInt("id");
			//set click swipeLayout
			viewHolder.Challenge.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The game-play id is read from DataManager when the button is clicked, not
					// when the row is bound. Both ids are passed as strings under the keys
					// "gameplay" and "id".
					Bundle paramst = new Bundle();
					paramst.putString("gameplay", DataManager.getIntanse().getIDGamePlay());
					paramst.putString("id", String.valueOf(IDMember));
					InviteChallengeDialog inviteChallenge = new InviteChallengeDialog();
					inviteChallenge.setArguments(paramst);
					inviteChallenge.show(activity.getSupportFragmentManager(), "InviteChallenge");
				}
			});
			viewHolder.GiftOwl.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Builds the same two arguments as the Challenge button, but opens the gift
					// dialog under its own fragment tag.
					Bundle paramst = new Bundle();
					paramst.putString("gameplay", DataManager.getIntanse().getIDGamePlay());
					paramst.putString("id", String.valueOf(IDMember));
					GiftOwlDialog giftOwlDialog = new GiftOwlDialog();
					giftOwlDialog.setArguments(paramst);
					giftOwlDialog.show(activity.getSupportFragmentManager(), "GiftOwlDialog");
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		// Every position uses the same swipe layout id, since all rows share one layout.
		return R.id.row_listview_list_of_player_swipe;
	}

	static class ViewHolderContent {
		TextView UserName;
		TextView Point;
		TextView Number;
		CircleImageView avatar;
		SwipeLayout swipeLayout;
		Button Challenge;
		Button GiftOwl;
	}

}
