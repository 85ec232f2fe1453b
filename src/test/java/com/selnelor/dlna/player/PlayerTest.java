package com.selnelor.dlna.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    @Test
    public void playlistStepsAndWrapsAtBothEnds() {
        Playlist playlist = Playlist.getInstance();
        playlist.setList(Arrays.asList("a", "b", "c"), 1);
        assertEquals("b", playlist.getCurrent());
        assertEquals("c", playlist.next());
        assertEquals("a", playlist.next());
        assertEquals("c", playlist.previous());
        assertEquals(2, playlist.getIndex());
        assertEquals(3, playlist.getCount());
        assertEquals("", new Playlist().next());
    }

    @Test
    public void sleepTimerCallsBackOnTheMainThreadUntilStopped() throws InterruptedException {
        List<Boolean> onMainThread = new ArrayList<Boolean>();
        SleepTimer timer = SleepTimer.getInstance();
        timer.scheduleWithListener(1, () -> onMainThread.add(Looper.myLooper() == Looper.getMainLooper()));
        awaitMainThreadMessage();
        timer.schedule(1);
        awaitMainThreadMessage();
        assertEquals(Arrays.asList(true, true), onMainThread);

        timer.schedule(1);
        timer.stop();
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, onMainThread.size());
    }

    @Test
    public void aLongerTimeoutWithListenerReplacesThePendingOne() throws InterruptedException {
        List<Boolean> calls = new ArrayList<Boolean>();
        SleepTimer.getInstance().schedule(50);
        SleepTimer.getInstance().scheduleWithListener(1000, () -> calls.add(true));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, calls.size());
        awaitMainThreadMessage();
        assertEquals(1, calls.size());
    }

    private static void awaitMainThreadMessage() throws InterruptedException {
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsStoreKeepsInts() {
        SettingsStore.init(RuntimeEnvironment.getApplication());
        assertEquals(true, SettingsStore.putInt2("sleep", 30));
        assertEquals(30, SettingsStore.getInt("sleep"));
        assertEquals(0, SettingsStore.getInt("other"));
    }
}
