// Stand-in for JPushInterface of the JPush Android SDK: no push channel here; it keeps, in memory,
// whether push is stopped and the tags set for this device.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {
    private static boolean debug;
    private static boolean initialized;
    private static boolean stopped;
    private static final Set<String> tags = new LinkedHashSet<>();

    public static void setDebugMode(boolean debugMode) {
        debug = debugMode;
    }

    public static void init(Context context) {
        initialized = true;
        log("init");
    }

    public static void stopPush(Context context) {
        stopped = true;
        log("stopPush");
    }

    public static void resumePush(Context context) {
        stopped = false;
        log("resumePush");
    }

    public static boolean isPushStopped(Context context) {
        return stopped;
    }

    /**
     * Replaces the tags at once and gives no result callback, unlike the JPush SDK, where setting
     * tags is asynchronous and reports its outcome through a message receiver.
     */
    public static synchronized void setTags(Context context, int sequence, Set<String> newTags) {
        tags.clear();
        tags.addAll(newTags);
        log("setTags " + sequence + " " + tags);
    }

    public static synchronized void cleanTags(Context context, int sequence) {
        tags.clear();
        log("cleanTags " + sequence);
    }

    private static void log(String message) {
        if (debug) {
            Log.d("JPush", message + (initialized ? "" : " (before init)"));
        }
    }
}
