/*
 * Web view that shows a VAST companion ad, fades in and out over 300 ms, and reports taps with the
 * companion's click-through url. The constructor is private, so CompanionViewBuilder is the only
 * way to create one, and it returns null when no companion model was set.
 */
package com.belbelix.sdk.video.vast;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.belbelix.sdk.vast.domain.VastCompanionAdModel;
import com.belbelix.sdk.vast.player.ui.VastWebView;
import com.belbelix.sdk.video.R;

@SuppressLint("ViewConstructor")
class CompanionView extends VastWebView {

    interface CompanionClickListener {
        void onClickThrough(@NonNull String url);
    }

    @Nullable
    private final CompanionClickListener listener;

    private CompanionView(@NonNull Context context,
                          @NonNull VastCompanionAdModel companionModel,
                          @Nullable CompanionClickListener listener) {
        super(context);
        this.listener = listener;
        // A tap anywhere on the view is forwarded. A null clickThroughUrl is sent as an empty
        // string, so the listener always receives a non-null value.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(@NonNull View view) {
                if (listener != null) {
                    listener.onClickThrough(companionModel.clickThroughUrl == null ? "" : companionModel.clickThroughUrl);
                }
            }
        });
        // The content is loaded as soon as the view is built, before show() is called.
        loadResource(companionModel.resource);
    }

    void show() {
        fadeIn();
    }

    void hide() {
        fadeOut();
    }

    private void fadeIn() {
        animate().alpha(1f)
                .setDuration(300L)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(@NonNull Animator animation) {
                        setVisibility(VISIBLE);
                    }
                })
                .start();
    }

    /**
     * Ends in INVISIBLE, not GONE, so the companion keeps its layout space while hidden.
     */
    private void fadeOut() {
        animate().alpha(0f)
                .setDuration(300L)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(@NonNull Animator animation) {
                        setVisibility(INVISIBLE);
                    }
                })
                .start();
    }

    static class CompanionViewBuilder {

        @Nullable
        private VastCompanionAdModel companionModel;

        @Nullable
        private CompanionClickListener listener;

        @NonNull
        CompanionViewBuilder setCompanionModel(@Nullable VastCompanionAdModel companionModel) {
            this.companionModel = companionModel;
            return this;
        }

        @NonNull
        CompanionViewBuilder setClickListener(@Nullable CompanionClickListener listener) {
            this.listener = listener;
            return this;
        }

        @Nullable
        CompanionView build(@NonNull Context context) {
            final CompanionView companionView;
            // With no companion model there is nothing to display, so callers must handle a null
            // view.
            if (companionModel == null) {
                companionView = null;
            } else {
                companionView = new CompanionView(context, companionModel, listener);
                // A fixed id lets the view be found later and lets Android save its state under
                // that id. The dark background fills any area the loaded content does not cover.
                companionView.setId(R.id.avo_video_vast_companion);
                companionView.setBackgroundResource(android.R.color.background_dark);
            }

            return companionView;
        }
    }
}
