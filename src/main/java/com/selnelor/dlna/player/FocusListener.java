/*
 * Keeps the player's play button image in step with playback when a watched view gains or loses
 * focus: both cases pick the image the same way, play while the media player is playing and pause
 * otherwise, and nothing changes while there is no media player.
 */
package com.selnelor.dlna.player;

import android.view.View;

class FocusListener extends Player.FocusChangeHandler {
    final Player player;

    FocusListener(Player player) {
        // The qualified super call supplies the enclosing Player instance that the inner
        // FocusChangeHandler superclass needs.
        player.super();
        this.player = player;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            if (player.mediaPlayer == null)
                return;
            if (player.mediaPlayer.isPlaying()) {
                player.playButton.setImageResource(R.drawable.play);
                return;
            }
        } else {
            if (player.mediaPlayer == null)
                return;
            if (player.mediaPlayer.isPlaying()) {
                player.playButton.setImageResource(R.drawable.play);
                return;
            }
        }
        player.playButton.setImageResource(R.drawable.pause);
    }

}
