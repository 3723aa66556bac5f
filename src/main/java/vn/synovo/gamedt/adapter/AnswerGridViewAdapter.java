/*
 * Shows a question's answer options either as text rows (list mode) or as images (grid mode), each
 * labeled with a letter by position. setTypeDisplay switches the mode, and a real change forces
 * fresh inflation and clears the computed row height. getView calls the builder for the current
 * mode, then checkRowDisplay computes a row height once, fitting four list rows or two grid rows
 * into the parent, and setHeightRow applies it. If that height is below the row's minimum, the
 * answer-count text is shown instead and rows keep their inflated height. setColorRowSelect marks
 * one position, and the next redraw colors it green.
 */
package vn.synovo.gamedt.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONObject;

import vn.synovo.gamedt.R;
import vn.synovo.gamedt.utils.ConverUnit;

public class AnswerGridViewAdapter extends BaseAdapter {

	public final static int DISPLAY_LIST = 0;
	public final static int DISPLAY_GRID = 1;

	private Activity activity = null;
	private TextView tvCountAnswer = null;
	private List<JSONObject> listAnswers = null;
	/**
	 * Labels are taken from this array by position, so only positions 0 through 23 get one; a
	 * later position throws inside the builder's try block and is logged.
	 */
	private char[] charts = null;
	private Typeface typeTextview;
	/**
	 * -1 means no answer is selected; compared with the position in both builders.
	 */
	private int row_select = -1;
	private ImageLoader imageLoader;
	private DisplayImageOptions optionDisplay;
	private int typeDisplay;
	private int typeDisplayBefore;
	/**
	 * While true, both builders inflate a new view even when one is offered, so a reused view
	 * whose tag holds the other mode's holder class is never cast to the wrong type.
	 */
	private boolean createNewView;
	/**
	 * Parent height is captured on the first computation and then kept, even across mode changes.
	 */
	private int heightListview;
	/**
	 * 0 means no usable row height yet, so checkRowDisplay recomputes on each getView until one is
	 * found.
	 */
	private int heightItem;
	private String colorShadow;
	private final String SHOW_LINE = "showline";

	public AnswerGridViewAdapter(Activity activity, List<JSONObject> listAnswer,
			TextView tvCountAnswer) {
		this.activity = activity;
		this.listAnswers = listAnswer;
		this.tvCountAnswer = tvCountAnswer;
		charts = "ABCDEFGHIJKLMNOPQRWSTZYZ".toCharArray();
		typeTextview = Typeface.createFromAsset(activity.getAssets(),
				"fonts/Facebook.ttf");
		tvCountAnswer.setTypeface(typeTextview);
		this.heightItem = 0;
		this.typeDisplay = DISPLAY_LIST;
		this.heightListview = 0;
		this.typeDisplayBefore = DISPLAY_LIST;
		this.createNewView = true;
		imageLoader = ImageLoader.getInstance();
		final DisplayImageOptions.Builder optionDisPlayBuilder = new DisplayImageOptions.Builder();
		optionDisPlayBuilder.cacheInMemory(true);
		optionDisPlayBuilder.cacheOnDisc(true);
		optionDisPlayBuilder.showImageOnLoading(R.drawable.img_loading);
		optionDisPlayBuilder.showImageForEmptyUri(R.drawable.icon_no_image);
		optionDisPlayBuilder.showImageForEmptyUri(R.drawable.icon_no_image);

		optionDisplay = optionDisPlayBuilder.build();
		// The color resource is read as its text form (such as "#AARRGGBB") and parsed with
		// Color.parseColor on each bind.
		colorShadow = activity.getResources().getString(R.color.color_shadow);
	}

