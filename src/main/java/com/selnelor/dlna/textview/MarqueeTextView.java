/*
 * A TextView that reports itself as focused at all times and ignores focus changes, so a marquee
 * keeps scrolling even while another view holds focus.
 */
package com.selnelor.dlna.textview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

public class MarqueeTextView extends TextView {

    public MarqueeTextView(Context context) {
        super(context);
    }

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Skipping the super call means TextView's own focus handling never runs.
     */
    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        // Ignore focus changes so the marquee keeps running.
    }

    @Override
    public boolean isFocused() {
        // TextView consults focus when deciding whether to run its marquee.
        return true;
    }

}
