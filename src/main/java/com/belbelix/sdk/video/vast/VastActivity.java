package com.belbelix.sdk.video.vast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.vast.domain.VastModel;
import com.belbelix.sdk.vast.player.VastEventReceiver;
import com.belbelix.sdk.vast.player.VastPlayer;
import com.belbelix.sdk.vast.player.tracking.EventTracker;
import com.belbelix.sdk.vast.util.VASTLog;

/**
 * Implementation of {@link android.app.Activity}
 * used for showing VAST ads
 */
public class VastActivity extends Activity {

    /**
     * Object to be notified about event happening in {@link VastActivity}
     */
    public static interface VastEventListener {

        void onClicked();

        void onError();

        void onCompleted();

        void onClosed();

        void onStarted();
    }

    /**
     * The {@link VastView} wrapper
     */
    @Nullable
    private VastView videoView;

    /**
     * The callback to be notified about
     * events happening in the {@link VastView}
     */
    @NonNull
    private final VastView.PlayerListener playerListener = new VastView.PlayerListener() {
        @Override
        public void onClicked() {
            // Click, start and completion leave the activity open. Only error and close finish it
            // after reporting.
            VastEventReceiver.sendClicked(VastActivity.this);
        }

        @Override
        public void onError() {
            VastEventReceiver.sendError(VastActivity.this);
            finish();
        }

        @Override
        public void onCompleted() {
            VastEventReceiver.sendCompleted(VastActivity.this);
        }

        @Override
        public void onClosed() {
            VastEventReceiver.sendClosed(VastActivity.this);
            finish();
        }

        @Override
        public void onStarted() {
            VastEventReceiver.sendStarted(VastActivity.this);
        }
    };

    /**
     * Starts new {@link VastActivity}
     *
     * @param context  the {@link Context}
     * @param model    the VAST model
     * @param closable a {@code boolean} indicating whether the close button will be shown or not
     * @param listener the object to be notified about
     *                 events happening in this activity
     */
    public static void start(@NonNull Context context, @NonNull VastModel model,
                             boolean closable, @NonNull VastEventListener listener) {

        // Subscribing happens before the launch so events from the new activity reach the
        // listener. The subscription is dropped in onDestroy.
        VastEventReceiver.subscribe(new VastEventCallback(listener));

        // These extra keys must match the ones read in onCreate.
        final Intent intent = new Intent(context, VastActivity.class)
                .putExtra("vastModel", model)
                .putExtra("closable", closable);

        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        final VastModel model = intent.getParcelableExtra("vastModel");

        // A missing "closable" extra defaults to true, so the close button shows unless it was
        // explicitly disabled.
        videoView = new VastView.Builder()
                .setVastPlayer(VastPlayer.buildDefault(this))
                .setTracker(EventTracker.buildDefault(model))
                .setCloseEnabled(intent.getBooleanExtra("closable", true))
                .setVastModel(model)
                .build(this);
        // The builder may return null. The activity then finishes with no content, and onDestroy
        // still unsubscribes.
        if (videoView == null) {
            VASTLog.e("Failed to build a view to show vast. Finishing activity");
            finish();
        } else {

            videoView.setPlayerListener(playerListener);

            setContentView(videoView);
        }
    }

    @Override
    public void onBackPressed() {
        // Closed is reported here because this path does not go through playerListener.onClosed.
        // It is sent before super finishes the activity.
        VastEventReceiver.sendClosed(this);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The view is cleared and its listener detached, so no player callback reaches a destroyed
        // activity.
        if (videoView != null) {
            videoView.clear();
            videoView.setPlayerListener(null);
        }

        // Pairs with the subscribe in start().
        VastEventReceiver.unsubscribe();
    }

    /**
     * Straightforward implementation of
     * {@link com.belbelix.sdk.vast.player.VastEventReceiver.Callback}
     * which forwards vast events to a {@link VastEventListener}
     */
    private static class VastEventCallback implements VastEventReceiver.Callback {

        @NonNull
        private final VastEventListener listener;

        /**
         * Constructor. Creates the callback to be notified for vast events
         *
         * @param listener the listener
         */
        private VastEventCallback(@NonNull VastEventListener listener) {
            this.listener = listener;
        }

        @Override
        public void clicked() {
            listener.onClicked();
        }

        @Override
        public void completed() {
            listener.onCompleted();
        }

        @Override
        public void started() {
            listener.onStarted();
        }

        @Override
        public void closed() {
            listener.onClosed();
        }

        @Override
        public void error() {
            listener.onError();
        }
    }
}