	@Override
	public long getItemId(int position) {
		// Returns the answer's "id" field, or -1 when it is missing or not a number.
		long id = -1;
		try {
			JSONObject object = listAnswers.get(position);
			id = object.getLong("id");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}

	/**
	 * Example: while in list mode, setTypeDisplay(DISPLAY_GRID) sets createNewView and clears
	 * heightItem; calling it again with DISPLAY_GRID clears createNewView so reuse resumes. Until
	 * such a second call, every bind inflates a new view.
	 */
	public void setTypeDisplay(int type) {
		typeDisplay = type;
		if (type != typeDisplayBefore) {
			typeDisplayBefore = typeDisplay; // set before
			createNewView = true;
			heightItem = 0; // Height of row
		} else {
			createNewView = false;
		}
	}

	/**
	 * Stores the selected position and redraws all rows so the old selection turns back to white.
	 */
	public void setColorRowSelect(int position) {
		row_select = position;
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// typeDisplay must be DISPLAY_LIST or DISPLAY_GRID; the value of rowDisPlay is the number
		// of rows meant to fill the parent in that mode.
		View view = null;
		int rowDisPlay = 0;
		switch (typeDisplay) {
		case DISPLAY_LIST:
			view = getListViewDisplay(position, convertView, parent);
			rowDisPlay = 4;
			break;

		case DISPLAY_GRID:
			view = getGridViewDisplay(position, convertView, parent);
			rowDisPlay = 2;
			break;
		}
		checkRowDisplay(view, parent, rowDisPlay);
		// When no row height fits, heightItem stays 0 and rows keep the height from their layout.
		if (heightItem != 0) {
			setHeightRow(view, heightItem);
		}
		return view;
	}

	private View getListViewDisplay(final int position, View convertView,
			ViewGroup parent) {
		if (convertView == null || createNewView) {
			convertView = activity.getLayoutInflater().inflate(
					R.layout.row_listview_answer, parent, false);
			final ViewHolderListDisplay viewHolder = new ViewHolderListDisplay();
			viewHolder.nameAnswer = (TextView) convertView
					.findViewById(R.id.row_listview_answer_tv_chart);
			viewHolder.contentAnswer = (TextView) convertView
					.findViewById(R.id.row_listview_answer_tv_content);
			viewHolder.main = convertView
					.findViewById(R.id.row_listview_answer_ll_main);
			viewHolder.imvLine = (ImageView) convertView
					.findViewById(R.id.row_listview_answer_imvLine);
			viewHolder.imvBackgroundSelect = (ImageView) convertView
					.findViewById(R.id.row_listview_answer_imvBackgroundSelect);
			viewHolder.ibtWatchDetail = (ImageButton) convertView
					.findViewById(R.id.row_listview_answer_ibtWatchDetail);
			convertView.setTag(viewHolder);
		}

		try {
			ViewHolderListDisplay viewHolder = (ViewHolderListDisplay) convertView
					.getTag();
			JSONObject object = listAnswers.get(position);
			// The SHOW_LINE flag is written into the shared answer object itself, false only at
			// position 0, so the separator line is hidden above the first answer alone.
			if (position == 0) {
				object.put(SHOW_LINE, false);
			} else {
				object.put(SHOW_LINE, true);
			}
			listAnswers.set(position, object);
			final String anser = object.getString("title");
			viewHolder.nameAnswer.setText(charts[position] + "");
			viewHolder.contentAnswer.setText(anser);
			viewHolder.imvBackgroundSelect.setVisibility(View.GONE);
			if (object.getBoolean(SHOW_LINE)) {
				viewHolder.imvLine.setVisibility(View.VISIBLE);
			} else {
				viewHolder.imvLine.setVisibility(View.GONE);
			}
			// The selected row gets a green letter, selected badge and text; all other rows are
			// reset to white with the plain badge, which undoes a reused row's old selection.
			if (position == row_select) {
				viewHolder.nameAnswer.setTextColor(Color.GREEN);
				viewHolder.nameAnswer
						.setBackgroundResource(R.drawable.ic_answer_seleted);
				viewHolder.contentAnswer.setTextColor(Color.GREEN);
			} else {
				viewHolder.nameAnswer.setTextColor(Color.WHITE);
				viewHolder.nameAnswer
						.setBackgroundResource(R.drawable.ic_answer);
				viewHolder.contentAnswer.setTextColor(Color.WHITE);
				viewHolder.main.setBackgroundColor(Color.TRANSPARENT);
			}
			viewHolder.nameAnswer.setTypeface(typeTextview);
			viewHolder.contentAnswer.setTypeface(typeTextview);

			viewHolder.nameAnswer.setShadowLayer(2, 2, 5,
					Color.parseColor(colorShadow));
			viewHolder.contentAnswer.setShadowLayer(2, 2, 5,
					Color.parseColor(colorShadow));
			// Answers over 70 characters get a detail button; the listener is set on each bind so
			// a reused row opens a dialog with the current letter and full text.
			if (anser.length() > 70) {
				viewHolder.ibtWatchDetail.setVisibility(View.VISIBLE);
				viewHolder.ibtWatchDetail
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(final View v) {
								showDialogDetailOfAnSwer(charts[position] + "",
										anser);
							}
						});
			} else {
				viewHolder.ibtWatchDetail.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	public View getGridViewDisplay(final int position, View convertView,
			ViewGroup parent) {
		// Same reuse rule as the list builder, using the grid layout and its holder class.
		if (convertView == null || createNewView) {
			convertView = activity.getLayoutInflater().inflate(
					R.layout.row_gridview_answer, parent, false);
			final ViewHolderGridDisplay viewHolder = new ViewHolderGridDisplay();
			viewHolder.tvnameAnser = (TextView) convertView
					.findViewById(R.id.row_gridview_answer_tvNameAnswer);
			viewHolder.imvAnswer = (ImageView) convertView
					.findViewById(R.id.row_gridview_answer_imvImageAnser);
			viewHolder.llSelect = (LinearLayout) convertView
					.findViewById(R.id.row_gridview_answer_llSelect);
			convertView.setTag(viewHolder);
		}
		// Unlike the list builder, this cast runs outside the try block.
		ViewHolderGridDisplay viewHolderGridDisplay = (ViewHolderGridDisplay) convertView
				.getTag();
		try {
			JSONObject object = listAnswers.get(position);
			final String title = object.getString("title");
			final String domain = object.getString("domain");
			viewHolderGridDisplay.tvnameAnser.setText(charts[position] + "");
			viewHolderGridDisplay.tvnameAnser.setTypeface(typeTextview);
			viewHolderGridDisplay.tvnameAnser.setTextColor(Color.WHITE);
			// The image URL is the domain and title joined directly, for example "img/" + "a.png"
			// gives "img/a.png".
			imageLoader.displayImage(domain + title,
					viewHolderGridDisplay.imvAnswer, optionDisplay);
			// The selected cell gets a green letter and a green frame; other cells are reset to
			// white and transparent.
			if (row_select == position) {
				viewHolderGridDisplay.tvnameAnser.setTextColor(Color.GREEN);
				viewHolderGridDisplay.llSelect.setBackgroundColor(Color.GREEN);
			} else {
				viewHolderGridDisplay.tvnameAnser.setTextColor(Color.WHITE);
				viewHolderGridDisplay.llSelect.setBackgroundColor(Color.TRANSPARENT);
			}
			viewHolderGridDisplay.tvnameAnser.setShadowLayer(2, 2, 5,
					Color.parseColor(colorShadow));
		} catch (Exception e) {
			e.printStackTrace();

		}
		return convertView;
	}

	static class ViewHolderListDisplay {
		TextView nameAnswer, contentAnswer;
		View main;
		ImageView imvLine;
		ImageView imvBackgroundSelect;
		ImageButton ibtWatchDetail;
	}

	static class ViewHolderGridDisplay {
		TextView tvnameAnser;
		ImageView imvAnswer;
		LinearLayout llSelect;
	}

	@Override
	public int getCount() {
		return listAnswers.size();
	}

	@Override
	public Object getItem(int position) {
		return listAnswers.get(position);
	}

	/**
	 * Computes the row height so that the given number of rows fills the
	 * parent; if that is below the minimum row height, shows the answer count
	 * instead.
	 * 
	 * @param row
	 *            number of rows to fit in the parent
	 */
	private void checkRowDisplay(View convertView, ViewGroup parent, int row) {
		// Example: a parent 800 px high gives 800 / 4 = 200 px per list row, or 800 / 2 = 400 px
		// per grid cell; with a 120 px minimum, 200 is kept. A 300 px parent gives 75 px in list
		// mode, which is too small, so the count text is shown. A parent not yet laid out reports
		// 0, which yields a height of 0.
		if (heightItem == 0) {
			if (heightListview == 0) {
				heightListview = parent.getHeight();
			}
			int height = (heightListview / row);
			int minHeight = 0;
			// View.getMinimumHeight exists from API 16, so older devices use a fixed 40 dp
			// converted to pixels.
			if (Build.VERSION.SDK_INT > 15) {
				minHeight = convertView.getMinimumHeight();
			} else {
				minHeight =ConverUnit.dpToPx(activity, 40);
			}
			if (height >= minHeight) {
				heightItem = height;
			} else {
				// Fills in the number of answers and makes the count view visible; this repeats on
				// every getView while heightItem stays 0.
				tvCountAnswer.setText("Chọn 1 trong "+listAnswers.size()+" đáp án sau.");
				tvCountAnswer.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Relies on the view having layout params, which inflating with the parent as root provides.
	 */
	private void setHeightRow(View convertView, int height) {
		android.view.ViewGroup.LayoutParams layoutParams = convertView
				.getLayoutParams();
		layoutParams.height = height;
		convertView.setLayoutParams(layoutParams);
	}

	/**
	 * Shows the answer letter as the title and the full answer text as the message.
	 */
	private void showDialogDetailOfAnSwer(String title, String content) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title);
		builder.setMessage(content);
		AlertDialog dialog = builder.create();
		dialog.show();
	}
}
