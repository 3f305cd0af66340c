/*
 * Composes a VAST video ad on a black frame. The player's surface fills the frame, the optional
 * companion and icon views sit on top of it, and the button panel sits at the bottom centre.
 * Playback begins on attach: onAttachedToWindow prepares the media URL, onPrepared starts the
 * player, and a task reposted every 500 ms feeds the icon its position and fires the quartile
 * events. Impression, creativeView and start fire once, guarded by started, while pause, resume,
 * replay, info and close come from the panel's listeners. Completion and error stop the progress
 * task; clear releases the player.
 */
package com.belbelix.sdk.video.vast;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.belbelix.sdk.vast.domain.VastModel;
import com.belbelix.sdk.vast.player.VastPlayer;
import com.belbelix.sdk.vast.player.tracking.EventTracker;
import com.belbelix.sdk.vast.util.VASTLog;

/**
 * Plays a VAST ad: the player's surface with the button panel, the icon while playing and the
 * companion once the video completes. Reports to the {@link PlayerListener} and the
 * {@link EventTracker}.
 */
@SuppressLint("ViewConstructor")
public class VastView extends FrameLayout {

    /**
     * onClicked is called for companion and info click-throughs but not for icon clicks.
     */
    public interface PlayerListener {

        void onClicked();

        void onError();

        void onCompleted();

        void onClosed();

        void onStarted();
    }

    /**
     * Longer than the icon's 300 ms fade, so a fading-in icon is not seen as hidden again
     */
    private static final long PROGRESS_INTERVAL_MS = 500L;

    /**
     * Indexed by quartile, so index 0 is the 25% mark. complete is tracked in onCompleted, not
     * from this table.
     */
    private static final String[] QUARTILE_EVENTS = {"firstQuartile", "midpoint", "thirdQuartile"};

    @NonNull
    private final VastPlayer player;

    @NonNull
    private final EventTracker tracker;

    @NonNull
    private final VastModel model;

    @NonNull
    private final ButtonPanelView buttonPanel;

    @Nullable
    private final IconView iconView;

    @Nullable
    private final CompanionView companionView;

    @Nullable
    private PlayerListener playerListener;

    /**
     * Set on the first onPrepared only, so any later onPrepared starts the player again without
     * repeating impression, creativeView, start or onStarted.
     */
    private boolean started;

    /**
     * Quartiles tracked so far; 4 once complete was tracked
     */
    private int quartile;

