/*
 * Web view that shows a VAST icon sized from the model's dimensions, appears once playback reaches
 * the icon's offset, and reports taps and its showing to an IconListener. The player feeds
 * positions into onPlaybackProgress, which fades the view in or out. IconViewBuilder returns null
 * when no icon model was set.
 */
package com.belbelix.sdk.video.vast;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.util.DisplayMetrics;
import android.view.View;

import com.belbelix.sdk.utils.ViewUtils;
import com.belbelix.sdk.vast.domain.VastIconModel;
import com.belbelix.sdk.vast.player.ui.VastWebView;
import com.belbelix.sdk.video.R;

@SuppressLint("ViewConstructor")
class IconView extends VastWebView implements View.OnClickListener {

    @NonNull
    private final VastIconModel iconModel;

    @Nullable
    private final IconListener listener;

    interface IconListener {
        void onIconClick(@NonNull String url);

        void onIconShown();
    }

    @VisibleForTesting
    IconView(@NonNull Context context, @NonNull VastIconModel iconModel, @Nullable IconListener listener) {
        super(context);
        this.iconModel = iconModel;
        this.listener = listener;
        setOnClickListener(this);
        loadResource(iconModel.resource);
    }

    /**
     * returns the width of the icon according to current density
     *
     * @return the width of the view
     */
    int getScaledWidth() {
        final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        final float density = displayMetrics.density;
        // Model sizes are scaled by screen density and rounded. For example, a width of 50 at
        // density 2.625 gives 131.25, which is returned as 131.
        return Math.round(density * iconModel.width);
    }

    /**
     * returns the height of the icon according to current density
     *
     * @return the height of the view
     */
    int getScaledHeight() {
        final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        final float density = displayMetrics.density;
        return Math.round(density * iconModel.height);
    }

    /**
     * Receives playback progress by player and shows or hides
     * the {@link IconView} depending on the icon offset
     *
     * @param currentPosition the current time position of playback substance
     */
    void onPlaybackProgress(long currentPosition) {
        final int offset = iconModel.offset;

        // A negative offset or position always takes the hide branch, so such an icon is never
        // shown, and currentPosition must use the same unit as offset. For example, with offset
        // 5000, position 4999 hides the icon and 5000 shows it.
        if (offset >= 0 && currentPosition >= 0 && currentPosition >= offset) {

            boolean visible = ViewUtils.isVisible(this);
            // Fading in and onIconShown happen only when ViewUtils.isVisible reports the icon
            // hidden, so progress ticks past the offset do not notify again while it stays shown.
            if (!visible) {
                fadeIn();
                if (listener != null) {
                    listener.onIconShown();
                }
            }
        } else {
            boolean visible = ViewUtils.isVisible(this);
            if (visible) {
                fadeOut();
            }
        }
    }

    /**
     * Unlike the offset check, this fades out whether or not the icon is currently visible.
     */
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

    private void fadeOut() {
        animate().alpha(0f)
                .setDuration(300L)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(@NonNull Animator animation) {
                        // GONE removes the icon from layout while it is hidden.
                        setVisibility(GONE);
                    }
                })
                .start();
    }

    @Override
    public void onClick(@NonNull View v) {
        if (listener != null) {
            // A null click-through url is sent as an empty string.
            listener.onIconClick(iconModel.clickThroughUrl == null ? "" : iconModel.clickThroughUrl);
        }
    }

    static class IconViewBuilder {

        @Nullable
        private VastIconModel iconModel;

        @Nullable
        private IconListener listener;

        @NonNull
        IconViewBuilder setIconModel(@Nullable VastIconModel iconModel) {
            this.iconModel = iconModel;
            return this;
        }

        @NonNull
        IconViewBuilder setClickListener(@Nullable IconListener listener) {
            this.listener = listener;
            return this;
        }

        @Nullable
        IconView build(@NonNull Context context) {
            final IconView iconView;
            if (iconModel == null) {
                iconView = null;
            } else {
                iconView = new IconView(context, iconModel, listener);
                // Gives the icon a fixed id so it can be found by that id once added to a layout.
                iconView.setId(R.id.avo_video_vast_icon);
            }

            return iconView;
        }
    }
}
