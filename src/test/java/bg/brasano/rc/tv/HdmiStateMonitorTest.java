package bg.brasano.rc.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.ValueCallback;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

/** Job 17: on the vendor's boxes the HDMI state is polled, and a TV that is off starts the page's stand-by. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VendorBox.Files.class, instrumentedPackages = "usbdebug")
public class HdmiStateMonitorTest {
    private static final String STAND_BY =
            "if(typeof(rcmw.toolkit.initiateStandByMode) == 'function') rcmw.toolkit.initiateStandByMode()";

    private static void hdmi(String rsen) {
        VendorBox.Files.text.put("/proc/hisi/msp/hdmi0", "HotPlug : YES\nRsen : " + rsen + "\nCECNetwork : TV\n");
    }

    private static void wait(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void aTvThatIsOffStartsStandByAtTheNextPollAndACancelPostponesThePoll() {
        hdmi("YES");
        VendorBox.start(VendorBox.sink());
        ActivityController<TvActivity> controller = TestApp.start(TvActivity.class);
        TvActivity activity = controller.get();
        TestApp.finishPageLoad(activity);
        ShadowWebView web = TestApp.web(activity);
        assertNotEquals(STAND_BY, web.getLastEvaluatedJavascript());

        hdmi("NO");
        wait(60);
        assertEquals(STAND_BY, web.getLastEvaluatedJavascript());

        // the page cancels the stand-by: the box looks again only after 30 minutes
        TestApp.rcPlayer(activity).onStandByModeChange("cancel");
        ValueCallback<String> lastLook = web.getLastEvaluatedJavascriptCallback();
        wait(29 * 60);
        assertSame(lastLook, web.getLastEvaluatedJavascriptCallback());
        wait(60);
        assertNotEquals(lastLook, web.getLastEvaluatedJavascriptCallback());
        assertEquals(STAND_BY, web.getLastEvaluatedJavascript());

        // the activity made anew in the same process: the next poll reaches its page
        controller.pause().stop().destroy();
        TvActivity next = TestApp.start(TvActivity.class).get();
        wait(60);
        assertEquals(STAND_BY, TestApp.web(next).getLastEvaluatedJavascript());
    }
}
