/*
 * Renders challenge invitations from JSON objects as rows with a name, points, bet amount, time,
 * avatar and two action buttons. The constructor builds the shared state once: the inflater, image
 * options with a default avatar, the typeface, the notification manager, the shadow color and the
 * default button text and visibility. The setters change that state for rows drawn afterwards.
 * setTypeDisplay must be called before any row is drawn, because getView switches on it. Both
 * buttons forward clicks to the parent list's item click with the row position, and drawing a row
 * cancels the system notification numbered by its "inviteid".
 */
package vn.synovo.gamedt.adapter;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONObject;

import vn.synovo.gamedt.R;
import vn.synovo.gamedt.utils.CheckData;
import vn.synovo.gamedt.widget.CircleImageView;

public class InviteChallengeListViewAdapter extends ArrayAdapter<JSONObject> {
	private List<JSONObject> listData;
	private LayoutInflater layoutInflater;
	private ImageLoader loadImager;
	private DisplayImageOptions optionDisplay;
	private Typeface typeTextview;
	/**
	 * Holds a View visibility constant, VISIBLE by default, applied to the accept button of each
	 * row.
	 */
	private int visbleButtomAccept;
	private int visbleButtomRefuse;
	private String textButtomRefuse;
	private String textButtomAccept;
	private NotificationManager notificationManager;
	/**
	 * Read once from resources and parsed with Color.parseColor for each shadow.
	 */
	private String colorShadow;
	/**
	 * Stays null until setTypeDisplay is called; getView needs it to be set.
	 */
	private TypeDisplay typeDisplay;

	/**
	 * RECEIVE_CHALLENGE keeps the points line, while SEND_CHALLENGE and ACCEPT_CHALLENGE hide it
	 * and share one name prefix.
	 */
	public static enum TypeDisplay {
		RECEIVE_CHALLENGE, SEND_CHALLENGE, ACCEPT_CHALLENGE
	}

	public InviteChallengeListViewAdapter(Context mContext,
			List<JSONObject> listData) {
		super(mContext, 0, listData);
		this.listData = listData;
		this.layoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.loadImager = ImageLoader.getInstance();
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
		this.typeTextview = Typeface.createFromAsset(mContext.getAssets(),
				"fonts/Facebook.ttf");
		this.visbleButtomAccept = View.VISIBLE;
		this.visbleButtomRefuse = View.VISIBLE;
		this.textButtomAccept = mContext.getResources().getString(
				R.string.text_label_accept);
		this.textButtomRefuse = mContext.getResources().getString(
				R.string.text_label_refuse);
		this.notificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		this.colorShadow = mContext.getResources().getString(
				R.color.color_shadow);
		
	}

	/**
	 * Takes a View visibility constant. It affects rows drawn after the call, so rows already on
	 * screen change only when they are drawn again.
	 */
	public void setVisbleButtomAccept(int visbleButtomAccept) {
		this.visbleButtomAccept = visbleButtomAccept;
	}

	public void setVisbleButtomRefuse(int visbleButtomRefuse) {
		this.visbleButtomRefuse = visbleButtomRefuse;
	}

	public void setTypeDisplay(TypeDisplay typeDisplay) {
		this.typeDisplay = typeDisplay;
	}

	/**
	 * Replaces the label loaded from resources in the constructor, for rows drawn afterwards.
	 */
	public void setTextButtomAccept(String textButtomAccept) {
		this.textButtomAccept = textButtomAccept;
	}

