package app.network.ethernet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 20: EthernetAdapterUtil off the vendor's boxes, where their "ethernet" service does not exist. */
@RunWith(RobolectricTestRunner.class)
public class EthernetAdapterUtilTest {

    @Test
    public void withoutTheBoxesEthernetServiceTheAdapterIsUnknownAndIntentsGoToAllUsers() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("unknow", EthernetAdapterUtil.getCurrentAdapterName(app));
        assertEquals("", EthernetAdapterUtil.getCurrentAdapterName(null));

        EthernetAdapterUtil.sendBroadcastCompat(app, new Intent("android.net.ethernet.ETHERNET_STATE_CHANGED"));
        assertEquals("android.net.ethernet.ETHERNET_STATE_CHANGED", shadowOf(app).getBroadcastIntents().get(0).getAction());
        EthernetAdapterUtil.startActivityCompat(app, new Intent("android.settings.SETTINGS").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        assertEquals("android.settings.SETTINGS", shadowOf(app).getNextStartedActivity().getAction());
    }
}
