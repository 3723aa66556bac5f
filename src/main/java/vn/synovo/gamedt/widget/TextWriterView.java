package vn.synovo.gamedt.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that types its text out one character at a time.
 */
public class TextWriterView extends TextView {
    private CharSequence mText = "";
    private int mIndex;
    private long mDelay = 50;
    private final Handler mHandler = new Handler();

    private final Runnable characterAdder = new Runnable() {
        @Override
        public void run() {
            setText(mText.subSequence(0, mIndex));
            mIndex++;
            if (mIndex <= mText.length()) {
                mHandler.postDelayed(characterAdder, mDelay);
            }
        }
    };

    public TextWriterView(Context context) {
        super(context);
    }

    public TextWriterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Starts typing text from its first character, replacing any text being typed.
     */
    public void animateText(CharSequence text) {
        mText = text;
        mIndex = 0;
        setText("");
        mHandler.removeCallbacks(characterAdder);
        mHandler.postDelayed(characterAdder, mDelay);
    }

    /**
     * Milliseconds between two characters.
     */
    public void setCharacterDelay(long millis) {
        mDelay = millis;
    }
}
