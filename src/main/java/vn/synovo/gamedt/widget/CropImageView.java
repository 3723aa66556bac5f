package vn.synovo.gamedt.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

/**
 * Shows a bitmap with a movable crop frame over it (com.edmodo.cropper's CropImageView).
 */
public class CropImageView extends com.edmodo.cropper.CropImageView {
    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The part of the bitmap inside the crop frame.
     */
    public Bitmap getCroppedBitmap() {
        return getCroppedImage();
    }
}
