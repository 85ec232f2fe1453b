package usbdebug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import bg.brasano.rc.tv.VendorBox;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Job 20: the display facts CodecInfo gathers on the vendor's boxes, and the driver text they are read from. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VendorBox.Files.class, instrumentedPackages = "usbdebug")
public class CodecInfoTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final Map<String, String> display = new HashMap<>();

    @Before
    public void hdmiPluggedIntoTv() {
        VendorBox.Files.text.clear();
        VendorBox.Files.text.put("/proc/hisi/msp/hdmi0", "HotPlug      :  YES\nRsen         :  YES\nCECNetwork   :  TV\n");
    }

    @Test
    public void displayInfoComesFromTheHiDisplayService() {
        VendorBox.start(VendorBox.sink());
        new CodecInfo(context).fillDisplayInfo(display);
        assertEquals("SNY", display.get("display-Name"));
        assertEquals("KD-55X", display.get("display-SinkName"));
        assertEquals("1234", display.get("display-ProductCode"));
        assertEquals("121/68", display.get("display-Size"));
        assertEquals("720P/60", display.get("display-resolution"));
        assertEquals("60", display.get("refreshRate"));
        assertEquals("TV:YES", display.get("display-HdmiState"));
        assertEquals("43", display.get("display-HDMISuspendEnable"));
        assertEquals("58", display.get("display-isHdmiHDCPEnable"));
    }

    @Test
    public void withoutTheServicesSinkTheSinksEdidTextIsRead() {
        VendorBox.Files.text.put("/proc/hisi/msp/hdmi0_sink",
                "ManufacturerName   :  SNY\nProductCode        :  1234\nSerialNumber       :  5678\nYearOfManufacture  :  2019\n");
        VendorBox.start(null);
        new CodecInfo(context).fillDisplayInfo(display);
        assertEquals("SNY", display.get("display-Name"));
        assertEquals("1234", display.get("display-ProductCode"));
        assertEquals("5678", display.get("display-SeriaNumber"));
        assertEquals("2019", display.get("display-Year"));
        assertEquals("720P/60", display.get("display-resolution"));
    }

    @Test
    public void hdmiStateIsTheCecNetworkAndRsenWhileHotPlugged() {
        CodecInfo info = new CodecInfo(context);
        assertEquals("TV:YES", info.getHdmiState());
        VendorBox.Files.text.put("/proc/hisi/msp/hdmi0", "HotPlug : NO\nRsen : NO\nCECNetwork : TV\n");
        assertEquals("TV:UNKNOWN", info.getHdmiState());
        VendorBox.Files.text.put("/proc/hisi/msp/hdmi0", "Rsen : NO\n");
        assertEquals("UNKNOWN", info.getHdmiState());
        VendorBox.Files.text.clear();
        assertNull(info.getHdmiState());
    }

    @Test
    public void findRegexGroupGivesTheGroupOfTheFirstMatch() {
        String text = "DispMode  :1080P60\nDispMode  :720P50\n";
        assertEquals("1080P60", UsbModeSwitcher.findRegexGroup(text, "DispMode\\s+:(\\w+)", 1, false));
        assertNull(UsbModeSwitcher.findRegexGroup(text, "dispmode\\s+:(\\w+)", 1, false));
        assertEquals("1080P60", UsbModeSwitcher.findRegexGroup(text, "dispmode\\s+:(\\w+)", 1, true));
    }
}
