/*
 * Binds a list of JSON challenge records to list rows that show the other party's name and avatar,
 * the amount and the added date. The constructor reads the current user's id from the
 * "ProfileUser" preferences once. getView compares that id with each record's memberid and
 * inviteid to choose whose name and avatar to show. Rows are reused through a view holder kept in
 * the view's tag, and avatars load asynchronously through the shared ImageLoader singleton with
 * the placeholder options built in the constructor.
 */
package vn.synovo.gamedt.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONObject;

import vn.synovo.gamedt.R;
import vn.synovo.gamedt.widget.CircleImageView;

public class AcceptChallengeAdapter extends ArrayAdapter<JSONObject> {
	private final Activity activity;
	private Typeface typeTextview;
	private ImageLoader imageLoader;
	private DisplayImageOptions optionDisplay;
	/**
	 * Read once at construction and defaulting to -1 when no "id" is stored, so a later change to
	 * the preferences is not seen by this adapter.
	 */
	private int MyID;

	public AcceptChallengeAdapter(Activity activty, List<JSONObject> objects) {
		super(activty, 0, objects);
		activity = activty;
		MyID = getMyID(activity);
		// Avatars are cached in memory and on disk, and the default avatar drawable shows while
		// loading and when the URI is empty.
		DisplayImageOptions.Builder optionDisPlayBuilder = new DisplayImageOptions.Builder();
		optionDisPlayBuilder.cacheInMemory(true);
		optionDisPlayBuilder.cacheOnDisc(true);
		optionDisPlayBuilder
				.showImageOnLoading(R.drawable.icon_avatar_default);
		optionDisPlayBuilder
				.showImageForEmptyUri(R.drawable.icon_avatar_default);
		optionDisPlayBuilder
				.showImageForEmptyUri(R.drawable.icon_avatar_default);
		optionDisplay = optionDisPlayBuilder.build();
		// Created once per adapter and applied to all three text views on every bind.
		typeTextview = Typeface.createFromAsset(activty.getAssets(),
				"fonts/Facebook.ttf");
		imageLoader = ImageLoader.getInstance();
	}

	private int getMyID(Activity activity) {
		return activity.getSharedPreferences("ProfileUser", Context.MODE_PRIVATE).getInt("id", -1);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflation and view lookups happen only when no view is offered for reuse; later binds
		// fetch the holder from the tag instead of calling findViewById again.
		if (convertView == null) {
			final LayoutInflater layoutInflater = activity.getLayoutInflater();
			convertView = layoutInflater.inflate(
					R.layout.row_listview_accpet_challenge, parent, false);
			final ViewHolderContent viewHolderContent = new ViewHolderContent();
			viewHolderContent.tvUserName = (TextView) convertView
					.findViewById(R.id.row_listview_accpet_challenge_tvUserName);
			viewHolderContent.tvAmount = (TextView) convertView
					.findViewById(R.id.row_listview_accpet_challenge_tvAmount);
			viewHolderContent.imvAvatar = (CircleImageView) convertView
					.findViewById(R.id.row_listview_accpet_challenge_imgAvata);
			viewHolderContent.tvTime = (TextView) convertView
					.findViewById(R.id.row_listview_accpet_challenge_tvTime);
			convertView.setTag(viewHolderContent);
		}
		final ViewHolderContent viewHolderContent = (ViewHolderContent) convertView
				.getTag();

		final JSONObject data = getItem(position);
		try {
			final String amount = "Số cú cược: " + data.getString("amount");
			final String time = data.getString("dateadded");
			// Empty defaults: if the current id matches neither side, the name stays empty and the
			// empty avatar URI makes the loader show the default avatar.
			String nameDisplay = "";
			String avatarDisplay = "";
			final int memberID = data.getInt("memberid");
			final int inviteid = data.getInt("inviteid");
			// When the current user is the member, the inviter's name and avatar are shown; when
			// the user is the inviter, the member's are shown. If both ids match, the second
			// branch runs last and wins.
			if (MyID == memberID) {
				nameDisplay = "Người ngửi: " + data.getString("fullnameinvite");
				avatarDisplay = data.getString("avatarinvite");
			}
			if (MyID == inviteid) {
				nameDisplay = "Người nhận: " + data.getString("fullname");
				avatarDisplay = data.getString("avatar");
			}
			viewHolderContent.tvAmount.setText(amount);
			viewHolderContent.tvTime.setText(time);
			viewHolderContent.tvUserName.setText(nameDisplay);
			viewHolderContent.tvAmount.setTypeface(typeTextview);
			viewHolderContent.tvTime.setTypeface(typeTextview);
			viewHolderContent.tvUserName.setTypeface(typeTextview);
			imageLoader.displayImage(avatarDisplay,
					viewHolderContent.imvAvatar, optionDisplay);
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Holds the row's views so they are looked up only once per inflated row.
	 */
	private static class ViewHolderContent {
		TextView tvUserName, tvAmount, tvTime;
		CircleImageView imvAvatar;
	}
}
