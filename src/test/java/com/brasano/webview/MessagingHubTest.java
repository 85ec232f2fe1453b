package com.brasano.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import bg.brasano.rc.tv.MainActivity;
import bg.brasano.rc.tv.TestApp;
import bg.brasano.rc.tv.TvActivity;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 8 and 9: the messaging hub and the apps list, through commandsReceiver as each activity registers it. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class MessagingHubTest {
    private static final String RUN = "if(typeof(rcmw.executeMessagingHubCmd) == 'function') rcmw.executeMessagingHubCmd(";

    @Parameters(name = "{0}")
    public static Collection<Object[]> activities() {
        return Arrays.asList(new Object[][] {{TvActivity.class}, {MainActivity.class}});
    }

    private final Class<? extends Activity> type;
    private final Application app = RuntimeEnvironment.getApplication();
    private Activity activity;

    public MessagingHubTest(Class<? extends Activity> type) {
        this.type = type;
    }

    @Before
    public void reset() {
        commandsReceiver.pendingCommands.clear();
        ReflectionHelpers.setStaticField(commandsReceiver.class, "lastPongTime", 0L);
        ReflectionHelpers.setStaticField(commandsReceiver.class, "lastMessageId", 0L);
    }

    private void startLoaded() {
        activity = TestApp.start(type).get();
        TestApp.finishPageLoad(activity);
    }

    /** The hub's broadcast as the launcher sends it; answers the script it ran in the page (null if none). */
    private String hub(String message) {
        return send(hubIntent(message));
    }

    private Intent hubIntent(String message) {
        return new Intent("bg.brasano.MessagingHubCmd").putExtra("packageName", "bg.brasano.rc.launcher")
                .putExtra("sender", "hub").putExtra("message", message);
    }

    private String send(Intent intent) {
        TestApp.webView(activity).evaluateJavascript("none", null);
        app.sendBroadcast(intent);
        idle(0);
        String script = TestApp.web(activity).getLastEvaluatedJavascript();
        return script.equals("none") ? null : script;
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private Intent lastBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    private void setForeground(String process) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(process, 1, null);
        info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(info));
    }

    // Job 8
    @Test
    public void hubCommandRunsInPageAndPageAnswerGoesBack() {
        startLoaded();
        idle(1000);
        Intent ping = lastBroadcast();
        assertEquals("bg.brasano.MessagingHubCmd", ping.getAction());
        assertEquals("ping", ping.getStringExtra("message"));
        assertEquals(app.getPackageName(), ping.getStringExtra("packageName"));

        assertEquals(RUN + "\"open-channel\", \"5\")", hub("open-channel:5"));
        TestApp.web(activity).getLastEvaluatedJavascriptCallback().onReceiveValue("\"done\"");
        Intent response = lastBroadcast();
        assertEquals("bg.brasano.MessagingHubCmdResponse", response.getAction());
        assertEquals("\"done\"", response.getStringExtra("response"));
        assertEquals("hub", response.getStringExtra("sender"));
        assertEquals("open-channel:5", response.getStringExtra("message"));
        assertEquals(app.getPackageName(), response.getStringExtra("packageName"));
    }

    @Test
    public void pingIsIgnoredPongStopsWebConnectAndReloadHomeReloadsPortal() {
        startLoaded();
        assertNull(hub("ping"));
        assertNull(hub("pong"));
        idle(5000);
        assertEquals("none", TestApp.web(activity).getLastEvaluatedJavascript());
        TestApp.webView(activity).loadUrl("about:blank");
        assertNull(hub("reloadHome"));
        assertEquals("ok", lastBroadcast().getStringExtra("response"));
        assertEquals(ReflectionHelpers.getStaticField(type, "portalUrl"), TestApp.web(activity).getLastLoadedUrl());
    }

    @Test
    public void backgroundCommandStartsAppWaitsAndRunsFromLaunchIntent() {
        startLoaded();
        setForeground("bg.brasano.rc.launcher");
        assertNull(hub("open-channel:5"));
        assertEquals("app activating", lastBroadcast().getStringExtra("response"));
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(TvActivity.class.getName(), launch.getComponent().getClassName());
        assertEquals("open-channel:5", launch.getStringExtra("message"));
        assertEquals("open-channel:5,", TestApp.rcPlayer(activity).processMessagingHubPendingMessages());
        assertEquals("", TestApp.rcPlayer(activity).processMessagingHubPendingMessages());

        setForeground(app.getPackageName());
        Activity started = TestApp.start(type, new Intent(app, type).putExtras(launch)).get();
        idle(0);
        assertEquals(RUN + "\"open-channel\", \"5\")", TestApp.web(started).getLastEvaluatedJavascript());
        assertFalse(started.getIntent().hasExtra("message"));
    }

    // Job 9
    @Test
    public void appsListRequestAndAnswersReachPageAsRefreshAppList() {
        startLoaded();
        TestApp.rcPlayer(activity).getAppsList("name");
        Intent request = lastBroadcast();
        assertEquals("bg.brasano.launcher.GET_APPS_LIST", request.getAction());
        assertEquals("name", request.getStringExtra("sortOrder"));
        assertEquals(app.getPackageName(), request.getStringExtra("packageName"));

        appsList("RETURN_APPS_LIST", "[{\"id\":\"a\"}]");
        assertTrue(TestApp.web(activity).getLastLoadedUrl()
                .contains("eventType = 'refreshAppList', eventData = '[{\"id\":\"a\"}]'"));
        appsList("RETURN_APPS_LIST_CHUNK_START", "");
        appsList("RETURN_APPS_LIST_CHUNK", "[{\"id\":\"a\"}]");
        appsList("RETURN_APPS_LIST_CHUNK", "[{\"id\":\"b\"}]");
        appsList("RETURN_APPS_LIST_CHUNK_END", "[{\"id\":\"c\"}]");
        assertTrue(TestApp.web(activity).getLastLoadedUrl()
                .contains("eventData = ' [{\"id\":\"a\"},{\"id\":\"b\"},{\"id\":\"c\"}] '"));
    }

    private void appsList(String action, String data) {
        app.sendBroadcast(new Intent("bg.brasano.launcher." + action).putExtra("packageName", "bg.brasano.rc.launcher")
                .putExtra("data", data));
        idle(0);
    }

    // Rules: name:parameter, quotes, empty or missing message, duplicate and other pending commands
    @Test
    public void commandSplitsAtFirstColonAndEscapesQuotes() {
        startLoaded();
        assertEquals(RUN + "\"getVolume\", \"\")", hub("getVolume"));
        assertEquals(RUN + "\"show\", \"a'b\\\\c:d\")", hub("show:a\"b\\c:d"));
    }

    @Test
    public void emptyOrMissingMessageOrSenderRunsNothing() {
        startLoaded();
        assertNull(hub(""));
        Intent cmd = new Intent("bg.brasano.MessagingHubCmd");
        assertNull(send(new Intent(cmd).putExtra("packageName", "x").putExtra("sender", "hub")));
        assertNull(send(new Intent(cmd).putExtra("packageName", "x").putExtra("message", "a:b")));
        assertNull(send(new Intent(cmd).putExtra("sender", "hub").putExtra("message", "a:b")));
    }

    @Test
    public void waitingCommandsAreKeptOnceAndOthersRunAfterHandOver() {
        startLoaded();
        setForeground("bg.brasano.rc.launcher");
        assertNull(send(hubIntent("play-vod:7").putExtra("messageID", 7L)));
        assertNull(send(hubIntent("play-vod:7").putExtra("messageID", 7L)));
        assertNull(hub("open-channel:5"));   // a command without an id is no duplicate of another
        assertEquals(RUN + "\"getDate\", \"\")", hub("getDate"));
        assertEquals("open-channel:5,play-vod:7,", TestApp.rcPlayer(activity).processMessagingHubPendingMessages());
        assertNull(hub("setVolume:3"));
        setForeground(app.getPackageName());
        assertEquals("", TestApp.rcPlayer(activity).processMessagingHubPendingMessages());
        idle(0);
        assertEquals(RUN + "\"setVolume\", \"3\")", TestApp.web(activity).getLastEvaluatedJavascript());
    }
}
