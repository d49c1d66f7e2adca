package cn.jpush.android.api;

import android.content.Context;

import java.util.Collections;

/**
 * Stand-in for the JPush push service (not served; a push service is not rebuilt). No push
 * arrives; an alias is accepted and answered at once with code 0, the SDK's success.
 */
public final class JPushInterface {

    private JPushInterface() {
    }

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
    }

    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
        // The callback runs at once on the caller's thread. The real SDK answers later, after
        // asking its server.
        callback.gotResult(0, alias, Collections.<String>emptySet());
    }
}
