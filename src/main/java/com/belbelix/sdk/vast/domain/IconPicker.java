/*
 * Returns the first icon in list order that has a resource and a positive width and height, or
 * null; icons after it are never looked at.
 */
package com.belbelix.sdk.vast.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;

/**
 * Picks the first icon that has a resource and a size
 */
public class IconPicker {

    @Nullable
    public Vast.Icon pick(@NonNull List<Vast.Icon> icons) {
        for (Vast.Icon icon : icons) {
            if (icon.resource != null && icon.width > 0 && icon.height > 0) {
                return icon;
            }
        }
        return null;
    }
}