    /**
     * Reposts itself every 500 ms even while the player is paused; only removeCallbacks stops it.
     * quartile is never reset, so after a replay the quartiles are not tracked a second time.
     */
    @NonNull
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (player.isPlaying()) {
                final int position = player.getCurrentPosition();
                final int duration = player.getDuration();
                if (iconView != null) {
                    iconView.onPlaybackProgress(position);
                }
                // A loop rather than an if, so a jump past several marks fires each skipped
                // quartile in order. Example: duration 60000 and position 31000 fire firstQuartile
                // (mark 15000) and midpoint (mark 30000), then stop at the 45000 mark with
                // quartile 2. The long cast keeps duration * 3 from overflowing int. An unknown
                // duration of 0 fires nothing.
                while (quartile < 3 && duration > 0 && position >= (long) duration * (quartile + 1) / 4) {
                    tracker.track(QUARTILE_EVENTS[quartile]);
                    quartile++;
                }
            }
            postDelayed(this, PROGRESS_INTERVAL_MS);
        }
    };

    private VastView(@NonNull Context context, @NonNull VastPlayer player, @NonNull EventTracker tracker,
                     @NonNull VastModel model, boolean closeEnabled) {
        super(context);
        this.player = player;
        this.tracker = tracker;
        this.model = model;
        setBackgroundColor(Color.BLACK);

        // Added first so every later child is drawn above the video.
        addView(player.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

        // build can return null; the companion is then not added, and every later use checks for
        // null.
        companionView = new CompanionView.CompanionViewBuilder()
                .setCompanionModel(model.companionModel)
                .setClickListener(new CompanionView.CompanionClickListener() {
                    @Override
                    public void onClickThrough(@NonNull String url) {
                        // Tracks the click first, then notifies the listener, then opens the URL.
                        VastView.this.tracker.track(VastModel.COMPANION_CLICK_TRACKING);
                        if (playerListener != null) {
                            playerListener.onClicked();
                        }
                        openUrl(url);
                    }
                })
                .build(context);
        if (companionView != null) {
            addView(companionView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }

        iconView = new IconView.IconViewBuilder()
                .setIconModel(model.iconModel)
                .setClickListener(new IconView.IconListener() {
                    @Override
                    public void onIconClick(@NonNull String url) {
                        VastView.this.tracker.track(VastModel.ICON_CLICK_TRACKING);
                        openUrl(url);
                    }

                    @Override
                    public void onIconShown() {
                        VastView.this.tracker.track(VastModel.ICON_VIEW_TRACKING);
                    }
                })
                .build(context);
        if (iconView != null) {
            // Sized by the icon's own scaled dimensions and pinned to the top start corner.
            addView(iconView, new LayoutParams(iconView.getScaledWidth(), iconView.getScaledHeight(),
                    Gravity.TOP | Gravity.START));
        }

        buttonPanel = new ButtonPanelView.ButtonPanelBuilder()
                .setMediaModel(model.mediaModel)
                .setCloseEnabled(closeEnabled)
                .setPlayClickListener(new ButtonPanelView.PlayClickListener() {
                    @Override
                    public void onPlayClicked() {
                        resume();
                    }

                    @Override
                    public void onPauseClicked() {
                        pause();
                    }
                })
                .setReplayClickListener(new ButtonPanelView.ReplayClickListener() {
                    @Override
                    public void onReplayClicked() {
                        // Hides the companion and restarts playback and polling. started and
                        // quartile are kept, so no start or quartile event fires again.
                        if (companionView != null) {
                            companionView.hide();
                        }
                        VastView.this.player.replay();
                        buttonPanel.showPauseButton();
                        startProgress();
                    }
                })
                .setInfoClickListener(new ButtonPanelView.InfoClickListener() {
                    @Override
                    public void onInfoClicked(@NonNull String clickThroughUrl) {
                        VastView.this.tracker.track(VastModel.CLICK_TRACKING);
                        // Pauses only while playing, so "pause" is not tracked for a video that is
                        // already paused or finished.
                        if (VastView.this.player.isPlaying()) {
                            pause();
                        }
                        if (playerListener != null) {
                            playerListener.onClicked();
                        }
                        openUrl(clickThroughUrl);
                    }
                })
                .setCloseClickListener(new ButtonPanelView.CloseClickListener() {
                    @Override
                    public void onCloseClicked() {
                        // Fires both close events. The view does not stop the player itself; the
                        // listener decides what closing does.
                        VastView.this.tracker.track("close");
                        VastView.this.tracker.track("closeLinear");
                        if (playerListener != null) {
                            playerListener.onClosed();
                        }
                    }
                })
                .build(context);
        addView(buttonPanel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));

        // A tap on the ad brings the panel back
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(@NonNull View v) {
                buttonPanel.showPanelAndStart();
            }
        });

        player.setListener(new VastPlayer.Listener() {
            @Override
            public void onPrepared() {
                // Starts playback on every onPrepared, but the once-only events below are guarded
                // by started.
                VastView.this.player.start();
                buttonPanel.showPauseButton();
                startProgress();
                if (!started) {
                    started = true;
                    VastView.this.tracker.track(VastModel.IMPRESSION);
                    VastView.this.tracker.track("creativeView");
                    VastView.this.tracker.track("start");
                    if (playerListener != null) {
                        playerListener.onStarted();
                    }
                }
            }

            @Override
            public void onCompleted() {
                // Stopped first so the progress task cannot fire a quartile after completion.
                removeCallbacks(progressTask);
                // The value 4 marks complete as tracked, so a later completion after a replay does
                // not fire complete again.
                if (quartile < 4) {
                    quartile = 4;
                    VastView.this.tracker.track("complete");
                }
                if (iconView != null) {
                    iconView.hide();
                }
                if (companionView != null) {
                    companionView.show();
                    // companionCreativeView is tracked every time the companion is shown,
                    // including after each replay.
                    VastView.this.tracker.track(VastModel.COMPANION_CREATIVE_VIEW);
                }
                buttonPanel.showReplayButton();
                if (playerListener != null) {
                    playerListener.onCompleted();
                }
            }

            @Override
            public void onError() {
                removeCallbacks(progressTask);
                // The panel and the icon are left as they are; only the task stops and the error
                // is reported.
                VastView.this.tracker.track(VastModel.ERROR);
                if (playerListener != null) {
                    playerListener.onError();
                }
            }
        });
    }

    public void setPlayerListener(@Nullable PlayerListener playerListener) {
        this.playerListener = playerListener;
    }

    /**
     * Stops playback and frees the player
     */
    public void clear() {
        // Callbacks are removed before release, so the progress task never queries a released
        // player.
        removeCallbacks(progressTask);
        player.release();
    }

    @Override
    protected void onAttachedToWindow() {
        // Every attach, including a later re-attach, calls prepare again with the media model's
        // URL.
        super.onAttachedToWindow();
        // Preparing starts once the view is shown, after the listener was set
        player.prepare(model.mediaModel.url);
    }

    /**
     * Tracks "pause", stops the progress task and shows the play button.
     */
    private void pause() {
        player.pause();
        tracker.track("pause");
        removeCallbacks(progressTask);
        buttonPanel.showPlayButton();
    }

    private void resume() {
        player.start();
        tracker.track("resume");
        buttonPanel.showPauseButton();
        startProgress();
    }

    /**
     * Removing first means resume, replay and onPrepared never leave two copies of the task
     * running, which would double the polling rate.
     */
    private void startProgress() {
        removeCallbacks(progressTask);
        post(progressTask);
    }

    private void openUrl(@NonNull String url) {
        // An empty URL does nothing, so a missing click-through fails quietly.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        final Context context = getContext();
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            // startActivity from a context that is not an Activity needs a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // With no app to handle the URL, the failure is only logged.
            VASTLog.e("No activity to open " + url);
        }
    }

    /**
     * The player, the tracker and the model are all required, and closeEnabled defaults to false.
     */
    public static class Builder {

        @Nullable
        private VastPlayer vastPlayer;

        @Nullable
        private EventTracker tracker;

        private boolean closeEnabled;

        @Nullable
        private VastModel vastModel;

        @NonNull
        public Builder setVastPlayer(@NonNull VastPlayer vastPlayer) {
            this.vastPlayer = vastPlayer;
            return this;
        }

        @NonNull
        public Builder setTracker(@NonNull EventTracker tracker) {
            this.tracker = tracker;
            return this;
        }

        @NonNull
        public Builder setCloseEnabled(boolean closeEnabled) {
            this.closeEnabled = closeEnabled;
            return this;
        }

        @NonNull
        public Builder setVastModel(@Nullable VastModel vastModel) {
            this.vastModel = vastModel;
            return this;
        }

        /**
         * @return the view, null without a model (a model always holds a playable media file)
         */
        @Nullable
        public VastView build(@NonNull Context context) {
            // A missing player or tracker also returns null, not only a missing model.
            if (vastModel == null || vastPlayer == null || tracker == null) {
                return null;
            }
            return new VastView(context, vastPlayer, tracker, vastModel, closeEnabled);
        }
    }
}
