/*
 * Shared MediaPlayer track handling for players. A subclass stores the live MediaPlayer in
 * mediaPlayer once media is prepared, and the track and aspect-ratio methods here read it. Track
 * selection and track listing act only while that player is playing: otherwise a selection is
 * dropped and the JSON lists no tracks. The indexes handed out by getStreamTracksJson are
 * positions in getTrackInfo, the same indexes that selectTrack passes back to the MediaPlayer.
 */
package com.brasano.webview.exoplayer;

import android.app.Activity;
import android.media.MediaPlayer;

import com.brasano.webview.api.Player;
import com.brasano.webview.device.TrackListBuilder;
import com.brasano.webview.log.RemoteLogger;

abstract class BasePlayer extends PlayerBase implements Player {
	protected String logTag = BasePlayer.class.getSimpleName();
	
	MediaPlayer mediaPlayer;
	/**
	 * Seek target in seconds, kept for a later reload; the subclass applies it and then resets it
	 * to 0.
	 */
	int pendingSeek;
	
	BasePlayer(Activity activity) {
		super(activity);
	}
	
	void selectTrack(int track) {
		RemoteLogger.getInstance().debug(logTag, "setTrackByIndex: " + track);
		
		if (mediaPlayer != null && isPlaying()) {
			mediaPlayer.selectTrack(track);
		}
	}

	@Override
	public  void setSubtitleTrackByIndex(int index) {
		RemoteLogger.getInstance().debug(logTag, "setSubtitleTrackByIndex " + index);
		
		// Negative indexes are ignored, so the current subtitle selection stays as it is.
		if (index < 0) {
			return;
		}

		selectTrack(index);
	}

	@Override
	public String getStreamTracksJson() {
		RemoteLogger.getInstance().debug(logTag, "getStreamTracksJson");
		
		TrackListBuilder builder = new TrackListBuilder();
		
		if (mediaPlayer != null && isPlaying()) {
			MediaPlayer.TrackInfo[] tracks = mediaPlayer.getTrackInfo();
			
			// index counts every track, video included, so it stays equal to the MediaPlayer track
			// position; for example video at 0, audio at 1 and subtitle at 2 are reported as audio
			// 1 and subtitle 2.
			int index = 0;
			for(MediaPlayer.TrackInfo track : tracks ){
				switch (track.getTrackType()) {
				case MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO:
					builder.addAudio(track.getLanguage(), index);
					break;
					
				case MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT:
					builder.addSubtitle(track.getLanguage(), index);
					break;
				}	
				++index;
			}
			
			// The video entry is added once, after the loop. The ratio guards against height 0:
			// 1280x720 gives 1.7777, and a height of 0 gives 0.
			builder.addVideo(mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight(), 25, mediaPlayer.getVideoHeight() == 0 ? 0 : (float)mediaPlayer.getVideoWidth()/mediaPlayer.getVideoHeight());
		}		
		
		return builder.toJson();
	}
	
	@Override
	public void setAudioTrackByIndex(int track) {
		RemoteLogger.getInstance().debug(logTag, "setAudioTrackByIndex " + track);
		selectTrack(track);
	}

	@Override
	protected float getAspectRatio() {
		// Falls back to the fixed 1.7777 whenever there is no player or it is not playing.
		return mediaPlayer != null && mediaPlayer.isPlaying() ? 
				((float)mediaPlayer.getVideoWidth())/mediaPlayer.getVideoHeight() : 
				1.7777F;
	}
}
