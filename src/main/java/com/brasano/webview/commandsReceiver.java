/*
 * Receives broadcasts from a messaging hub and from a launcher. Hub messages become commands that
 * run as script in a web view, and each is answered with a response broadcast; app lists from the
 * launcher are passed on to the page. onReceive sends hub intents through
 * MessagingCommand.parseIntent into handleCommand, which drops empty, repeated, ping and pong
 * messages and splits "name:parameter". It then either brings the app forward and queues the
 * command, or hands it to executeCommand. Queued commands stay in the static pendingCommands list
 * until flushPending returns the open-/play- ones or replays the rest after a delay. The activity,
 * context, bridge, last id and pong time are static, so every instance sees what the two-argument
 * constructor stored.
 */
package com.brasano.webview;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.webkit.ValueCallback;

import com.brasano.webview.api.WebBridge;
import com.brasano.webview.device.DeviceInfo;
import com.brasano.webview.device.SettingsStore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class commandsReceiver extends BroadcastReceiver {
    private final String logTag = getClass().getSimpleName();

    /**
     * Static, so values stored by the two-argument constructor stay visible to every receiver
     * instance; onReceive also overwrites appContext on each broadcast.
     */
    private static Activity activity;
    private static Context appContext;
    /**
     * Stays zero until a pong arrives; scheduleWebConnect treats zero as not yet connected to the
     * hub.
     */
    private static long lastPongTime = 0;
    private static WebBridge webBridge;

    /**
     * Commands held back while another app is in front. queueCommand appends to the end and
     * flushPending walks from the end, so the replay order is newest first.
     */
    public static ArrayList<MessagingCommand> pendingCommands = new ArrayList<MessagingCommand>();

    /**
     * One hub message, holding the sender, text, id and reply package read from the intent; it
     * also builds the reply broadcast.
     */
    public class MessagingCommand {
        String sender, message;
        long messageId;
        String callerData;
        String targetPackage;

        /**
         * targetPackage is passed on exactly as parsed, including null when the request had no
         * packageName extra.
         */
        public void respond(String text) {
            Intent intent = createResponseIntent();
            intent.putExtra("response", text);
            DeviceInfo.sendBroadcastSafely(appContext.getApplicationContext(), intent, targetPackage);
        }


        /**
         * The reply repeats sender, message and messageID so the hub can match it to its request.
         */
        public android.content.Intent createResponseIntent() {
            android.content.Intent intent = new android.content.Intent();
            intent.setAction("bg.brasano.MessagingHubCmdResponse");
            fillIntentExtras(intent);
            return intent;
        }

        /**
         * handleCommand also uses this to stamp the launch intent, so the activity started for a
         * queued command carries the same extras; returns the intent it was given.
         */
        public android.content.Intent fillIntentExtras(android.content.Intent intent) {
            intent.putExtra("packageName", appContext.getPackageName());
            intent.putExtra("sender", sender);
            intent.putExtra("message", message);
            intent.putExtra("messageID", messageId);
            return intent;
        }

        /**
         * Clears the fields first, so a reused object never keeps values from an earlier intent.
         * Returns null when the intent is null, lacks message or sender, or throws while being
         * read. Otherwise returns this, with a null message turned into "" and messageId left at 0
         * when absent.
         */
        MessagingCommand parseIntent(android.content.Intent intent) {
            sender = null;
            message = null;
            targetPackage=null;
            messageId = 0;

            if (intent == null) return null;

            if (
                    !intent.hasExtra("message") ||
                            !intent.hasExtra("sender")) {
                return null;

            } else try {

                this.sender = intent.getStringExtra("sender");
                this.message = intent.getStringExtra("message");
                // rnd is read only so it can be logged.
                String rnd = null;
                if (intent.hasExtra("rnd")) {
                    rnd = intent.getStringExtra("rnd");
                }
                if (intent.hasExtra("messageID")) {
                    this.messageId = intent.getLongExtra("messageID", 0);
                }

                if (intent.hasExtra("packageName")) {
                    this.targetPackage = intent.getStringExtra("packageName");
                }

                if (message == null) {
                    message = "";
                }
                Log.d(logTag, "MessagingHub Command got from intent: " + message + ", messageID=" + messageId + ", rnd=" + rnd);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            return this;
        }
    }


    /**
     * Leaves the static fields untouched, so they keep whatever an earlier two-argument
     * construction stored.
     */
    public commandsReceiver() {
    }

    /**
     * Stores the activity, its application context and the bridge statically, then one second
     * later broadcasts "ping" with this app's package name to the launcher package. new Handler()
     * binds to the calling thread's looper, so this must run on a thread that has one.
     */
    public commandsReceiver(Activity activity, WebBridge webBridge) {
        this.activity = activity;
        this.appContext = activity.getApplicationContext();
        this.webBridge = webBridge;

        new Handler().postDelayed(new Runnable() {
            public void run() {
                android.content.Intent intent = new android.content.Intent();
                intent.putExtra("packageName", appContext.getPackageName());
                intent.putExtra("message", "ping");
                intent.setAction("bg.brasano.MessagingHubCmd");
                DeviceInfo.sendBroadcastSafely(appContext.getApplicationContext(), intent, "bg.brasano.launcher");
            }
        }, 1000);
    }

    /**
     * Filters one command, then routes it. Null or empty messages, a nonzero id equal to the last
     * handled id, and ping are ignored; pong only records the time.
     */
    public void handleCommand(MessagingCommand command) {
        if (command == null) return;
        if (command.message == null) return;
        if (command.message.equals("")) return;

        Log.d(logTag, "MessagingHubCall: " + command.sender + ", message: " + command.message + ", messageID: " + command.messageId);

        // Only the single last handled id is compared; id 0 means no id and is never treated as a
        // repeat.
        if (lastMessageId == command.messageId && command.messageId != 0) {
            Log.e(logTag, "MessagingHubCall: skipped duplicate messageID: " + command.messageId);
            return;
        }

        if (command.message.equals("ping")) {
            return;
        }

        if (command.message.equals("pong")) {
            lastPongTime = System.currentTimeMillis();
            // Clearing the last id after a pong means the next command is never treated as a
            // repeat.
            lastMessageId = 0;
            return;
        }

        String cmd = "";
        String parm = "";
        // Only the first colon splits: "a:b:c" gives cmd "a" and parm "b:c", and "a" alone gives
        // an empty parm.
        int colon = command.message.indexOf(':');

        if (colon != -1)
            cmd = command.message.substring(0, colon);
        else
            cmd = command.message;

        if (colon != -1)
            parm = command.message.substring(colon + 1, command.message.length());
        else
            parm = "";

        // command format: name:parameter
        cmd = cmd.replaceAll("\"", "'");
        // After this swap no double quote from either part reaches escapeForScript; backslashes
        // and line breaks are still escaped there.
        parm = parm.replaceAll("\"", "'");

        boolean foregrounded = true;

        // When the foreground process is not this app, or no match was found (null), and the name
        // is not built in: the app's launch activity starts with the command's extras, the hub is
        // told "app activating", and the command is queued instead of run now.
        if (!appContext.getPackageName().equals(getForegroundProcessName()) && !isBuiltinCommand(cmd)) {
            android.content.Intent mLaunchIntent = appContext.getPackageManager().getLaunchIntentForPackage(appContext.getPackageName());
            command.fillIntentExtras(mLaunchIntent);
            appContext.getApplicationContext().startActivity(mLaunchIntent);
            command.respond("app activating");
            command.callerData = null;
            queueCommand(command);
            foregrounded = false;
        }

        // reloadHome is answered and refreshed here without the web view script, even when the
        // branch above has just queued it.
        if (cmd.equals("reloadHome")) {
            foregrounded = true;
            command.respond("ok");
            DeviceInfo.refreshView();
            lastMessageId = command.messageId;
            return;
        }

        if (foregrounded == false) {
            return;
        }

        // The id is recorded only after a command has run; commands that were only queued leave
        // lastMessageId unchanged.
        executeCommand(cmd, parm, command);
        lastMessageId = command.messageId;
    }

    /**
     * Id of the last handled command; handleCommand uses it to drop an immediate repeat.
     */
    private static long lastMessageId = 0;


    /**
     * Fetched from appContext on first use, then reused by both process lookups.
     */
    private android.app.ActivityManager activityManager;

    /**
     * Returns null when findForegroundProcess finds no match.
     */
    private String getForegroundProcessName() {
        String processName = null;
        ActivityManager.RunningAppProcessInfo runningAppProcessInfo = findForegroundProcess();
        if (runningAppProcessInfo != null) {
            processName = runningAppProcessInfo.processName;
        }
        return processName;
    }

    /**
     * Returns the first process with foreground importance that either hosts no running service
     * (per isProcessRunning) or has one fixed launcher process name. Returns null if none
     * qualifies.
     */
    private ActivityManager.RunningAppProcessInfo findForegroundProcess() {
        if (activityManager == null) {
            activityManager = (android.app.ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        }
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                if (!isProcessRunning(appProcess.processName) || appProcess.processName.equals("bg.brasano.rc.launcher")) {
                    return appProcess;
                }
            }
        }
        return null;
    }

    /**
     * Checks whether any running service reports this process name, scanning at most 9999
     * services; null or empty names give false.
     */
    private boolean isProcessRunning(String processName) {
        if (processName == null || processName.isEmpty()) {
            return false;
        }

        if (activityManager == null) {
            activityManager = (android.app.ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        }

        List<ActivityManager.RunningServiceInfo> procList = activityManager.getRunningServices(9999);
        for (ActivityManager.RunningServiceInfo proc : procList) {
            if (proc.process.equals(processName)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Names listed here skip the bring-to-front-and-queue step in handleCommand, so they go
     * straight to the web view even while another app is in front.
     */
    private boolean isBuiltinCommand(String cmd) {

        if (cmd == null) return false;
        return
                cmd.equals("getDate") ||
                        cmd.equals("getPlatformInfo") ||
                        cmd.equals("describeActivity") ||
                        cmd.equals("describeActivity2") ||
                        cmd.equals("reloadApp") ||
                        cmd.equals("rebootDevice") ||
                        cmd.equals("reboot") ||
                        cmd.equals("disable-messaging-hub") ||
                        cmd.equals("clear-preferences") ||
                        cmd.equals("do-factory-reset") ||
                        cmd.equals("reset-channels-order") ||
                        cmd.equals("reset-pin") ;
    }


    /**
     * Five seconds later, if no pong has been recorded yet, asks the page to connect to the hub
     * through rcmw.connectToMessagingHub, when the page defines it. The first check only avoids
     * scheduling; the second covers a pong that arrives during the wait.
     */
    public void scheduleWebConnect(String reason) {
        if (webBridge == null) return;

        if (lastPongTime == 0)
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (lastPongTime == 0) {
                        Log.e(logTag, "connectingToMessagingHub via WEB!: " + lastPongTime);
                        webBridge.evaluateScript("if(typeof(rcmw.connectToMessagingHub) == 'function') rcmw.connectToMessagingHub()", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                                Log.e(logTag, "connectedToMessagingHub via WEB!: " + lastPongTime);
                            }
                        });

                    }
                }
            }, 5000);
    }

    /**
     * Rejects null commands, null or empty messages, and commands whose nonzero id is already
     * queued; the scan stops at the first match.
     */
    public void queueCommand(MessagingCommand command) {
        if (command == null) {
            return;
        }

        String msg = command.message;
        boolean valid = true;

        if (msg == null) valid = false;

        if (valid) {
            if (msg.equals("")) {
                valid = false;
            }
        }

        for (int i = commandsReceiver.pendingCommands.size() - 1; i >= 0; i--) {
            if (!valid) break;
            MessagingCommand pending = commandsReceiver.pendingCommands.get(i);
            if (pending.messageId == command.messageId && command.messageId != 0) {
                valid = false;
                break;
            }
        }

        if (valid) {
            commandsReceiver.pendingCommands.add(command);
        }
    }


    // escapes a value for use inside a double-quoted script string
    private static String escapeForScript(String value) {
        // Backslashes are doubled first so the backslashes added before quotes are not doubled
        // again: C:\x" becomes C:\\x\". A null input returns null, which concatenation in
        // executeCommand turns into the text null.
        if (value == null) return null;
        return value.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * Calls the page's rcmw.executeMessagingHubCmd, if defined, with the name and parameter as
     * escaped string literals. The value handed to the callback is sent back as the hub response.
     * Without a bridge the hub receives "Invalid state!".
     */
    void executeCommand(String command, String data, MessagingCommand commandObj) {
        try {
            if (webBridge != null) {
                webBridge.evaluateScript("if(typeof(rcmw.executeMessagingHubCmd) == 'function') rcmw.executeMessagingHubCmd(\"" + escapeForScript(command) + "\", \"" + escapeForScript(data) + "\")", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        Log.d(logTag, "MessagingHubCall: " + commandObj.sender + ", got: " + value + ", message: " + commandObj.message + ", messageID: " + commandObj.messageId);
                        commandObj.respond(value);
                    }
                });
            } else {
                commandObj.respond("Invalid state!");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Returns null when the intent lacks the required extras or cannot be read.
     */
    public MessagingCommand parseCommand(android.content.Intent intent) {
        return new MessagingCommand().parseIntent(intent);
    }

    /**
     * First removes every queued command whose message starts with open- or play- and returns
     * their texts, newest first, each followed by a comma. Then, if others remain, it schedules
     * them to be run through handleCommand after delay milliseconds. Example: queue [open-a, x,
     * play-b] returns "play-b,open-a," and replays x.
     */
    public String flushPending(long delay, final String reason) {
        String res = "";
        if (pendingCommands.size() > 0) {
            for (int i = pendingCommands.size() - 1; i >= 0; i--) {
                MessagingCommand command = pendingCommands.get(i);
                // message cannot be null here, because queueCommand rejects null messages.
                if (command.message.startsWith("open-") || command.message.startsWith("play-")) {
                    res += command.message + ",";
                    Log.e(logTag, "MessagingHub Post returning message:" + command.message);
                    pendingCommands.remove(i);
                }
            }
        }

        if (pendingCommands.size() > 0) {
            if (handler == null) {
                handler = new Handler();
            }

            // Cancels any replay scheduled earlier on this handler, so repeated flushes leave only
            // one pending replay.
            handler.removeCallbacksAndMessages(null);

            handler.postDelayed(new Runnable() {
                public void run() {
                    Log.e(logTag, "MessagingHub Post processing size:" + pendingCommands.size() + ", reason=" + reason + ":" + delay);

                    // Walking from the end means removing index i does not shift the entries still
                    // to be visited.
                    for (int i = pendingCommands.size() - 1; i >= 0; i--) {
                        MessagingCommand command = pendingCommands.get(i);
                        Log.e(logTag, "MessagingHub Post processing message:" + command.message);
                        handleCommand(command);
                        pendingCommands.remove(i);
                    }
                }
            }, delay);
        }


        return res;
    }

    /**
     * Created by the first flush that has commands left over, on the thread calling flushPending,
     * which must have a looper.
     */
    Handler handler;
    /**
     * Collects a chunked app list as text when chunkMode is false.
     */
    private static String appsListBuffer = "";
    /**
     * Selects how onReceive assembles chunked lists: string joining when false, a JSONArray when
     * true.
     */
    private static boolean chunkMode = false;
    /**
     * Collects chunk entries when chunkMode is true; it is created at each chunk start and again
     * after each end.
     */
    private static org.json.JSONArray appsArray;

    /**
     * Hub commands need a nonempty packageName extra. The launcher actions either pass a whole
     * list straight to the page or build one from start, chunk and end broadcasts, which must
     * arrive in that order.
     */
    @Override
    public void onReceive(Context context, android.content.Intent intent) {
        // Get extra data included in the Intent
        String action = intent.getAction();
        appContext = context;

        String sender = (intent.hasExtra("packageName") ? intent.getStringExtra("packageName") : "");
        String data = (intent.hasExtra("data") ? intent.getStringExtra("data") : "");

        if (action == null) {
            return;
        }

        // SettingsStore.enabled is set to false for every hub command, before the intent is
        // parsed.
        if (action.equals("bg.brasano.MessagingHubCmd") && sender.equals("") == false) {
            // Message Hub connecting block
            SettingsStore.enabled = false;
            MessagingCommand command = new MessagingCommand();
            command.parseIntent(intent);

            handleCommand(command);

            return;
        } else if (action.equals("bg.brasano.launcher.RETURN_APPS_LIST")) {
            // apps list returning block
            if (webBridge == null) return;
            // A single-broadcast list goes to the page exactly as received.
            webBridge.sendMessage("refreshAppList", data);
            Log.d("commandsReceiver", "commandsReceiver.onReceive: getAppsList:got RETURN call to " + sender);
            Log.d("commandsReceiver", "commandsReceiver.onReceive: getAppsList:data:" + data);
        } else if (chunkMode == false && action.equals("bg.brasano.launcher.RETURN_APPS_LIST_CHUNK_START")) {
            // apps list returning chunks mode start
            appsListBuffer = " [";
            Log.d("commandsReceiver", "commandsReceiver.onReceive: getAppsList:got RETURN_APPS_LIST_CHUNK_START call to " + sender);
        } else if (chunkMode == false && action.equals("bg.brasano.launcher.RETURN_APPS_LIST_CHUNK")) {
            // apps list returning chunks mode data
            if (appsListBuffer.length() > 2) appsListBuffer += ",";
            // Each chunk is a bracketed array whose outer brackets are stripped before its items
            // are appended. A comma goes before every chunk except the first, since the buffer
            // holds only " [" (length 2) until then. Chunks "[1,2]" and "[3]" build " [1,2,3".
            appsListBuffer += data.substring(1, data.length() - 1);
            Log.d("commandsReceiver", "commandsReceiver.onReceive: getAppsList:got RETURN_APPS_LIST_CHUNK: " + appsListBuffer.length());
        } else if (chunkMode == false && action.equals("bg.brasano.launcher.RETURN_APPS_LIST_CHUNK_END")) {
            // apps list returning chunks mode end
            Log.d("commandsReceiver", "commandsReceiver.onReceive: getAppsList:got RETURN_APPS_LIST_CHUNK_END: " + appsListBuffer.length());
            // The end broadcast may carry one last chunk, but "[]" (length 2) adds nothing. With
            // buffer " [1,2" and end data "[3]", the page receives " [1,2,3] ".
            if (data.length() > 2) appsListBuffer += "," + data.substring(1, data.length() - 1);
            appsListBuffer += "] ";
            if (webBridge == null) return;
            webBridge.sendMessage("refreshAppList", appsListBuffer);
            Log.d("commandsReceiver", "commandsReceiver.onReceive_END: getAppsList: stringSize:" + appsListBuffer.length());
            // Emptied after sending; the next start sets it to " [" again anyway.
            appsListBuffer = "";
        } else if (chunkMode == true && action.equals("bg.brasano.launcher.RETURN_APPS_LIST_CHUNK_START")) {
            // apps list returning chunks mode start
            appsArray = new org.json.JSONArray();
            Log.d("commandsReceiver", "commandsReceiver.onReceive: getAppsList:got RETURN_APPS_LIST_CHUNK_START call to " + sender);
        } else if (chunkMode == true && action.equals("bg.brasano.launcher.RETURN_APPS_LIST_CHUNK")) {
            // apps list returning chunks mode data

            if (data.length() > 2) {

                try {
                    // A chunk that fails to parse is logged and skipped, leaving appsArray as it
                    // was.
                    final JSONArray appsList = new JSONArray(data);
                    for (int i = 0; i < appsList.length() - 1; i++) {
                        appsArray.put(appsList.get(i));
                    }

                } catch (org.json.JSONException e) {
                    e.printStackTrace();
                }
            }

            Log.d("commandsReceiver", "commandsReceiver.onReceive: getAppsList:got RETURN_APPS_LIST_CHUNK: " + data.length());
        } else if (chunkMode == true && action.equals("bg.brasano.launcher.RETURN_APPS_LIST_CHUNK_END")) {
            // apps list returning chunks mode end
            Log.d("commandsReceiver", "commandsReceiver.onReceive: getAppsList:got RETURN_APPS_LIST_CHUNK_END: " + data.length());

            if (data.length() > 2) {

                try {
                    final JSONArray appsList = new JSONArray(data);
                    for (int i = 0; i < appsList.length() - 1; i++) {
                        appsArray.put(appsList.get(i));
                    }

                } catch (org.json.JSONException e) {
                    e.printStackTrace();
                }
            }


            if (webBridge == null) return;
            // The page receives JSONArray's text form; appsArray is then replaced so the next list
            // starts empty.
            String dataString = appsArray.toString();
            webBridge.sendMessage("refreshAppList", dataString);
            Log.d("commandsReceiver", "commandsReceiver.onReceive_END: getAppsList:dataSize:" + dataString.length() + ", arraySize:" + appsArray.length());
            appsArray = new org.json.JSONArray();
        }
    }
}