	public void setTextButtomRefuse(String textButtomRefuse) {
		this.textButtomRefuse = textButtomRefuse;
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		if (convertView == null) {
			convertView = this.layoutInflater.inflate(
					R.layout.row_listview_invite_challenge, parent, false);
			ViewHolderContent viewHolder = new ViewHolderContent();
			// link item
			viewHolder.tvPoint = (TextView) convertView
					.findViewById(R.id.row_listview_invite_challenge_tvPoint);
			viewHolder.tvUserName = (TextView) convertView
					.findViewById(R.id.row_listview_invite_challenge_tvUserName);
			viewHolder.imvAvatar = (CircleImageView) convertView
					.findViewById(R.id.row_listview_invite_challenge_imgAvata);
			viewHolder.btAccept = (TextView) convertView
					.findViewById(R.id.row_listview_invite_challenge_btAccept);
			viewHolder.btRefuse = (TextView) convertView
					.findViewById(R.id.row_listview_invite_challenge_btRefuse);
			viewHolder.tvTime = (TextView) convertView
					.findViewById(R.id.row_listview_invite_challenge_tvTime);
			viewHolder.tvAmount = (TextView) convertView
					.findViewById(R.id.row_listview_invite_challenge_tvAmount);
			convertView.setTag(viewHolder);
		}
		ViewHolderContent viewHolder = (ViewHolderContent) convertView.getTag();
		JSONObject objectChallenge = this.listData.get(position);
		try {
			// "amount", "fullname" and "dateadded" are required: if one is missing, getString
			// throws and the rest of the row is skipped. "point" and "avatar" are optional.
			String amount = objectChallenge.getString("amount");
			String point = "";
			if (objectChallenge.has("point")) {
				point = objectChallenge.getString("point");
			}
			String fullName = objectChallenge.getString("fullname");
			String avatar = "";
			String time = objectChallenge.getString("dateadded");
			if (objectChallenge.has("avatarmedium")) {
				avatar = objectChallenge.getString("avatarmedium");
			}
			// When both avatar keys are present, "avatar" wins because it is read last.
			if (objectChallenge.has("avatar")) {
				avatar = objectChallenge.getString("avatar");
			}
			point = CheckData.checkString(point, "?");
			fullName = CheckData.checkString(fullName, "Player");
			avatar = CheckData.checkString(avatar, "");
			amount = CheckData.checkString(amount, "?");
			// With typeDisplay still null, this switch throws, the catch below logs it, and the
			// row's fields are left as they were.
			switch (typeDisplay) {
			case RECEIVE_CHALLENGE:
				viewHolder.tvUserName.setText("Người thách đấu: " + fullName);
				break;
			case SEND_CHALLENGE:
				viewHolder.tvUserName.setText("Người nhận: " + fullName);
				viewHolder.tvPoint.setVisibility(View.INVISIBLE);
				break;
			case ACCEPT_CHALLENGE:
				viewHolder.tvUserName.setText("Người nhận: " + fullName);
				viewHolder.tvPoint.setVisibility(View.INVISIBLE);
				break;

			}

			viewHolder.tvTime.setText(time);
			viewHolder.tvPoint.setText("Điểm: " + point);
			viewHolder.tvAmount.setText("Số cú cược: " + amount);
			viewHolder.tvPoint.setTypeface(typeTextview);
			viewHolder.tvUserName.setTypeface(typeTextview);
			viewHolder.btAccept.setTypeface(typeTextview);
			viewHolder.btRefuse.setTypeface(typeTextview);
			viewHolder.tvTime.setTypeface(typeTextview);
			viewHolder.tvAmount.setTypeface(typeTextview);
			// The image loader fills the avatar asynchronously and shows the default drawable
			// while loading or when the URI is empty.
			this.loadImager.displayImage(avatar, viewHolder.imvAvatar,
					optionDisplay);
			// A single listener serves both buttons. It passes the button itself as the clicked
			// view and -1 as the id, so the list's item listener can tell accept from refuse by
			// the view it receives. The cast requires this adapter to be attached to a ListView.
			View.OnClickListener click = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// just call the same itemclick event defined on mainlistview
					ListView lvConten = (ListView) parent;
					lvConten.performItemClick(v, position, -1);

				}
			};
			// Applied on every bind, so a recycled row always picks up the current setter values.
			viewHolder.btAccept.setVisibility(visbleButtomAccept);
			viewHolder.btRefuse.setVisibility(visbleButtomRefuse);
			viewHolder.btAccept.setText(textButtomAccept);
			viewHolder.btRefuse.setText(textButtomRefuse);
			viewHolder.btAccept.setOnClickListener(click);
			viewHolder.btRefuse.setOnClickListener(click);

			// huy bo nofication
			if (objectChallenge.has("inviteid")) {
				// The invite id doubles as the notification id, so showing the invite clears its
				// notification; an invite without that key leaves notifications untouched.
				int IDNotification = objectChallenge.getInt("inviteid");
				notificationManager.cancel(IDNotification);
			}
			// Each shadow has a blur radius of 2 and an offset of 2 right and 5 down.
			viewHolder.tvAmount.setShadowLayer(2, 2, 5,
					Color.parseColor(colorShadow));
			viewHolder.tvPoint.setShadowLayer(2, 2, 5,
					Color.parseColor(colorShadow));
			viewHolder.tvTime.setShadowLayer(2, 2, 5,
					Color.parseColor(colorShadow));
			viewHolder.tvUserName.setShadowLayer(2, 2, 5,
					Color.parseColor(colorShadow));
		} catch (Exception e) {
			e.printStackTrace();

		}

		return convertView;
	}

	private static class ViewHolderContent {
		public TextView tvUserName;
		public TextView tvPoint;
		public CircleImageView imvAvatar;
		public TextView btAccept;
		public TextView btRefuse;
		public TextView tvTime;
		public TextView tvAmount;
	}

}
