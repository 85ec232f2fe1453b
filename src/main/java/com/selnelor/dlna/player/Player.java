package com.selnelor.dlna.player;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageButton;

public class Player {
    MediaPlayer mediaPlayer;
    ImageButton playButton;

    public Player(MediaPlayer mediaPlayer, ImageButton playButton) {
        this.mediaPlayer = mediaPlayer;
        this.playButton = playButton;
        playButton.setOnFocusChangeListener(new FocusListener(this));
    }

    abstract class FocusChangeHandler implements View.OnFocusChangeListener {
    }
}
