/*
 * Downloads an image on a background thread and delivers it on the thread that created the object.
 * run() opens the URL, decodes a Bitmap, optionally stretches it to cover the screen, and sends it
 * in a Message to a Handler whose callback is this object. handleMessage then hides the loading
 * view, shows the bitmap in the ImageView and passes it to the OnDataRelustListener, each only
 * when it is set. Call setImageUrl, and setCropImage if needed, before start().
 */
package vn.synovo.gamedt.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

import vn.synovo.gamedt.R;
import vn.synovo.gamedt.interfaces.OnDataRelustListener;

public class DowloadImage extends Thread implements Handler.Callback, Runnable {
	private Handler handler;
	private ImageView mImageView;
	private Context mContext;
	private String urlImage;
	private ProgressDialog pdLoding;
	private boolean cropImage;
	private View formLoading;
	private OnDataRelustListener onDataRelustListener;

	public DowloadImage(Context context) {
		mContext = context;

		cropImage = false;
		// Handler(this) binds to the creating thread's Looper, so construct on the UI thread for
		// handleMessage to touch views.
		handler = new Handler(this);
	}

	public DowloadImage(Context mContext, ImageView mImageView) {
		this.mContext = mContext;
		this.mImageView = mImageView;

		cropImage = false;
		handler = new Handler(this);
	}

	public void setImageUrl(String url) {
		urlImage = url;
	}

	@Override
	public void run() {
		super.run();
		// A stream that decodes to null is passed on as null, while a thrown exception yields the
		// launcher icon instead.
		Bitmap bitmap = loadImage(urlImage);
		Message msg = new Message();
		msg.obj = bitmap;
		handler.sendMessage(msg);
	}

	/**
	 * @param crop
	 *            Cho phép phân bổ kích thước ảnh tương ứng với kích thước màn
	 *            hình
	 */
	public void setCropImage(boolean crop) {
		cropImage = crop;
	}

	public void setOnDataRelustListener(
			OnDataRelustListener onDataRelustListener) {
		this.onDataRelustListener = onDataRelustListener;
	}

	public DowloadImage(Context mContext, ImageView mImageView, View formLoading) {
		this.mContext = mContext;
		this.mImageView = mImageView;
		this.formLoading = formLoading;
		cropImage = false;
		handler = new Handler(this);
	}

	private Bitmap loadImage(String urlImage) {
		Bitmap mBitmap;
		try {
			InputStream in = new URL(urlImage).openStream();
			mBitmap = BitmapFactory.decodeStream(in);
			in.close();
			if (mBitmap != null) {
				if (mContext != null & cropImage)
					mBitmap = checkResizeBitmap(mBitmap);
			}
		} catch (Exception e) {
			e.printStackTrace();
			mBitmap = BitmapFactory.decodeResource(mContext.getResources(),
					R.drawable.ic_launcher);
		}

		return mBitmap;
	}

	private Bitmap checkResizeBitmap(Bitmap bitmapRoot) {
		int heightScreen = Screen.heightScreen(mContext);
		int widthScreen = Screen.widthScreen(mContext);
		int hightBitmap = bitmapRoot.getHeight();
		int widthBitmap = bitmapRoot.getWidth();
		int widthResize = widthBitmap;
		int heightResize = hightBitmap;

	// Each dimension grows on its own to at least the screen size and is never shrunk. On a
	// 1080x1920 screen, 400x300 becomes 1080x1920 and 2000x300 becomes 2000x1920, so the aspect
	// ratio is not kept.
	if (widthBitmap < widthScreen)
	widthResize = widthScreen;
	if (hightBitmap < heightScreen)
	heightResize = heightScreen;

		return getResizedBitmap(bitmapRoot, widthResize, heightResize);
	}

	private Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
		int width = bm.getWidth();
		int height = bm.getHeight();
		// Factors are new size over old size; e.g. widening 400 to 1080 gives 2.7.
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height,
				matrix, false);
		System.gc();
		return resizedBitmap;
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (pdLoding != null)
			pdLoding.dismiss();
		// A null bitmap leaves the loading view and the ImageView unchanged, but the listener
		// still receives null.
		if (msg.obj != null) {
			if (formLoading != null)
				formLoading.setVisibility(View.GONE);
			if (mImageView != null) {

				mImageView.setImageBitmap((Bitmap) msg.obj);
				mImageView.setVisibility(View.VISIBLE);
			}
		}
		if (onDataRelustListener != null)
			onDataRelustListener.onDataRelust((Bitmap) msg.obj);

		// Returning false lets the Handler run its own handleMessage too, which does nothing by
		// default.
		return false;
	}
}
