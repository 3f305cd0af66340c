/*
 * Final-field copy of the picked icon for the player: its resource, width and height, which
 * IconPicker guarantees are non-null and positive, plus the offset in ms and an optional
 * click-through. It is Serializable so VastModel can parcel it.
 */
package com.belbelix.sdk.vast.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.Serializable;

/**
 * The icon picked to show over the video
 */
public class VastIconModel implements Serializable {

    @NonNull
    public final VastResource resource;

    public final int width;

    public final int height;

    /**
     * Playback position in ms from which the icon shows; negative keeps it hidden
     */
    public final int offset;

    @Nullable
    public final String clickThroughUrl;

    VastIconModel(@NonNull VastResource resource, int width, int height, int offset,
                  @Nullable String clickThroughUrl) {
        this.resource = resource;
        this.width = width;
        this.height = height;
        this.offset = offset;
        this.clickThroughUrl = clickThroughUrl;
    }
}
