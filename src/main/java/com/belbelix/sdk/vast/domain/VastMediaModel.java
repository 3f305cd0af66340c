/*
 * Holds the chosen media file's URL, which is non-empty because MediaPicker rejects empty ones,
 * and the Linear click-through, which is null when the document had none.
 */
package com.belbelix.sdk.vast.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.Serializable;

/**
 * The media file picked for playback and the click-through of the video
 */
public class VastMediaModel implements Serializable {

    @NonNull
    public final String url;

    @Nullable
    public final String videoClickThroughUrl;

    VastMediaModel(@NonNull String url, @Nullable String videoClickThroughUrl) {
        this.url = url;
        this.videoClickThroughUrl = videoClickThroughUrl;
    }
}
