/*
 * Callback contract: one method that is passed a Bitmap.
 */
package vn.synovo.gamedt.interfaces;

import android.graphics.Bitmap;

public interface OnBitmapCropListener {
	public void onBitmapCrop(Bitmap bitmap);

}
