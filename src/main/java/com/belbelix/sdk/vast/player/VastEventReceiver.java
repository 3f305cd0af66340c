/*
 * Static relay between the ad screen and its owner: whoever subscribed last gets every event, and
 * sends made with no subscriber do nothing.
 */
package com.belbelix.sdk.vast.player;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Carries the events of the ad screen to the one subscribed {@link Callback}
 */
public final class VastEventReceiver {

    public interface Callback {
        void clicked();

        void completed();

        void started();

        void closed();

        void error();
    }

    /**
     * Only one callback is held at a time. subscribe replaces the previous one without telling it,
     * and the static field keeps it until unsubscribe, so a subscriber that outlives its screen
     * has to unsubscribe.
     */
    @Nullable
    private static Callback callback;

    private VastEventReceiver() {
    }

    public static void subscribe(@NonNull Callback newCallback) {
        callback = newCallback;
    }

    public static void unsubscribe() {
        callback = null;
    }

    public static void sendStarted(@NonNull Context context) {
        // The null check makes events sent before subscribe or after unsubscribe drop silently.
        if (callback != null) {
            callback.started();
        }
    }

    public static void sendClicked(@NonNull Context context) {
        if (callback != null) {
            callback.clicked();
        }
    }

    public static void sendCompleted(@NonNull Context context) {
        if (callback != null) {
            callback.completed();
        }
    }

    public static void sendClosed(@NonNull Context context) {
        if (callback != null) {
            callback.closed();
        }
    }

    public static void sendError(@NonNull Context context) {
        if (callback != null) {
            callback.error();
        }
    }
}
