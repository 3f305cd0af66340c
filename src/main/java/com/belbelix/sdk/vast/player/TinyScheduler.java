/*
 * Debounces a callback on the given Handler. Each start cancels any pending run and posts a new
 * one delayMs later, so the listener fires once, only after calls to start stop arriving. stop
 * cancels the run, and destroy also drops the listener.
 */
package com.belbelix.sdk.vast.player;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Runs its listener once, a fixed delay after the last {@link #start()}
 */
public class TinyScheduler {

    public interface Listener {
        void doStuff();
    }

    @NonNull
    private final Handler handler;

    private final long delayMs;

    @Nullable
    private Listener listener;

    @NonNull
    private final Runnable task = new Runnable() {
        @Override
        public void run() {
            // The listener is read when the task runs, so one set or cleared after start still
            // decides what happens.
            if (listener != null) {
                listener.doStuff();
            }
        }
    };

    public TinyScheduler(@NonNull Handler handler, long delayMs) {
        this.handler = handler;
        this.delayMs = delayMs;
    }

    public void setListener(@Nullable Listener listener) {
        this.listener = listener;
    }

    /**
     * Starts the countdown, or restarts it when it is running
     */
    public void start() {
        handler.removeCallbacks(task);
        handler.postDelayed(task, delayMs);
    }

    public void stop() {
        handler.removeCallbacks(task);
    }

    public void destroy() {
        stop();
        listener = null;
    }
}
