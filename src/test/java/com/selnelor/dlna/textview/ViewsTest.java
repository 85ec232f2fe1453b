package com.selnelor.dlna.textview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.selnelor.dlna.player.Player;
import com.selnelor.dlna.player.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
    private Activity activity;
    private LinearLayout layout;
    private Button other;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
        layout = new LinearLayout(activity);
        other = new Button(activity);
        layout.addView(other);
        activity.setContentView(layout);
    }

    @Test
    public void listViewRestoresItsPositionOnFocus() {
        DlnaListView list = new DlnaListView(activity);
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
                new String[] {"a", "b", "c", "d"}));
        layout.addView(list);
        list.setRestorePosition(2);
        other.requestFocus();
        list.requestFocus();
        assertEquals(2, list.getSelectedItemPosition());
    }

    @Test
    public void marqueeTextStaysFocused() {
        MarqueeTextView text = new MarqueeTextView(activity);
        layout.addView(text);
        other.requestFocus();
        assertTrue(text.isFocused());
    }

    @Test
    public void playButtonShowsPauseWhenFocusedAndNotPlaying() {
        ImageButton playButton = new ImageButton(activity);
        layout.addView(playButton);
        new Player(new MediaPlayer(), playButton);
        other.requestFocus();
        playButton.requestFocus();
        assertEquals(R.drawable.pause, shadowOf(playButton.getDrawable()).getCreatedFromResId());
    }
}
