/*
 * Keeps at most one pending one-shot timeout in a shared singleton. schedule and
 * scheduleWithListener cancel any earlier timer and start a new java.util.Timer. When the delay
 * elapses, TimeoutTask posts a message to the Handler, which calls the stored listener on the
 * handler's thread. stop cancels the timer and clears the listener.
 */
package com.selnelor.dlna.player;

import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

public class SleepTimer {
	private Timer timer;
	private static SleepTimer instance = null;

	private SleepTimer() {
	}
 
	public static SleepTimer getInstance() {
		if (instance == null)
			instance = new SleepTimer();
		return instance;
	}

	public synchronized void stop() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
        listener = null; 
	}
    
	/**
	 * Unlike scheduleWithListener, this keeps whatever listener is already stored.
	 */
	public synchronized void schedule(int millisecond) {

		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		if (timer == null)
			timer = new Timer();

		timer.schedule(new TimeoutTask(), millisecond);
	}

	private TimeoutCallback listener;
	public synchronized void scheduleWithListener(int millisecond, TimeoutCallback listener) {
		stop();
		this.listener = listener;
		
		if (timer == null)
			timer = new Timer();
		timer.schedule(new TimeoutTask(), millisecond);
	}

	public class TimeoutTask extends TimerTask {
		/**
		 * Captures the timer current at construction, so a task from a replaced timer cannot
		 * cancel its successor.
		 */
		private final Timer owner = timer;

		@Override
		public void run() {

			Message message = new Message();
			handler.sendMessage(message);

			synchronized (SleepTimer.this) {
				if (timer == owner) {
					timer.cancel();
					timer = null;
				}
			}
		}
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the SleepTimer, so
	 * onTimeout runs on that thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
            if (listener != null) {
            	listener.onTimeout();
            }
			super.handleMessage(msg);
		}

	};

}
