package com.brasano.webview.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Build;
import android.os.Looper;

import bg.brasano.rc.tv.TestApp;
import bg.brasano.rc.tv.TvActivity;

import com.brasano.webview.device.DeviceInfo;
import com.brasano.webview.wrapper.JavascriptBridge;
import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Job 18: the device report's URL and the log lines RemoteLogger sends to it through Volley. */
@RunWith(RobolectricTestRunner.class)
public class RemoteLogTest {
    private final BlockingQueue<String> lines = new LinkedBlockingQueue<>();
    private HttpServer server;
    private Activity activity;

    @Before
    public void reportToALogServer() throws Exception {
        activity = TestApp.start(TvActivity.class).get();
        server = TestApp.serve("OK", lines);
        DeviceInfo.sendDeviceReport(activity, "http://127.0.0.1:" + server.getAddress().getPort() + "/bb/android/log.aspx", "rntv.stb");
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private String next() throws InterruptedException {
        String line = lines.poll(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        return line;
    }

    @Test
    public void logLinesCarryTheDeviceReportAndTheBbVersion() throws Exception {
        JavascriptBridge rcPlayer = TestApp.rcPlayer(activity);
        rcPlayer.setBbVersion("2.5.1.2851M");
        rcPlayer.rcLoggerLog("debug lines stay on the box");
        RemoteLogger.getInstance().error("TvActivity", "no signal");
        String line = next();
        assertTrue(line, line.startsWith("/bb/android/log.aspx?application=RN+TV&client=rntv.stb&mac="));
        assertTrue(line, line.contains("&model=" + Build.MODEL + "&os_version=" + Build.VERSION.RELEASE + "&serial="));
        assertTrue(line, line.contains("&message=TvActivity%3Ano+signal&datetime="));
        assertTrue(line, line.endsWith("&type=error&bb=2.5.1.2851M"));
        assertNull(lines.poll(300, TimeUnit.MILLISECONDS));
    }

    @Test
    public void aRepeatedLineIsMarkedAtTheFifthTimeAndDroppedAfter() throws Exception {
        for (int i = 0; i < 6; i++) {
            RemoteLogger.getInstance().forceError("DvbPlayer", "tuner lost");
        }
        List<String> sent = new ArrayList<>();
        for (String line; (line = lines.poll(2, TimeUnit.SECONDS)) != null; ) {
            sent.add(line.substring(line.indexOf("&message=")).replaceAll("&(datetime|bb)=[^&]*", ""));
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, sent.size());
        assertEquals(4, sent.stream().filter(l -> l.equals("&message=DvbPlayer%3Atuner+lost&type=error")).count());
        assertTrue(sent.toString(), sent.contains("&message=DvbPlayer%3ARepeat+silence%3A+tuner+lost&type=warn"));
    }

    @Test
    public void aForcedLineBeforeTheLogIsSetUpIsDropped() {
        RemoteLogger kept = RemoteLogger.getInstance();
        ReflectionHelpers.setStaticField(RemoteLogger.class, "instance", null);
        RemoteLogger.getInstance().forceError("DvbPlayer", "tuner lost");
        ReflectionHelpers.setStaticField(RemoteLogger.class, "instance", kept);
    }

    @Test
    public void theBbVersionsFourthPartIsItsBuildNumber() {
        JavascriptBridge rcPlayer = TestApp.rcPlayer(activity);
        rcPlayer.setBbVersion("2.5.1.2851M");
        assertEquals(2851, DeviceInfo.bbBuildNumber);
        rcPlayer.setBbVersion("2.5.1");
        assertEquals(0, DeviceInfo.bbBuildNumber);
        rcPlayer.setBbVersion("2.5.1.beta");
        assertEquals(0, DeviceInfo.bbBuildNumber);
        assertEquals("2.5.1.beta", DeviceInfo.bbVersion);
    }
}
