/*
 * Turns a tracking event name into HTTP GET requests. track looks up the event's URLs in the model
 * and gives each URL its own task on the executor, so the caller returns at once and the requests
 * run on background threads. The model and executor are fixed at construction, and buildDefault is
 * the only way to create one; it uses the shared AsyncTask thread pool. Each request is
 * fire-and-forget: only the response code is read, and a failure is logged but never reported to
 * the caller.
 */
package com.belbelix.sdk.vast.player.tracking;

import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.vast.domain.VastModel;
import com.belbelix.sdk.vast.util.VASTLog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Fires the model's tracking URLs (HTTP GET, off the main thread)
 */
public class EventTracker {

    /**
     * May be null; track then fires nothing for any event.
     */
    @Nullable
    private final VastModel model;

    @NonNull
    private final Executor executor;

    private EventTracker(@Nullable VastModel model, @NonNull Executor executor) {
        this.model = model;
        this.executor = executor;
    }

    @NonNull
    public static EventTracker buildDefault(@Nullable VastModel model) {
        return new EventTracker(model, AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Fires every URL the model holds for the event
     *
     * @param event a Linear tracking event name or one of the keys in {@link VastModel}
     */
    public void track(@NonNull String event) {
        // A null model gives an empty list, so the loop posts no task and no request is made.
        final List<String> urls = model == null ? Collections.<String>emptyList() : model.getTrackingUrls(event);
        for (final String url : urls) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    HttpURLConnection connection = null;
                    try {
                        // The cast fails for a URL whose connection is not an HttpURLConnection,
                        // such as a file: URL. The ClassCastException is caught and logged in the
                        // same way as a network failure.
                        connection = (HttpURLConnection) new URL(url).openConnection();
                        connection.setConnectTimeout(10000);
                        connection.setReadTimeout(10000);
                        // Reading the response code is what sends the request and waits for the
                        // status line; the body is never read. Connect and read are each limited
                        // to 10 s.
                        connection.getResponseCode();
                    } catch (IOException | ClassCastException e) {
                        VASTLog.e("Failed to track " + url + ": " + e);
                    } finally {
                        // Runs on success and on failure alike, so the connection is always
                        // released once it was opened.
                        if (connection != null) {
                            connection.disconnect();
                        }
                    }
                }
            });
        }
    }
}
