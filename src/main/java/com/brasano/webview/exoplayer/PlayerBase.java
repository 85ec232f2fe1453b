/*
 * Holds the state shared by players: the hosting Activity, the last computed video rectangle, a
 * URL and the four Player listeners. setBounds turns a requested box and scale mode into a
 * VideoRect using the subclass's aspect ratio and the screen size, then hands it to the subclass's
 * applyLayout. runOnUi forwards work to the Activity's UI thread, where view changes must happen.
 */
package com.brasano.webview.exoplayer;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.brasano.webview.api.Player;
import com.brasano.webview.device.ScreenSize;
import com.brasano.webview.device.VideoRect;

public abstract class PlayerBase {
	Activity activity;
	VideoRect layout;
	String url;

	Player.PreparedListener prepareListener;					
	Player.BufferingListener bufferingListener;
	Player.CompletionListener completionListener;
	Player.ErrorListener errorListener; 

	PlayerBase(Activity activity) {
		this.activity = activity;
	}

	/*========================================================================== 
	 * Utils  
	 *========================================================================== */

	protected abstract void applyLayout(VideoRect layout);
	
	/**
	 * Size comes from the rectangle's width and height, and margins from its left, top, right and
	 * bottom edges, in that order.
	 */
	static RelativeLayout.LayoutParams buildLayoutParams(VideoRect layoutInfo) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(layoutInfo.getWidth(), layoutInfo.getHeight());
		params.setMargins(layoutInfo.getLeft(), layoutInfo.getTop(), layoutInfo.getRight(), layoutInfo.getBottom());
		return params;
	}

	public void setBounds(final int top, final int left, final int width, final int height, final String scaleMode) {
    	// getAspectRatio is overridable, so a subclass with live video can size the box to the
    	// real frame instead of the default.
    	layout = VideoRect.computeLayout(getAspectRatio(), top, left, width, height, scaleMode, ScreenSize.getScreenSize(activity));  
    	
    	applyLayout(layout);
    }
	
	public String getUrl() {
    	return url;
    }
	
	/**
	 * Default ratio used when a subclass has no live video to measure.
	 */
	protected float getAspectRatio() {
		return 1.7777F;
	}
	
	void runOnUi(Runnable runnable) {
    	activity.runOnUiThread(runnable);		
	}
}
