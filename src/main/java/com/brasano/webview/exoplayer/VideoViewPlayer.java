/*
 * Plays a URL through an Android VideoView placed in a caller-supplied container, adapting it to
 * the Player interface. load sets the URI on the UI thread; when the VideoView reports prepared,
 * the callback starts playback, stores the MediaPlayer for the inherited track methods, applies
 * any layout deferred by setBounds and hides the background that stop puts up. The listener
 * setters wrap Player listeners into VideoView callbacks and keep them in the inherited fields.
 * Positions and durations cross the interface in seconds and are converted to and from the
 * VideoView's milliseconds.
 */
package com.brasano.webview.exoplayer;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import app.resource.ids.DrawableIds;
import com.brasano.webview.api.Player;
import com.brasano.webview.device.DeviceInfo;
import com.brasano.webview.device.ScreenSize;
import com.brasano.webview.device.VideoRect;
import com.brasano.webview.log.RemoteLogger;

public class VideoViewPlayer extends BasePlayer implements Player {
	private final String tag = VideoViewPlayer.class.getSimpleName();
	   
    // parts of the audio/video player
    private VideoView videoView;             					// main video viewer

    // variables we need in different functions
    private boolean backgroundShown = false;

    // other attributes
    private ViewGroup container;

	private String currentUrl;
	private VideoRect layoutInfo;
	/**
	 * Set when bounds arrive while nothing is playing; the prepared callback then applies
	 * layoutInfo and clears it.
	 */
	private boolean pendingLayout;
	/**
	 * Guards pendingLayout between setBounds and the prepared callback.
	 */
	private final Object lock;
	/**
	 * Set by load and cleared by pause and stop; initView reloads currentUrl only while it is
	 * true.
	 */
	private boolean wantPlaying;
	/**
	 * True after load, so play resumes the existing stream instead of loading the URL again.
	 */
	private boolean resumable;
	private RemoteLogger log;

	/**
	 * Runs at the end of every play call that gets past the null-view check.
	 */
	private Runnable resumeCallback; 

    public VideoViewPlayer(Activity activity, ViewGroup layer) {
    	super(activity);

    	videoView = null;  								
        container = layer;
        mediaPlayer = null;
        currentUrl = null;
        layoutInfo = null;
        pendingLayout = false;
        lock = new Object();
        pendingSeek = 0;
        wantPlaying = false;
        resumable = false;
        
        log = RemoteLogger.getInstance();
 
        initView();
    }

