/*
 * Stand-in for the over-scroll bounce helper com.android.overscroll.OverScrollDecoratorHelper:
 * setUpOverScroll makes a ListView follow the finger (at half the distance) when pulled past its
 * top or bottom edge, and spring back when released.
 */
package com.android.overscroll;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class OverScrollDecoratorHelper {

    private static final float DRAG_RATIO = 0.5f;
    private static final long SPRING_BACK_MS = 200;

    public static void setUpOverScroll(final ListView listView) {
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setOnTouchListener(new View.OnTouchListener() {
            private float lastY;
            private float edgeY;
            private boolean pulling;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float y = event.getRawY();
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        listView.animate().cancel();
                        lastY = y;
                        pulling = false;
                        return false;
                    case MotionEvent.ACTION_MOVE:
                        if (!pulling) {
                            float step = y - lastY;
                            lastY = y;
                            if ((step > 0 && !listView.canScrollVertically(-1))
                                    || (step < 0 && !listView.canScrollVertically(1))) {
                                pulling = true;
                                edgeY = y - step;
                            } else {
                                return false;
                            }
                        }
                        float offset = y - edgeY;
                        if (listView.getTranslationY() * offset < 0 || offset == 0) {
                            // Pulled back across the edge: the list scrolls normally again.
                            pulling = false;
                            lastY = y;
                            listView.setTranslationY(0);
                            return false;
                        }
                        listView.setTranslationY(offset * DRAG_RATIO);
                        return true;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        pulling = false;
                        if (listView.getTranslationY() != 0) {
                            listView.animate().translationY(0).setDuration(SPRING_BACK_MS);
                            return true;
                        }
                        return false;
                    default:
                        return false;
                }
            }
        });
    }
}
