/*
 * Builds the view tree once in the constructor: an outside frame fills a translucent Dialog, an
 * animation frame inside it is what the animators move, and a vertical layout holds the triangle
 * and the content. The setters are chained before show(). show() rebuilds the bubble from the
 * current settings and displays the dialog. On the first global layout it then places the bubble
 * against the attached view's recorded screen position. dismiss() either closes at once or first
 * plays the dismiss animator, and the dismissing flag keeps it from running twice.
 */
package vn.synovo.gamedt.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A popup bubble shown over the activity and pointing at a view: the content sits in a coloured
 * box with a small triangle towards the attached view, over a full-screen outside colour.
 */
public class EasyDialog {
    /** The bubble is placed above the attached view. */
    public static final int GRAVITY_TOP = 0;
    /** The bubble is placed below the attached view. */
    public static final int GRAVITY_BOTTOM = 1;
    /**
     * DIRECTION_X animates translationX; DIRECTION_Y, or any other value, animates translationY.
     */
    public static final int DIRECTION_X = 0;
    public static final int DIRECTION_Y = 1;

    /**
     * Height of the triangle; its width is twice this.
     */
    private static final int TRIANGLE_SIZE_DP = 12;

    private final Activity activity;
    private final Dialog dialog;
    private final FrameLayout flOutside;
    private final FrameLayout flAnimate;
    private final LinearLayout llBubble;
    private final FrameLayout flContent;
    private final TriangleView triangle;
    /**
     * TRIANGLE_SIZE_DP in pixels, truncated: 12 dp at density 1.5 gives 18 px.
     */
    private final int triangleSize;

    private int gravity = GRAVITY_BOTTOM;
    private boolean touchOutsideDismiss = true;
    private boolean matchParent = true;
    private int marginLeft, marginRight;
    /**
     * Screen position captured by setLocationByAttachedView. If that is never called, it stays 0,0
     * and the bubble points near the top-left of the screen.
     */
    private int[] location = new int[2];
    private int attachedWidth, attachedHeight;
    /**
     * Every show animator added is played on each show; the list is never cleared, so repeated
     * show setters accumulate.
     */
    private final List<Animator> showAnimators = new ArrayList<Animator>();
    /**
     * Only one is kept; a later setAnimationTranslationDismiss replaces the earlier one.
     */
    private Animator dismissAnimator;
    /**
     * True while the dismiss animation runs, so repeated dismiss calls, such as several outside
     * taps, don't restart it.
     */
    private boolean dismissing;

