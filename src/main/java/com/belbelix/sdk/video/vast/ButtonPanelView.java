/*
 * Builds the on-video control strip of play, pause, replay, info and close buttons, and fades it
 * in and out. ButtonPanelBuilder gathers the media model, close flag and click listeners, creates
 * a main-thread TinyScheduler, and passes them to the constructor, which wires each button to
 * forward its click to the matching nullable listener. The show methods switch which of play,
 * pause or replay is visible. Starting the scheduler arms its fade-out callback, and stopping it
 * keeps the panel on screen. The scheduler is stopped and destroyed when the panel leaves the
 * window.
 */
package com.belbelix.sdk.video.vast;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.belbelix.sdk.vast.domain.VastMediaModel;
import com.belbelix.sdk.vast.player.TinyScheduler;
import com.belbelix.sdk.video.R;

@SuppressLint("ViewConstructor")
class ButtonPanelView extends LinearLayout {

    /**
     * Shared timer whose callback fades the panel out; it is started in the playing state and
     * stopped whenever the panel must stay visible.
     */
    @NonNull
    private final TinyScheduler scheduler;

    @NonNull
    private final View playButton;

    @NonNull
    private final View pauseButton;

    @NonNull
    private final View replayButton;

    @NonNull
    private final View infoButton;

    @NonNull
    private final View closeButton;

