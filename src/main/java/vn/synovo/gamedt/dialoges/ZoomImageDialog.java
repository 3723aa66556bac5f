/*
 * Decodes the PNG bytes into a full-screen black ImageView, then drives zoom and pan through one
 * shared Matrix. Every touch goes to both gesture detectors. Pinch and double tap first call
 * startMatrix, which copies the fitted matrix and switches the view to MATRIX mode, so each change
 * continues from what is on screen. The scale type doubles as the zoom state: MATRIX means zoomed
 * or moved, FIT_CENTER means the whole picture. getDialog keeps returning the last dialog after
 * dismissal.
 */
package vn.synovo.gamedt.dialoges;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Full-screen view of the PNG passed in the arguments as "byte_arrya_bitmap": pinch to zoom, drag
 * to move, double tap to zoom in twice or back to the whole picture.
 */
public class ZoomImageDialog extends DialogFragment {
    /**
     * Kept from onCreateDialog so getDialog can still return it after the fragment drops its
     * dialog; it is null before the first onCreateDialog.
     */
    private Dialog lastDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A full-screen theme with no title bar, so the black image view covers the whole screen.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        lastDialog = super.onCreateDialog(savedInstanceState);
        return lastDialog;
    }

    /**
     * After a dismissal the fragment forgets its dialog; the last one (no longer showing) is
     * returned then, so getDialog().isShowing() can still be asked.
     */
    @Override
    public Dialog getDialog() {
        Dialog dialog = super.getDialog();
        return dialog != null ? dialog : lastDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        final ImageView imageView = new ImageView(getActivity());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The arguments must hold this key; a null array fails at byteArray.length.
        byte[] byteArray = getArguments().getByteArray("byte_arrya_bitmap");
        Bitmap bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
        imageView.setImageBitmap(bitmap);

        // One matrix is shared by pinch, double tap and drag, so each gesture builds on the result
        // of the others.
        final Matrix matrix = new Matrix();
        final ScaleGestureDetector scaleDetector = new ScaleGestureDetector(getActivity(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        // Before the first scale, the fitted matrix is copied, so the zoom starts
                        // from the picture as shown rather than from the raw bitmap.
                        startMatrix(imageView, matrix);
                        float factor = detector.getScaleFactor();
                        // Scaling about the focus point keeps that point under the fingers; a
                        // factor of 1.1 enlarges the picture by 10% around it.
                        matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                        imageView.setImageMatrix(matrix);
                        return true;
                    }
                });
        final GestureDetector gestureDetector = new GestureDetector(getActivity(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        // Any earlier zoom or drag leaves the view in MATRIX mode, so this double
                        // tap resets it; startMatrix overwrites the stale matrix on the next zoom.
                        if (imageView.getScaleType() == ImageView.ScaleType.MATRIX) {
                            // Back to the whole picture.
                            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        } else {
                            startMatrix(imageView, matrix);
                            // Doubles the size about the tapped point: a fitted scale of 0.5
                            // becomes 1.0 relative to the bitmap.
                            matrix.postScale(2f, 2f, e.getX(), e.getY());
                            imageView.setImageMatrix(matrix);
                        }
                        return true;
                    }

                    @Override
                    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
                        // Only a zoomed picture can be dragged; at FIT_CENTER the scroll is left
                        // unconsumed.
                        if (imageView.getScaleType() != ImageView.ScaleType.MATRIX) {
                            return false;
                        }
                        // distanceX is the previous position minus the current one. A finger
                        // moving 30 px right gives -30, so it is negated to move the picture +30.
                        matrix.postTranslate(-distanceX, -distanceY);
                        imageView.setImageMatrix(matrix);
                        return true;
                    }
                });
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Both detectors see every event, so a pinch and a drag can run in the same
                // gesture. Returning true keeps the rest of the touch stream coming to this view.
                scaleDetector.onTouchEvent(event);
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });
        return imageView;
    }

    /**
     * Switches the view to its own matrix, starting from how the picture is shown now.
     */
    private static void startMatrix(ImageView imageView, Matrix matrix) {
        // Only the first switch copies the view's matrix; once in MATRIX mode, the shared matrix
        // already holds the current state.
        if (imageView.getScaleType() != ImageView.ScaleType.MATRIX) {
            matrix.set(imageView.getImageMatrix());
            imageView.setScaleType(ImageView.ScaleType.MATRIX);
        }
    }
}
