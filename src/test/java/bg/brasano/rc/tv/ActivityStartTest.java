package bg.brasano.rc.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.brasano.webview.exoplayer.ExoPlayerController;
import com.brasano.webview.exoplayer.PlayerHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityStartTest {

    private void assertStarted(Activity activity, String portal) {
        assertEquals(portal, TestApp.web(activity).getLastLoadedUrl());
        assertNotNull(TestApp.rcPlayer(activity));
        assertTrue(PlayerHolder.getPlayer() instanceof ExoPlayerController);
    }

    @Test
    public void tvActivityLoadsPortalWithBridgeAndExoPlayer() {
        assertStarted(TestApp.start(TvActivity.class).get(), "https://provision.portal.example/bb/prod");
    }

    @Test
    public void mainActivityLoadsPortalWithBridgeAndExoPlayer() {
        assertStarted(TestApp.start(MainActivity.class).get(), "https://provision.rn-tv.com/bb/prod");
    }
}
