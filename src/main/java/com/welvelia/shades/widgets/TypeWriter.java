package com.welvelia.shades.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Shows a text one character after another.
 */
public class TypeWriter extends AppCompatTextView {
    private CharSequence text;
    private int index;
    private long delay = 100;
    private Animation.AnimationListener listener;

    private final Runnable characterAdder = new Runnable() {
        @Override
        public void run() {
            setText(text.subSequence(0, ++index));
            if (index < text.length()) {
                postDelayed(characterAdder, delay);
            } else if (listener != null) {
                listener.onAnimationEnd(null);
            }
        }
    };

    public TypeWriter(Context context) {
        super(context);
    }

    public TypeWriter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void animateText(CharSequence text, Animation.AnimationListener listener) {
        this.text = text;
        this.listener = listener;
        index = 0;
        setText("");
        removeCallbacks(characterAdder);
        if (listener != null) {
            listener.onAnimationStart(null);
        }
        if (text.length() == 0) {
            if (listener != null) {
                listener.onAnimationEnd(null);
            }
            return;
        }
        postDelayed(characterAdder, delay);
    }

    public void setCharacterDelay(long millis) {
        delay = millis;
    }
}
