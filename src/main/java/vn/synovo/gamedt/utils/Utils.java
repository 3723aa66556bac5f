package vn.synovo.gamedt.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

public class Utils {
    /**
     * A background that shows pressed while the view is pressed and normal otherwise.
     */
    public static Drawable backgoundDrawable(Drawable pressed, Drawable normal) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[] { android.R.attr.state_pressed }, pressed);
        drawable.addState(new int[] {}, normal);
        return drawable;
    }

    /**
     * A picture of the view as it is drawn now, or null if the view has no size yet.
     */
    public static Bitmap getBitmapFromView(View view) {
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * The title TextView of an appcompat AlertDialog (appcompat's R.id.alertTitle), or null if the
     * dialog has no such view.
     */
    public static TextView getAlertDialogTitle(AlertDialog dialog) {
        View view = dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle);
        return view instanceof TextView ? (TextView) view : null;
    }
}
