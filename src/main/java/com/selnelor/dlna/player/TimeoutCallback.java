/*
 * Callback that SleepTimer's Handler invokes when a scheduled delay elapses.
 */
package com.selnelor.dlna.player;

public interface TimeoutCallback {
	public void onTimeout();
}
