/*
 * Packages what the player needs from one parsed ad. Processor.prepare runs the three pickers over
 * a Vast, copies the chosen pieces into small Serializable models and gathers every tracking URL
 * list into one map keyed by event name. The model is Parcelable, and writeToParcel and CREATOR
 * must keep the same field order. Callers look up URLs by event with getTrackingUrls.
 */
package com.belbelix.sdk.vast.domain;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What a VAST ad shows: the picked media file, icon and companion, and the URLs to track by event
 */
public class VastModel implements Parcelable {

    /**
     * Event keys of {@link #getTrackingUrls(String)} besides the Linear tracking events of the
     * document (creativeView, start, firstQuartile, midpoint, thirdQuartile, complete, pause,
     * resume, close, closeLinear, ...)
     */
    public static final String IMPRESSION = "impression";
    public static final String ERROR = "error";
    public static final String CLICK_TRACKING = "clickTracking";
    public static final String ICON_CLICK_TRACKING = "iconClickTracking";
    public static final String ICON_VIEW_TRACKING = "iconViewTracking";
    public static final String COMPANION_CLICK_TRACKING = "companionClickTracking";
    public static final String COMPANION_CREATIVE_VIEW = "companionCreativeView";

    @NonNull
    public final VastMediaModel mediaModel;

    @Nullable
    public final VastIconModel iconModel;

    @Nullable
    public final VastCompanionAdModel companionModel;

    /**
     * HashMap and ArrayList are concrete Serializable types, so the whole map can go through
     * writeSerializable in one call.
     */
    @NonNull
    private final HashMap<String, ArrayList<String>> trackingUrls;

    private VastModel(@NonNull VastMediaModel mediaModel, @Nullable VastIconModel iconModel,
                      @Nullable VastCompanionAdModel companionModel,
                      @NonNull HashMap<String, ArrayList<String>> trackingUrls) {
        this.mediaModel = mediaModel;
        this.iconModel = iconModel;
        this.companionModel = companionModel;
        this.trackingUrls = trackingUrls;
    }

    @NonNull
    public List<String> getTrackingUrls(@NonNull String event) {
        final List<String> urls = trackingUrls.get(event);
        // Unknown events, such as the icon keys when no icon was picked, give an immutable empty
        // list; known events give the stored list itself.
        return urls == null ? Collections.<String>emptyList() : urls;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each field is written as a Java serializable, null models included. createFromParcel
        // reads them back in exactly this order, so the two must change together.
        dest.writeSerializable(mediaModel);
        dest.writeSerializable(iconModel);
        dest.writeSerializable(companionModel);
        dest.writeSerializable(trackingUrls);
    }

    public static final Creator<VastModel> CREATOR = new Creator<VastModel>() {
        @Override
        @SuppressWarnings("unchecked")
        public VastModel createFromParcel(Parcel source) {
            // The casts rely on that order; reading in a different order would fail with
            // ClassCastException.
            return new VastModel(
                    (VastMediaModel) source.readSerializable(),
                    (VastIconModel) source.readSerializable(),
                    (VastCompanionAdModel) source.readSerializable(),
                    (HashMap<String, ArrayList<String>>) source.readSerializable());
        }

        @Override
        public VastModel[] newArray(int size) {
            return new VastModel[size];
        }
    };

    public static final class Processor {

        private Processor() {
        }

        /**
         * Builds the model from the parsed document and the pickers' choices
         *
         * @return the model, null when no media file is playable
         */
        @Nullable
        public static VastModel prepare(@NonNull Vast vast, @NonNull MediaPicker mediaPicker,
                                        @NonNull IconPicker iconPicker,
                                        @NonNull CompanionAdPicker companionAdPicker) {
            // Without a playable media file there is nothing to show, so no model is built and no
            // tracking is gathered.
            final Vast.MediaFile mediaFile = mediaPicker.pick(vast.mediaFiles);
            if (mediaFile == null) {
                return null;
            }
            final HashMap<String, ArrayList<String>> trackingUrls = new HashMap<>();
            // Each list is copied into a new ArrayList, so later changes to the Vast do not reach
            // the model. The fixed keys put afterwards replace any document event of the same
            // name; e.g. the URLs of a Tracking with event="error" are replaced by the Error URLs.
            for (Map.Entry<String, List<String>> entry : vast.trackingEvents.entrySet()) {
                trackingUrls.put(entry.getKey(), new ArrayList<>(entry.getValue()));
            }
            trackingUrls.put(IMPRESSION, new ArrayList<>(vast.impressionUrls));
            trackingUrls.put(ERROR, new ArrayList<>(vast.errorUrls));
            trackingUrls.put(CLICK_TRACKING, new ArrayList<>(vast.clickTrackingUrls));

            final Vast.Icon icon = iconPicker.pick(vast.icons);
            VastIconModel iconModel = null;
            // Icon keys exist only when an icon is picked; IconPicker guarantees it has a
            // resource, which meets VastIconModel's non-null field.
            if (icon != null) {
                iconModel = new VastIconModel(icon.resource, icon.width, icon.height, icon.offsetMs,
                        icon.clickThroughUrl);
                trackingUrls.put(ICON_CLICK_TRACKING, new ArrayList<>(icon.clickTrackingUrls));
                trackingUrls.put(ICON_VIEW_TRACKING, new ArrayList<>(icon.viewTrackingUrls));
            }

            final Vast.Companion companion = companionAdPicker.pick(vast.companions);
            VastCompanionAdModel companionModel = null;
            // Likewise, companion keys exist only for a picked companion, whose resource
            // CompanionAdPicker guarantees is non-null.
            if (companion != null) {
                companionModel = new VastCompanionAdModel(companion.resource, companion.clickThroughUrl);
                trackingUrls.put(COMPANION_CLICK_TRACKING, new ArrayList<>(companion.clickTrackingUrls));
                trackingUrls.put(COMPANION_CREATIVE_VIEW, new ArrayList<>(companion.creativeViewUrls));
            }

            return new VastModel(
                    new VastMediaModel(mediaFile.url, vast.clickThroughUrl),
                    iconModel, companionModel, trackingUrls);
        }
    }
}
