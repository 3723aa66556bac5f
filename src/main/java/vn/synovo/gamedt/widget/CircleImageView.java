package vn.synovo.gamedt.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A round avatar. The drawing is done by de.hdodenhof's CircleImageView, which keeps the drawable
 * that was set, so getDrawable() still returns the BitmapDrawable.
 */
public class CircleImageView extends de.hdodenhof.circleimageview.CircleImageView {
    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
