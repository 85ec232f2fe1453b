/*
 * A ListView that remembers a position given by setRestorePosition and restores its selection
 * there each time the view gains focus, so returning focus lands on that item.
 */
package com.selnelor.dlna.textview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ListView;

public class DlnaListView extends ListView{
    public DlnaListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);    
    }

    public DlnaListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
    }

    public DlnaListView(Context context) {
        super(context);
    }

	private int selectedPosition = 0;
	public int setRestorePosition(int position) {
        selectedPosition = position;
		// The result is always 0 and carries no information.
		return 0;
	}
    
    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // Runs after the superclass handling so this selection is the last one applied.
        if (gainFocus) {
        	setSelection(selectedPosition);
		}
    }
}
