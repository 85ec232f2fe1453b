// Stand-in for ExoPlayer 2.11 (not served by Maven Central): only the members this app calls.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.view.View;
import android.view.accessibility.CaptioningManager;

import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.TextOutput;

import java.util.Collections;
import java.util.List;

public class SubtitleView extends View implements TextOutput {
    private List<Cue> cues = Collections.emptyList();
    private CaptioningManager.CaptionStyle style;
    private float fontScale = 1f;

    public SubtitleView(Context context) {
        super(context);
    }

    public void setUserDefaultStyle() {
        style = captioningManager().getUserStyle();
        invalidate();
    }

    public void setUserDefaultTextSize() {
        fontScale = captioningManager().getFontScale();
        invalidate();
    }

    @Override
    public void onCues(List<Cue> cues) {
        this.cues = cues;
        invalidate();
    }

    private CaptioningManager captioningManager() {
        return (CaptioningManager) getContext().getSystemService(Context.CAPTIONING_SERVICE);
    }
}
