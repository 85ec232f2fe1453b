/*
 * Keeps one process-wide player and the activity, view group and event dispatcher needed to build
 * it. setup must run first, and until then getPlayerOrCreate throws. createPlayerInternal posts
 * the release-and-create step to the UI thread and blocks the calling thread on a semaphore until
 * that step finishes. It then notifies the registered PlayerCreatedListener callbacks on the
 * calling thread. Background callers serialise on lock, while UI-thread callers skip it, and the
 * stored index picks the player type passed to PlayerFactory.
 */
package com.brasano.webview.exoplayer;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.brasano.webview.api.Player;
import com.brasano.webview.api.PlayerCreatedListener;
import com.brasano.webview.factory.PlayerFactory;
import com.brasano.webview.log.RemoteLogger;
import com.brasano.webview.wrapper.JsEventDispatcher;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Semaphore;

public final class PlayerHolder {

    private static final String TAG = "a0";
    /**
     * Weak references let the activity, view group and dispatcher be collected; clear drops them.
     */
    private static WeakReference<Activity> activityRef;

    private static WeakReference<ViewGroup> groupRef;
    private static WeakReference<JsEventDispatcher> listenerRef;
    /**
     * This is the player type passed to PlayerFactory; both -1 and the 0 set by reset fall to its
     * default branch.
     */
    private static int currentIndex = -1;
    private static Player player;
    private static boolean ready = false;
    private static final Object lock = new Object();
    private static Set<PlayerCreatedListener> callbacks = new HashSet<>();

    private static String drmLicenseUrl = "";
    private static String drmScheme = "";

    private PlayerHolder() {}
    static void setCurrentIndex(int index) {
        storeIndex(index);
    }
    /**
     * Null is ignored, and the set drops a callback that was already added.
     */
    public static void addCallback(PlayerCreatedListener callback) {
        if(callback == null) return;
        callbacks.add(callback);
    }

    /**
     * Unlike clear alone, this also marks the holder not ready, so getPlayerOrCreate throws until
     * setup runs again.
     */
    public static void reset() {
        clear();
        callbacks = new HashSet<>();
        ready = false;
        currentIndex = 0;
    }

    public synchronized static void createPlayer(int index) {
        synchronized (lock) {
            createPlayerInternal(index, false);
        }
    }
    private static void createPlayerInternal(final int index, boolean force) {
        // Without force, asking again for the type already built does nothing. With index 1 held
        // and a player present, createPlayer(1) returns at once, while createPlayer(2) releases
        // that player and builds type 2.
        if(!force && currentIndex == index && player != null) return;

        RemoteLogger.getInstance().debug(TAG, "createPlayerInstancePrivate: " + index);
        // The player is built on the UI thread; the caller waits until it is ready
        final Semaphore semaphore = new Semaphore(0);

        // On the UI thread, runOnUiThread runs the task immediately, so the semaphore is released
        // before acquire and the call does not block.
        activityRef.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    releasePlayer();
                    player = PlayerFactory.createWithOptions(
                            activityRef.get(), groupRef.get(), listenerRef.get(), index, drmScheme, drmLicenseUrl);
                    setCurrentIndex(index);
                } finally {
                    semaphore.release();
                }
            }
        });
        try {
            semaphore.acquire();
            notifyCallbacks();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
    }
    private static void releasePlayer() {
        if(player != null) {
            player.release();
            player = null;
        }
    }

    public static Player getPlayer() {
        return getPlayerOrCreate(true);
    }

    public static Player getPlayerOrCreate(boolean createIfNull) {
        if(player != null) return player;

        if(!ready) {
            throw new IllegalArgumentException("Player parameters are not set.");
        } else if(Looper.myLooper() == Looper.getMainLooper()) {
            // the UI thread, where the player is built, must not wait for a lock that a waiting builder holds
            if(createIfNull) createPlayerInternal(currentIndex, false);
        } else {
            synchronized (lock) {
                if(player != null || !createIfNull) return player;

                createPlayerInternal(currentIndex, false);
            }
        }
        return player;
    }

    private static void notifyCallbacks() {
        for(PlayerCreatedListener callback : callbacks) {
            callback.onPlayerCreated();
        }
    }

    public static void clear() {
        releasePlayer();

        if(callbacks != null) {
            callbacks.clear();
            callbacks = new HashSet<>();
        }
        if(activityRef != null) {
            activityRef.clear();
            activityRef = null;
        }

        if(groupRef != null) {
            groupRef.clear();
            groupRef = null;
        }

        if(listenerRef != null) {
            listenerRef.clear();
            listenerRef = null;
        }
    }

    private static void setActivity(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    /**
     * Returns true only when both arguments are non-null and either one differs from the stored
     * value. With empty strings stored, setParams("a", "b") gives true and repeating it gives
     * false. The new values are used only at the next build.
     */
    public static boolean setParams(String drmScheme, String drmLicenseUrl) {
        boolean changed = false;
        if(drmScheme != null && drmLicenseUrl != null) {
            changed = !drmScheme.equals(PlayerHolder.drmScheme) || !drmLicenseUrl.equals(PlayerHolder.drmLicenseUrl);
            PlayerHolder.drmLicenseUrl = drmLicenseUrl;
            PlayerHolder.drmScheme = drmScheme;
        }
        return changed;
    }

    private static void setListener(JsEventDispatcher listener) {
        listenerRef = new WeakReference<>(listener);
    }

    /**
     * Reads the field directly, so this method never builds a player.
     */
    public static void postToPlayer(Runnable run) {
        player.setReadyCallback(run);
    }

    private static void setGroup(ViewGroup group) {
        groupRef = new WeakReference<>(group);
    }

    public static void setup(Activity activity, ViewGroup group, JsEventDispatcher listener) {
        setActivity(activity);
        setGroup(group);
        setListener(listener);
        ready = true;
    }

    private static void storeIndex(int index) {
        currentIndex = index;
    }
}