    private void initView() {
    	runOnUi(new Runnable() {
			@Override
			public void run() {
		    	videoView = new VideoView(activity);
			}});

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Index 0 makes the video the first child, drawn beneath the container's other views.
        container.addView(videoView, 0, layoutParams);
		
		// The setters skip null listeners, so only listeners already stored are rewired to the new
		// view.
		setOnCompletionListener(completionListener);
		setOnErrorListener(errorListener); 
		setOnBufferingListener(bufferingListener);
		setOnPreparedListener(prepareListener);

        // Logs and stops playback. Returning true marks the error as handled, so the VideoView
        // does not go on to call its completion listener. A later setOnErrorListener call replaces
        // this handler.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				String errorMessage = "VideoView onError: + " + Integer.toString(what) + " " + Integer.toString(extra);
				log.error(tag, errorMessage);
				
				stop();
				return true;
			}});
        
        // Reload state: if a URL was wanted, it is loaded again, a saved seek is applied once, and
        // a stored layout is marked for the next prepared callback.
        resumable = false;
        if (currentUrl != null && wantPlaying) {
        	load(currentUrl);
        
        	if (pendingSeek > 0) {
        		seekTo(pendingSeek);
        		pendingSeek = 0;
        	}

        	if (layoutInfo != null) {
        		pendingLayout = true;
        	}
        }
    }
    
	private void toggleBackground() {
		// The action is picked from the flag before it flips, so the flag records the requested
		// state even before the UI thread runs the action.
		final Runnable action = !backgroundShown ?
				new Runnable() {
					@Override
					public void run() {
						// The surface is cleared before the background drawable is set, so the
						// last video frame is not left on it.
						DeviceInfo.clearSurface(videoView.getHolder().getSurface());
					    videoView.setBackgroundResource(DrawableIds.video_bgnd);
					}
				} : 
				new Runnable() {
					@Override
					public void run() {
						DeviceInfo.clearSurface(videoView.getHolder().getSurface());
					    // Resource 0 removes the background so the video surface shows again.
					    videoView.setBackgroundResource(0);
					}
				};

		runOnUi(action);
	    backgroundShown = !backgroundShown;
	 }

    /*========================================================================== 
     * Implementation of Player  
     *========================================================================== */

	@Override
  	public void setOnPreparedListener(final PreparedListener listener) {
   		// Without a view the listener is not even stored.
   		if (listener != null && videoView != null) {
   			if (prepareListener != listener) {
   				prepareListener = listener;
   			}
   					
   			videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
   				@Override
   				public void onPrepared(MediaPlayer mp) {	
   					// Playback starts as soon as media is prepared, and the MediaPlayer is kept
   					// for the inherited track and aspect-ratio methods.
   					mp.start();  
   					mediaPlayer = mp;
   					
   					if (pendingLayout) {
   						synchronized (lock) {
   							applyLayout(layoutInfo);
   							pendingLayout = false;
   						}
   					}
   					// Hides the background that stop put up.
   					if (backgroundShown) {
   						toggleBackground();
   					}
   					listener.onPrepared();
   				}
   				
   			}); 
   		}
   	}

	@Override
	public void load(final String url, String drmScheme, String drmUrl) {
		// Stored before the null check so play and initView can load it later.
		currentUrl = url;
        log.debug(tag, String.format("Play(%s) - %s", url, PlayerHolder.getPlayer().getName()));
        if (videoView == null) {
        	return;
        }
        
        // Any current stream is stopped before a new URI is set.
        if (videoView.isPlaying()) {
        	videoView.stopPlayback();
        	videoView.suspend();
        }

        final Uri uri = Uri.parse(url);

        // setVideoURI runs on the UI thread; playback begins later, in the prepared callback.
        runOnUi(new Runnable() {
			@Override
			public void run() {
		        videoView.setVideoURI(uri);
			}});
    	
		wantPlaying = true;
		resumable = true;
   	}

	@Override
	public String getName() {
		return "VideoViewPlayer";
	}

	
   	@Override 
   	public void setOnErrorListener(final ErrorListener listener) {
		if (listener != null && videoView != null) {
   			if (errorListener != listener) {
   				errorListener = listener;
   			}
   					
   			videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					// Passes an empty message. Returning false lets the VideoView call the
					// completion listener afterwards. This replaces the logging handler installed
					// by initView.
					listener.onError("");
					return false;
				}
			});
   		}
	}

   	@Override
   	public int getState() {
   		// 0 when no URL or view, 1 while playing, 2 when loaded but not playing (preparing, paused
   		// or stopped).
   		if (currentUrl != null && videoView != null) {
   			return videoView.isPlaying() ? 1 : 2;
   		}
   		
   		return 0;
   	}

   	@Override
   	public void setOnCompletionListener(final CompletionListener listener) {
   		if (listener != null && videoView != null) {
   			if (completionListener != listener) {
   				completionListener = listener;
   			}
   					
   			videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
   				@Override
				public void onCompletion(MediaPlayer mp) {
   					listener.onCompletion();
   				}});
   		}
   	}

   	@Override
   	public void setReadyCallback(Runnable run) {
   		resumeCallback = run;
   	}
   	
   	@Override
   	public void play() {
        if (videoView == null) {
        	return;
        }
        
		// After a load, resumable stays true, so play resumes on the UI thread; a URL that was
		// stored while no view existed is loaded here instead.
		if (resumable) {
			if (!videoView.isPlaying()) {
				runOnUi(new Runnable() {
					@Override
					public void run() {
						videoView.resume();
					}});
			}
		} else if (currentUrl != null) {
			load(currentUrl);
		}
	    
	    // Runs right away, possibly before the posted resume has executed.
	    if (resumeCallback != null) {
	    	resumeCallback.run();
	    }
   	}

   	@Override
   	public boolean isPlaying() {
   		return videoView != null && videoView.isPlaying();
   	}

   	@Override
   	public int getCurrentPosition() {
   		// Milliseconds to whole seconds, truncated: 90500 gives 90.
   		return videoView == null ? 0 : videoView.getCurrentPosition()/1000;
   	}

   	@Override
	public void setBounds(final int top, final int left, final int width, final int height, final String scaleMode) {
		float aspectRatio;
		
		// The live ratio is used only while playing; otherwise the fixed fallback is used.
		if (videoView != null && videoView.isPlaying()) {
			aspectRatio = getAspectRatio();
		} else {
			aspectRatio = 1.7777F;
		}
		
   		VideoRect info = VideoRect.computeLayout(aspectRatio, top, left, width, height, scaleMode, ScreenSize.getScreenSize(activity));  
   		layoutInfo = info;

   		// When not playing, the layout is also marked pending so the prepared callback applies it
   		// again once the video exists; it is still applied now.
   		if (!isPlaying()) {
   			synchronized (lock) {
   	    		pendingLayout = true;
   			}
   		}
    	applyLayout(info);
    }

	@Override
	public void seekTo(int position) {
        if (videoView == null) {
        	return;
        }
		// Seconds to milliseconds: 90 seeks to 90000.
		videoView.seekTo(position*1000);
	}

	@Override
	public void setOnBufferingListener(final BufferingListener listener) {
   		if (listener != null && videoView != null) {
   			if (bufferingListener != listener) {
   				bufferingListener = listener;
   			}
   					
   			// The info listener is only wired on API 17 and above; on older devices the buffering
   			// listener is stored but never called.
   			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
   		   		videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
					public boolean onInfo(MediaPlayer player, int what, int extra) {
						switch (what) {
						case MediaPlayer.MEDIA_INFO_BUFFERING_START:
							listener.onBufferingStart();
							break;
							
						case MediaPlayer.MEDIA_INFO_BUFFERING_END:
							listener.onBufferingEnd();
							break;
					
						default:						
							break;
						}
						// false leaves the info event unconsumed.
						return false;
					}});
   			};
   		}
	}
	
	@Override
	public int getPlayerType() {
		return 3;
	}

	@Override
	public void pause() {
		if (videoView != null) {
			// wantPlaying is cleared only when a pause actually happened.
			if (videoView.isPlaying() && videoView.canPause()) {
				videoView.pause();
				wantPlaying = false;
			}
		}
   	}
	
	@Override
	public int getDuration() {
		if (videoView == null) {
			return 0;
		}
		
		int duration = videoView.getDuration();
		// The VideoView reports -1 when the duration is unknown; this is mapped to 0, and other
		// values are converted from milliseconds to seconds.
		return duration == -1 ? 0 : duration/1000;
	}

	@Override
	public void load(String url) {
		load(url, null, null);
	}

	@Override
	public void stop() {
		if (videoView != null) {
			// Acts only while playing; it stops the stream and puts up the background until the
			// next prepared callback.
			if (videoView.isPlaying()) {
				videoView.stopPlayback();
				wantPlaying = false;
				
				if (!backgroundShown) {
					toggleBackground();
				}
			}
		}	
	}

	@Override
	public void release() {
		if (videoView == null) {
			return;
		}
		
		// Playback is stopped and suspended before the view is detached from the container.
		if (videoView.isPlaying()) {
			videoView.stopPlayback();
		}
		videoView.suspend();
		container.removeView(videoView);
		// With videoView null, the guarded methods return early after release.
		videoView = null;
		mediaPlayer = null;

		activity = null;
		bufferingListener = null;
		completionListener = null;
		errorListener = null;
		prepareListener = null;
		container = null;
		layoutInfo = null;	
	}

    /*========================================================================== 
     * Utils  
     *========================================================================== */
	
	@Override
	protected void applyLayout(VideoRect layout) {
		if (videoView == null) {
			return;
		}
		
		// The params are built on the calling thread and set on the view on the UI thread.
		final RelativeLayout.LayoutParams params = PlayerBase.buildLayoutParams(layout);
		runOnUi(new Runnable() {
			@Override
			public void run() {
				videoView.setLayoutParams(params);
			}});
    }
	
}
