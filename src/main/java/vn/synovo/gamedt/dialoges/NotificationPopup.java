/*
 * Shows a timed notification as a PopupWindow dropped below a given view, with a message in a
 * custom font and two images. The constructor inflates the layout and builds the popup. The text
 * and delay are set before showPopupNotification, which shows the popup and sets the text. It then
 * posts this object's run on the handler to dismiss the popup after the delay, and waits for the
 * first layout to load the images. onDismiss clears both images whenever the popup closes, whether
 * by timeout or by other means.
 */
package vn.synovo.gamedt.dialoges;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import vn.synovo.gamedt.R;

public class NotificationPopup implements Runnable, ViewTreeObserver.OnGlobalLayoutListener, PopupWindow.OnDismissListener {

	private PopupWindow				popupNotification;
	private ImageView				imvIconOwl, imvBackground;
	private TextView				tvNotification;
	private String					textNotification;
	/**
	 * Delay in milliseconds passed to postDelayed; it stays zero until setTimeDimiss is called, so
	 * an unset delay dismisses the popup on the next pass of the message loop.
	 */
	private long					timeDimiss;
	// Bound to the Looper of the thread that makes the popup, which must be the UI thread.
	private final Handler			handler	= new Handler();

	public NotificationPopup(Activity activity) {
		View view = getViewNotificationPopup(activity);
		// WRAP_CONTENT sizes the popup to the inflated layout instead of a fixed size.
		popupNotification = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		popupNotification.setAnimationStyle(R.style.animation_dialog_confim);
		textNotification = "";
	}

	private View getViewNotificationPopup(Activity activity) {
		View view = activity.getLayoutInflater().inflate(R.layout.view_notification_popup, null);
		tvNotification = (TextView) view.findViewById(R.id.view_notification_popup_tvNotification);
		imvIconOwl = (ImageView) view.findViewById(R.id.view_notification_popup_imvIconOwl);
		imvBackground = (ImageView) view.findViewById(R.id.view_notification_popup_imvBackground);
		// The font is read from the app assets on each construction and only applied to the
		// message text.
		Typeface typeTextview = Typeface.createFromAsset(activity.getAssets(), "fonts/Facebook.ttf");
		tvNotification.setTypeface(typeTextview);
		return view;
	}

	public void setTextNotification(final String textNotification) {
		this.textNotification = textNotification;
	}

	public void setTimeDimiss(long time) {
		timeDimiss = time;
	}

	public void setAnimationStyle(int idAnimation) {
		popupNotification.setAnimationStyle(idAnimation);
	}

	public void showPopupNotification(View viewParent) {
		popupNotification.setOnDismissListener(this);
		// The dismiss listener is set on each show, so every close of this popup goes through
		// onDismiss.
		popupNotification.showAsDropDown(viewParent);
		// A task left from an earlier show is dropped, so it cannot close this one early.
		handler.removeCallbacks(this);
		handler.postDelayed(this, timeDimiss);
		// Uses the text from the last setTextNotification call, or the empty string set in the
		// constructor if it was never called.
		tvNotification.setText(textNotification);

		ViewTreeObserver viewTreeObserver = imvBackground.getViewTreeObserver();
		// The images are loaded only after the background view has been laid out; onGlobalLayout
		// removes the listener so they load once per show.
		viewTreeObserver.addOnGlobalLayoutListener(this);
	}

	@Override
	public void run() {
		// The guard makes a timeout that fires after the popup was already closed do nothing.
		if (popupNotification.isShowing()) {
			popupNotification.dismiss();
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onGlobalLayout() {
		imvBackground.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		// ImageLoader
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.loadImage("drawable://2130837901", new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				imvBackground.setImageBitmap(loadedImage);
			}
		});

		imageLoader.loadImage("drawable://2130837788", new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				imvIconOwl.setImageBitmap(loadedImage);
			}
		});
	}

	@Override
	public void onDismiss() {
		// Releasing the bitmaps here is undone on the next show, because showPopupNotification
		// registers the layout listener again and reloads them.
		imvBackground.setImageBitmap(null);
		imvIconOwl.setImageBitmap(null);
	}

}
