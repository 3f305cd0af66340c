/*
 * Chooses the video for playback. Files without a URL, or whose type is not one of the three
 * listed MIME types, are dropped. Of the rest, the one whose pixel area is nearest the screen's
 * wins.
 */
package com.belbelix.sdk.vast.domain;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Picks, among the media files that android.media.MediaPlayer plays, the one whose size is
 * nearest the screen's
 */
public class MediaPicker {

    /**
     * Types are compared after trimming and lower-casing with Locale.US, so " Video/MP4 " matches
     * too.
     */
    private static final List<String> PLAYABLE_TYPES = Arrays.asList("video/mp4", "video/3gpp", "video/webm");

    private final long screenArea;

    public MediaPicker(@NonNull Context context) {
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Raw pixels, not dp; e.g. 1080x1920 gives 2073600, so a 1280x720 file (921600) is 1152000
        // away and beats a 640x360 one (230400, 1843200 away).
        screenArea = (long) metrics.widthPixels * metrics.heightPixels;
    }

    /**
     * @return the picked media file, null when none is playable
     */
    @Nullable
    public Vast.MediaFile pick(@NonNull List<Vast.MediaFile> mediaFiles) {
        Vast.MediaFile picked = null;
        long pickedDistance = Long.MAX_VALUE;
        for (Vast.MediaFile mediaFile : mediaFiles) {
            if (TextUtils.isEmpty(mediaFile.url) || mediaFile.type == null
                    || !PLAYABLE_TYPES.contains(mediaFile.type.trim().toLowerCase(Locale.US))) {
                continue;
            }
            // Ties keep the earlier file. A file with width or height 0 has area 0 and can still
            // be picked.
            final long distance = Math.abs((long) mediaFile.width * mediaFile.height - screenArea);
            if (distance < pickedDistance) {
                picked = mediaFile;
                pickedDistance = distance;
            }
        }
        return picked;
    }
}
