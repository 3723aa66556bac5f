package vn.synovo.gamedt.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that can count a number up from 0.
 */
public class CountingTextView extends TextView {
    public CountingTextView(Context context) {
        super(context);
    }

    public CountingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the numbers from 0 to end over duration milliseconds, ending on end.
     */
    public void animateFromZero(Integer end, Integer duration) {
        ValueAnimator animator = ValueAnimator.ofInt(0, end);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setText(String.valueOf(animation.getAnimatedValue()));
            }
        });
        animator.start();
    }
}
