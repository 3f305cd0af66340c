/*
 * Chooses a companion by area. The screen's size is turned into dp once, at construction, and each
 * companion that has a resource is scored by how far its width times height lies from that area.
 */
package com.belbelix.sdk.vast.domain;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;

import java.util.List;

/**
 * Picks, among the companions that have a resource, the one whose size (in dp) is nearest the
 * screen's
 */
public class CompanionAdPicker {

    private final long screenArea;

    public CompanionAdPicker(@NonNull Context context) {
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Each side is rounded to whole dp before multiplying; e.g. 1080x1920 px at density 3.0
        // gives 360*640 = 230400.
        screenArea = Math.round(metrics.widthPixels / metrics.density)
                * Math.round(metrics.heightPixels / metrics.density);
    }

    @Nullable
    public Vast.Companion pick(@NonNull List<Vast.Companion> companions) {
        Vast.Companion picked = null;
        long pickedDistance = Long.MAX_VALUE;
        for (Vast.Companion companion : companions) {
            if (companion.resource == null) {
                continue;
            }
            // The cast to long keeps the product from overflowing int. With a strict less-than,
            // the earlier of two equally near companions wins; the result is null when none has a
            // resource.
            final long distance = Math.abs((long) companion.width * companion.height - screenArea);
            if (distance < pickedDistance) {
                picked = companion;
                pickedDistance = distance;
            }
        }
        return picked;
    }
}