    /**
     * Expects clickThroughUrl to be non-null, and an empty string hides the info button. When
     * closable is false the close button starts INVISIBLE, keeping its layout slot, until
     * showReplayButton reveals it.
     */
    ButtonPanelView(@NonNull Context context,
                    @NonNull TinyScheduler scheduler,
                    @Nullable final PlayClickListener playClickListener,
                    @Nullable final ReplayClickListener replayClickListener,
                    @Nullable final InfoClickListener infoClickListener,
                    @Nullable final CloseClickListener closeClickListener,
                    @NonNull final String clickThroughUrl,
                    boolean closable) {
        super(context);
        // Inflates the layout with this panel as parent, so the findViewById calls below resolve
        // the button ids inside it.
        inflate(context, R.layout.avo_video_vast_button_panel, this);

        this.scheduler = scheduler;
        // The scheduler's callback only fades the panel out; it neither stops the scheduler nor
        // changes which buttons are visible.
        this.scheduler.setListener(new TinyScheduler.Listener() {
            @Override
            public void doStuff() {
                fadeOut();
            }
        });

        playButton = findViewById(R.id.avo_video_vast_play);
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(@NonNull View v) {
                // A null listener makes the button do nothing when tapped; the same check guards
                // every button.
                if (playClickListener != null) {
                    playClickListener.onPlayClicked();
                }
            }
        });

        pauseButton = findViewById(R.id.avo_video_vast_pause);
        pauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(@NonNull View v) {
                if (playClickListener != null) {
                    playClickListener.onPauseClicked();
                }
            }
        });

        replayButton = findViewById(R.id.avo_video_vast_replay);
        replayButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(@NonNull View v) {
                if (replayClickListener != null) {
                    replayClickListener.onReplayClicked();
                }
            }
        });

        infoButton = findViewById(R.id.avo_video_vast_info);
        infoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(@NonNull View v) {
                if (infoClickListener != null) {
                    infoClickListener.onInfoClicked(clickThroughUrl);
                }
            }
        });
        // INVISIBLE rather than GONE keeps the button's space, so the other buttons do not shift
        // when there is no url.
        infoButton.setVisibility(TextUtils.isEmpty(clickThroughUrl) ? INVISIBLE : VISIBLE);

        closeButton = findViewById(R.id.avo_video_vast_close);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(@NonNull View v) {
                if (closeClickListener != null) {
                    closeClickListener.onCloseClicked();
                }
            }
        });
        closeButton.setVisibility(closable ? VISIBLE : INVISIBLE);
    }

    void showPanelAndStart() {
        fadeIn();
        scheduler.start();
    }

    void hidePanelAndStop() {
        fadeOut();
        scheduler.stop();
    }

    /**
     * Playing state: only pause is shown and the timer is started, so the panel will fade out by
     * itself.
     */
    void showPauseButton() {
        playButton.setVisibility(GONE);
        pauseButton.setVisibility(VISIBLE);
        replayButton.setVisibility(GONE);
        scheduler.start();
    }

    void showPlayButton() {
        // Paused state: the timer is stopped and the panel faded in, so the play button stays on
        // screen until the next state change.
        scheduler.stop();
        playButton.setVisibility(VISIBLE);
        pauseButton.setVisibility(GONE);
        replayButton.setVisibility(GONE);
        fadeIn();
    }

    void showReplayButton() {
        scheduler.stop();
        playButton.setVisibility(GONE);
        pauseButton.setVisibility(GONE);
        replayButton.setVisibility(VISIBLE);
        // Shown even when the panel was built with closable false, so the close button is always
        // available in the replay state.
        closeButton.setVisibility(VISIBLE);
        fadeIn();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // The builder makes a new scheduler for each panel, so stopping and destroying it here
        // leaves no other panel without a timer.
        scheduler.stop();
        scheduler.destroy();
    }

    private void fadeIn() {
        // The panel becomes VISIBLE only when the 100 ms fade ends. fadeOut uses 500 ms and ends
        // in GONE, which drops the panel from layout.
        animate().alpha(1f)
                .setDuration(100L)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(@NonNull Animator animation) {
                        setVisibility(VISIBLE);
                    }
                })
                .start();
    }

    private void fadeOut() {
        animate().alpha(0f)
                .setDuration(500)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(@NonNull Animator animation) {
                        setVisibility(GONE);
                    }
                })
                .start();
    }

    interface PlayClickListener {
        void onPlayClicked();

        void onPauseClicked();
    }

    interface ReplayClickListener {
        void onReplayClicked();
    }

    interface InfoClickListener {
        void onInfoClicked(@NonNull String clickThroughUrl);
    }

    interface CloseClickListener {
        void onCloseClicked();
    }

    /**
     * Collects optional settings. Any that are left unset stay null or false, which gives a panel
     * with no close button outside the replay state and buttons that ignore taps.
     */
    static class ButtonPanelBuilder {

        @Nullable
        private VastMediaModel mediaModel;

        private boolean closeEnabled;

        @Nullable
        private PlayClickListener playClickListener;

        @Nullable
        private ReplayClickListener replayClickListener;

        @Nullable
        private InfoClickListener infoClickListener;

        @Nullable
        private CloseClickListener closeClickListener;

        @NonNull
        ButtonPanelBuilder setMediaModel(@Nullable VastMediaModel mediaModel) {
            this.mediaModel = mediaModel;
            return this;
        }

        @NonNull
        ButtonPanelBuilder setCloseEnabled(boolean closeEnabled) {
            this.closeEnabled = closeEnabled;
            return this;
        }

        @NonNull
        ButtonPanelBuilder setPlayClickListener(@Nullable PlayClickListener listener) {
            this.playClickListener = listener;
            return this;
        }

        @NonNull
        ButtonPanelBuilder setReplayClickListener(@Nullable ReplayClickListener listener) {
            this.replayClickListener = listener;
            return this;
        }

        @NonNull
        ButtonPanelBuilder setInfoClickListener(@Nullable InfoClickListener listener) {
            this.infoClickListener = listener;
            return this;
        }

        @NonNull
        ButtonPanelBuilder setCloseClickListener(@Nullable CloseClickListener listener) {
            this.closeClickListener = listener;
            return this;
        }

        @NonNull
        ButtonPanelView build(@NonNull Context context) {
            final String clickThroughUrl;
            // A missing model and a missing url both become an empty string. For example, a model
            // whose videoClickThroughUrl is null yields "" and the info button is hidden.
            if (mediaModel == null) {
                clickThroughUrl = "";
            } else if (mediaModel.videoClickThroughUrl == null) {
                clickThroughUrl = "";
            } else {
                clickThroughUrl = mediaModel.videoClickThroughUrl;
            }

            // the panel fades out after 3 seconds without interaction
            TinyScheduler scheduler = new TinyScheduler(new Handler(Looper.getMainLooper()), 3000L);
            ButtonPanelView buttonPanelView = new ButtonPanelView(
                    context,
                    scheduler,
                    playClickListener,
                    replayClickListener,
                    infoClickListener,
                    closeClickListener,
                    clickThroughUrl,
                    closeEnabled);

            // Lays the buttons out in a row, with baseline alignment turned off so children are
            // not aligned by text baseline.
            buttonPanelView.setOrientation(HORIZONTAL);
            buttonPanelView.setBaselineAligned(false);
            return buttonPanelView;
        }
    }
}