    public EasyDialog(Activity activity) {
        this.activity = activity;
        triangleSize = (int) (TRIANGLE_SIZE_DP * activity.getResources().getDisplayMetrics().density);
        flOutside = new FrameLayout(activity);
        flAnimate = new FrameLayout(activity);
        llBubble = new LinearLayout(activity);
        llBubble.setOrientation(LinearLayout.VERTICAL);
        // Touches on the bubble itself do not reach the outside background.
        llBubble.setClickable(true);
        flContent = new FrameLayout(activity);
        triangle = new TriangleView(activity);
        flOutside.addView(flAnimate, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        flAnimate.addView(llBubble);
        flOutside.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (touchOutsideDismiss) {
                    dismiss();
                }
            }
        });
        // The translucent theme with no title lets the outside colour fill the whole window.
        dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(flOutside);
    }

    public EasyDialog setLayout(View layout) {
        // Only one content view is kept. A view that still has a parent is detached first, because
        // addView rejects it otherwise.
        flContent.removeAllViews();
        if (layout.getParent() != null) {
            ((ViewGroup) layout.getParent()).removeView(layout);
        }
        flContent.addView(layout);
        return this;
    }

    public EasyDialog setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public EasyDialog setBackgroundColor(int color) {
        flContent.setBackgroundColor(color);
        // The triangle gets the same colour as the content box, so the two read as one shape.
        triangle.setColor(color);
        return this;
    }

    public EasyDialog setOutsideColor(int color) {
        flOutside.setBackgroundColor(color);
        return this;
    }

    public EasyDialog setTouchOutsideDismiss(boolean touchOutsideDismiss) {
        this.touchOutsideDismiss = touchOutsideDismiss;
        return this;
    }

    /**
     * True: the bubble spans the screen width less the left and right margins; false: it wraps its
     * content.
     */
    public EasyDialog setMatchParent(boolean matchParent) {
        this.matchParent = matchParent;
        return this;
    }

    /**
     * Margins in pixels between the bubble and the left and right screen edges.
     */
    public EasyDialog setMarginLeftAndRight(int left, int right) {
        marginLeft = left;
        marginRight = right;
        return this;
    }

    /**
     * Points the bubble at this view, from where it is on the screen now.
     */
    public EasyDialog setLocationByAttachedView(View view) {
        // The position and size are read now and are not refreshed at show(); a view that has not
        // been laid out yet gives size 0.
        view.getLocationOnScreen(location);
        attachedWidth = view.getWidth();
        attachedHeight = view.getHeight();
        return this;
    }

    /**
     * Moves the bubble along DIRECTION_X or DIRECTION_Y through the values (pixels) when it shows.
     */
    public EasyDialog setAnimationTranslationShow(int direction, int duration, float... values) {
        // These animators run on flAnimate, the parent of the bubble, so the translation adds to
        // the position placeBubble gives llBubble instead of replacing it.
        showAnimators.add(ObjectAnimator.ofFloat(flAnimate, propertyOf(direction), values)
                .setDuration(duration));
        return this;
    }

    /**
     * Moves the bubble through the values (pixels) before it closes.
     */
    public EasyDialog setAnimationTranslationDismiss(int direction, int duration, float... values) {
        dismissAnimator = ObjectAnimator.ofFloat(flAnimate, propertyOf(direction), values)
                .setDuration(duration);
        return this;
    }

    /**
     * Fades the bubble through the alpha values when it shows.
     */
    public EasyDialog setAnimationAlphaShow(int duration, float... values) {
        showAnimators.add(ObjectAnimator.ofFloat(flAnimate, "alpha", values).setDuration(duration));
        return this;
    }

    public EasyDialog show() {
        // A second show() while visible does nothing, so the bubble is neither reset nor placed
        // again.
        if (activity.isFinishing() || dialog.isShowing()) {
            return this;
        }
        dismissing = false;
        buildBubble();
        // Clears what the dismiss animation left on the frame, so a dialog shown again starts
        // untranslated and opaque.
        flAnimate.setTranslationX(0);
        flAnimate.setTranslationY(0);
        flAnimate.setAlpha(1);
        dialog.show();
        // Placed once the bubble has its size and the window its place on the screen.
        flOutside.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressWarnings("deprecation")
                    @Override
                    public void onGlobalLayout() {
                        // Removed at once, so the bubble is placed only once per show and not on
                        // every later layout.
                        flOutside.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        placeBubble();
                    }
                });
        // All show animators start together right after dialog.show(), before the layout pass
        // places the bubble.
        if (!showAnimators.isEmpty()) {
            AnimatorSet set = new AnimatorSet();
            set.playTogether(showAnimators);
            set.start();
        }
        return this;
    }

    public void dismiss() {
        if (!dialog.isShowing() || dismissing) {
            return;
        }
        // With no dismiss animator, the dialog closes immediately.
        if (dismissAnimator == null) {
            dialog.dismiss();
            return;
        }
        dismissing = true;
        // Listeners left from an earlier dismiss are removed, so each end closes the dialog only
        // once.
        dismissAnimator.removeAllListeners();
        dismissAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                dismissing = false;
                // By the end of the animation the dialog may already be closed or the activity
                // finishing; in that case closing is skipped.
                if (dialog.isShowing() && !activity.isFinishing()) {
                    dialog.dismiss();
                }
            }
        });
        dismissAnimator.start();
    }

    private static String propertyOf(int direction) {
        return direction == DIRECTION_X ? "translationX" : "translationY";
    }

    private void buildBubble() {
        // Rebuilt on each show so that a gravity change between shows takes effect; the same
        // triangle and content views are reused.
        llBubble.removeAllViews();
        LinearLayout.LayoutParams triangleParams = new LinearLayout.LayoutParams(triangleSize * 2,
                triangleSize);
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // For GRAVITY_BOTTOM or any value other than GRAVITY_TOP, the triangle sits above the
        // content and points up. For GRAVITY_TOP it sits below and points down.
        triangle.setPointUp(gravity != GRAVITY_TOP);
        if (gravity == GRAVITY_TOP) {
            llBubble.addView(flContent, contentParams);
            llBubble.addView(triangle, triangleParams);
        } else {
            llBubble.addView(triangle, triangleParams);
            llBubble.addView(flContent, contentParams);
        }
        // With MATCH_PARENT the margins set the bubble's width; with WRAP_CONTENT placeBubble also
        // uses them as clamp bounds.
        FrameLayout.LayoutParams bubbleParams = new FrameLayout.LayoutParams(
                matchParent ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        bubbleParams.leftMargin = marginLeft;
        bubbleParams.rightMargin = marginRight;
        llBubble.setLayoutParams(bubbleParams);
    }

    private void placeBubble() {
        int[] windowLocation = new int[2];
        // Both positions are screen coordinates, so subtracting the window's own offset gives
        // coordinates inside flOutside.
        flOutside.getLocationOnScreen(windowLocation);
        int anchorCenterX = location[0] - windowLocation[0] + attachedWidth / 2;
        int anchorTop = location[1] - windowLocation[1];
        int width = flOutside.getWidth();
        int bubbleWidth = llBubble.getWidth();
        // A full-width bubble keeps the x its layout gave it. Otherwise the bubble is centred on
        // the anchor and clamped between the margins. Example: width 1080, bubble 400, margins 20
        // and anchor centre 1000 give 800, which is clamped to 1080-20-400 = 660.
        float x = matchParent ? llBubble.getX()
                : Math.max(marginLeft, Math.min(anchorCenterX - bubbleWidth / 2,
                        width - marginRight - bubbleWidth));
        // Above the view, the bubble's bottom meets the view's top; below it, the bubble starts at
        // the view's bottom edge.
        float y = gravity == GRAVITY_TOP ? anchorTop - llBubble.getHeight()
                : anchorTop + attachedHeight;
        llBubble.setX(x);
        llBubble.setY(y);
        // The triangle points at the middle of the attached view, kept inside the bubble.
        float triangleX = anchorCenterX - x - triangleSize;
        triangle.setTranslationX(Math.max(0, Math.min(triangleX, bubbleWidth - triangleSize * 2)));
    }

    /**
     * The small triangle between the bubble and the attached view.
     */
    private static class TriangleView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();
        private boolean pointUp = true;

        TriangleView(Context context) {
            super(context);
        }

        void setColor(int color) {
            paint.setColor(color);
            invalidate();
        }

        void setPointUp(boolean pointUp) {
            this.pointUp = pointUp;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Drawn from the view's own size, which buildBubble sets to twice triangleSize wide
            // and triangleSize high.
            int w = getWidth();
            int h = getHeight();
            // The path is reused across draws, so it is reset before each outline.
            path.reset();
            if (pointUp) {
                path.moveTo(w / 2f, 0);
                path.lineTo(w, h);
                path.lineTo(0, h);
            } else {
                path.moveTo(0, 0);
                path.lineTo(w, 0);
                path.lineTo(w / 2f, h);
            }
            path.close();
            canvas.drawPath(path, paint);
        }
    }
}
