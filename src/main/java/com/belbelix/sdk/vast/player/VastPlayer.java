/*
 * Wraps one MediaPlayer and a SurfaceView it creates itself. The view's surface callbacks attach
 * and detach the player's display, the player's callbacks go to one Listener, and video size
 * changes resize the view. Callers place getView in a layout, call prepare with a URL, start after
 * onPrepared and release when done; after release the player must not be used again.
 */
package com.belbelix.sdk.vast.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.belbelix.sdk.vast.util.VASTLog;

import java.io.IOException;

/**
 * Plays a media file with {@link MediaPlayer} on the surface of its view
 */
public class VastPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback {

    public interface Listener {
        void onPrepared();

        void onCompleted();

        void onError();
    }

    @NonNull
    private final MediaPlayer mediaPlayer;

    @NonNull
    private final SurfaceView surfaceView;

    @Nullable
    private Listener listener;

    private int videoWidth;

    private int videoHeight;

    private VastPlayer(@NonNull Context context, @NonNull MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
        // The surface keeps the video's aspect ratio inside the space it is given
        surfaceView = new SurfaceView(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // getDefaultSize gives the offered size under AT_MOST or EXACTLY and the video
                // size when unspecified; the side that is too long for the ratio is then shrunk.
                // E.g. for a 1080x1920 space and a 1280x720 video, 2457600 > 777600, so height
                // becomes 1080*720/1280 = 607.
                int width = getDefaultSize(videoWidth, widthMeasureSpec);
                int height = getDefaultSize(videoHeight, heightMeasureSpec);
                // Before onVideoSizeChanged both video sizes are 0, and the view simply takes the
                // offered space.
                if (videoWidth > 0 && videoHeight > 0) {
                    if (videoWidth * height > width * videoHeight) {
                        height = width * videoHeight / videoWidth;
                    } else {
                        width = height * videoWidth / videoHeight;
                    }
                }
                setMeasuredDimension(width, height);
            }
        };
        // Registered before any surface exists, so surfaceCreated can hand the holder to the
        // player.
        surfaceView.getHolder().addCallback(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
    }

    @NonNull
    public static VastPlayer buildDefault(@NonNull Context context) {
        return new VastPlayer(context, new MediaPlayer());
    }

    /**
     * @return the view showing the video
     */
    @NonNull
    public View getView() {
        return surfaceView;
    }

    public void setListener(@Nullable Listener listener) {
        this.listener = listener;
    }

    /**
     * Prepares the media file; the listener hears onPrepared or onError
     */
    public void prepare(@NonNull String url) {
        try {
            mediaPlayer.setDataSource(url);
            // prepareAsync returns at once; success arrives through onPrepared and failure through
            // onError.
            mediaPlayer.prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            VASTLog.e("Failed to prepare " + url + ": " + e);
            if (listener != null) {
                listener.onError();
            }
        }
    }

    public void start() {
        mediaPlayer.start();
    }

    public void pause() {
        mediaPlayer.pause();
    }

    /**
     * Plays again from the beginning
     */
    public void replay() {
        // Seeks first so playback restarts from 0 even when it was paused midway.
        mediaPlayer.seekTo(0);
        mediaPlayer.start();
    }

    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    public int getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    public int getDuration() {
        return mediaPlayer.getDuration();
    }

    public void release() {
        // The surface callback is removed first so a later surfaceDestroyed does not call
        // setDisplay on the released player. The listener is cleared so no event reaches the
        // caller afterwards.
        surfaceView.getHolder().removeCallback(this);
        listener = null;
        mediaPlayer.release();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (listener != null) {
            listener.onPrepared();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (listener != null) {
            listener.onCompleted();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        VASTLog.e("Playback error " + what + ", " + extra);
        if (listener != null) {
            listener.onError();
        }
        // Returning true marks the error handled, so MediaPlayer does not also call onCompletion.
        return true;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        videoWidth = width;
        videoHeight = height;
        // requestLayout makes onMeasure run again with the new video size.
        surfaceView.requestLayout();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The player has a display only while the surface exists, so video frames can show only
        // after this callback.
        mediaPlayer.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Detaches the surface being destroyed so the player stops rendering to it.
        mediaPlayer.setDisplay(null);
    }
}
