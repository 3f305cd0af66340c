// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), not served here: only what
// ui/ExoMediaPlayerHTTPActivity uses.
package com.google.android.exoplayer2;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Renders nothing. prepare() asks the source's URI on a background thread and reports
 * STATE_BUFFERING, then STATE_READY when it answers 200 (onPlayerError when it does not) to the
 * listeners on the main thread. After release() nothing more is reported.
 */
public class SimpleExoPlayer implements ExoPlayer {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean released;
    private boolean playWhenReady;
    private Uri mediaUri;

    SimpleExoPlayer() {
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    /** The URI of the source given to prepare (for tests). */
    public Uri getMediaUri() {
        return mediaUri;
    }

    public void prepare(MediaSource mediaSource) {
        // Only an HlsMediaSource gets past this cast; ExoPlayer prepares any MediaSource.
        mediaUri = ((HlsMediaSource) mediaSource).getUri();
        final String url = mediaUri.toString();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                reportState(STATE_BUFFERING);
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                Exception failure = null;
                try {
                    // One request for the playlist URL stands in for loading: a 200 counts as
                    // ready and any other answer as an error, and no media is fetched or decoded.
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    int code = connection.getResponseCode();
                    connection.disconnect();
                    if (code != HttpURLConnection.HTTP_OK) {
                        failure = new IOException("HTTP " + code + " for " + url);
                    }
                } catch (Exception e) {
                    failure = e;
                }
                final Exception error = failure;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (error == null) {
                            reportState(STATE_READY);
                        } else if (!released) {
                            for (EventListener listener : listeners) {
                                listener.onPlayerError(new ExoPlaybackException(error));
                            }
                        }
                    }
                });
            }
        }).start();
    }

    private void reportState(int state) {
        if (released) {
            return;
        }
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    public void release() {
        released = true;
        listeners.clear();
    }
}
