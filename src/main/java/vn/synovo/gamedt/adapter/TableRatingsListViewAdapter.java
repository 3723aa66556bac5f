/*
 * Backs a swipeable ranking list in which each row shows a player's display name, number and
 * points with an avatar, and swiping pulls out Challenge and GiftOwl buttons. BaseSwipeAdapter
 * calls generateView to inflate a new row and tag it with a ViewHolderContent, then calls
 * fillValues to bind that holder to the JSON object at the position. Both buttons open a dialog
 * fragment through the activity's support fragment manager. Each passes the current game-play ID
 * from DataManager and the row's member ID.
 */
package vn.synovo.gamedt.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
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

public class TableRatingsListViewAdapter extends BaseSwipeAdapter {
	private ActionBarActivity activity;
	private List<JSONObject> listData;
	private Typeface typeTextview;
	private ImageLoader imageLoader;
	private DisplayImageOptions optionDisplay;
	private String colorShadow;

	public TableRatingsListViewAdapter(Activity context,
			List<JSONObject> objects) {
		// The cast requires an ActionBarActivity; any other Activity throws ClassCastException
		// here.
		activity = (ActionBarActivity) context;
		listData = objects;
		typeTextview = Typeface.createFromAsset(activity.getAssets(),
				"fonts/Facebook.ttf");
		imageLoader = ImageLoader.getInstance();
		DisplayImageOptions.Builder optionDisPlayBuilder = new DisplayImageOptions.Builder();
		optionDisPlayBuilder.cacheInMemory(true);
		optionDisPlayBuilder.cacheOnDisc(true);
		optionDisPlayBuilder.showImageOnLoading(R.drawable.icon_avatar_default);
		optionDisPlayBuilder
				.showImageForEmptyUri(R.drawable.icon_avatar_default);
		optionDisPlayBuilder
				.showImageForEmptyUri(R.drawable.icon_avatar_default);
		optionDisplay = optionDisPlayBuilder.build();
		// A color resource read as text and parsed for the text shadows on each bind.
		colorShadow = activity.getResources().getString(R.color.color_shadow);
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so an id follows the position rather than the player when
		// the list changes.
		return position;
	}

	@Override
	public void fillValues(int position, View convertView) {

		// Reads the holder that generateView attached to the row.
		ViewHolderContent viewHolder = (ViewHolderContent) convertView.getTag();
		JSONObject object = listData.get(position);
		try {
			String userName = CheckData.checkString(
					object.getString("username"), "");
			String fullName = CheckData.checkString(
					object.getString("fullname"), "");
			String nameDisPlay;
			// The full name is preferred, falling back to the user name when it is empty.
			if (fullName.isEmpty())
				nameDisPlay = userName;
			else
				nameDisPlay = fullName;
			final int Number = object.getInt("no");
			final int point = object.getInt("point");
			viewHolder.UserName.setText(nameDisPlay);
			viewHolder.Number.setText(String.valueOf(Number));
			viewHolder.Point.setText(String.valueOf(point));
			viewHolder.UserName.setTypeface(typeTextview);
			viewHolder.Point.setTypeface(typeTextview);
			viewHolder.Number.setTypeface(typeTextview);
			viewHolder.UserName
					.setShadowLayer(2, 2, 5, Color.parseColor(colorShadow));
			viewHolder.Number.setShadowLayer(2, 2, 5, Color.parseColor(colorShadow));
			viewHolder.Point.setShadowLayer(2, 2, 5, Color.parseColor(colorShadow));
			// An empty URL makes the loader show the default avatar set by showImageForEmptyUri in
			// the constructor.
			String avatar = CheckData
					.checkString(object.getString("avatarbig"), "");
			imageLoader.displayImage(avatar, viewHolder.avatar, optionDisplay);
			// PullOut makes the hidden buttons slide in alongside the content as the row is
			// swiped.
			viewHolder.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
			viewHolder.Challenge.setTypeface(typeTextview);
			viewHolder.GiftOwl.setTypeface(typeTextview);
			// Both buttons get backgrounds built by Utils.backgoundDrawable from two fixed colors.
			viewHolder.Challenge.setBackgroundDrawable(Utils.backgoundDrawable(
					new ColorDrawable(Color.parseColor("#000d31")),
					new ColorDrawable(Color.parseColor("#003988"))));
			viewHolder.GiftOwl.setBackgroundDrawable(Utils.backgoundDrawable(
					new ColorDrawable(Color.parseColor("#000d31")),
					new ColorDrawable(Color.parseColor("#003988"))));
			// Captured as final so the click listeners below use this row's member. The listeners
			// are replaced on each bind, so a recycled row acts on its current player.
			final int IDMember = object.getInt("id");
			viewHolder.Challenge.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The game-play ID is read from DataManager when the button is tapped, not
					// when the row is bound.
					Bundle paramst = new Bundle();
					paramst.putString("gameplay", DataManager.getIntanse()
							.getIDGamePlay());
					paramst.putString("id", String.valueOf(IDMember));
					InviteChallengeDialog inviteChallenge = new InviteChallengeDialog();
					inviteChallenge.setArguments(paramst);
					inviteChallenge.show(activity.getSupportFragmentManager(),
							"InviteChallenge");
				}
			});
			// Sends the same arguments as the challenge button but opens GiftOwlDialog.
			viewHolder.GiftOwl.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle paramst = new Bundle();
					paramst.putString("gameplay", DataManager.getIntanse()
							.getIDGamePlay());
					paramst.putString("id", String.valueOf(IDMember));
					GiftOwlDialog giftOwlDialog = new GiftOwlDialog();
					giftOwlDialog.setArguments(paramst);
					giftOwlDialog.show(activity.getSupportFragmentManager(),
							"GiftOwlDialog");
				}
			});
		} catch (Exception e) {
			// A missing key or wrong type stops binding at that step, leaving the remaining views
			// as the recycled row last set them.
			e.printStackTrace();
		}
	}

	@Override
	public View generateView(int position, ViewGroup parent) {
		View convertView = activity.getLayoutInflater().inflate(
				R.layout.row_listview_table_rating, parent, false);
		ViewHolderContent viewHolderContent = new ViewHolderContent();
		viewHolderContent.UserName = (TextView) convertView
				.findViewById(R.id.row_listview_table_ratings_tv_user_name);
		viewHolderContent.Point = (TextView) convertView
				.findViewById(R.id.row_listview_table_ratings_tv_point);
		viewHolderContent.Number = (TextView) convertView
				.findViewById(R.id.row_listview_table_ratings_tv_number);
		viewHolderContent.avatar = (CircleImageView) convertView
				.findViewById(R.id.row_listview_tabel_rating_imvAvatar);
		viewHolderContent.swipeLayout = (SwipeLayout) convertView
				.findViewById(getSwipeLayoutResourceId(position));
		viewHolderContent.Challenge = (Button) convertView
				.findViewById(R.id.row_listview_table_ratings_btChallenge);
		viewHolderContent.GiftOwl = (Button) convertView
				.findViewById(R.id.row_listview_table_ratings_btGiftOwl);
		convertView.setTag(viewHolderContent);

		return convertView;
	}

	@Override
	public int getSwipeLayoutResourceId(int postion) {
		// Every row uses the same swipe layout id, whatever its position.
		return R.id.row_listview_table_ratings_swipe;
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
