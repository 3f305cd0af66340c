/*
 * Holds the picked companion's resource and optional click-through in final fields. It is
 * Serializable so VastModel can write it into a Parcel, and only code in this package can build
 * one.
 */
package com.belbelix.sdk.vast.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.Serializable;

/**
 * The companion picked to show when the video completes
 */
public class VastCompanionAdModel implements Serializable {

    @NonNull
    public final VastResource resource;

    @Nullable
    public final String clickThroughUrl;

    VastCompanionAdModel(@NonNull VastResource resource, @Nullable String clickThroughUrl) {
        this.resource = resource;
        this.clickThroughUrl = clickThroughUrl;
    }
}
