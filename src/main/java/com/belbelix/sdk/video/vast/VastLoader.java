package com.belbelix.sdk.video.vast;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.belbelix.sdk.network.Loader;
import com.belbelix.sdk.vast.domain.CompanionAdPicker;
import com.belbelix.sdk.vast.domain.IconPicker;
import com.belbelix.sdk.vast.domain.MediaPicker;
import com.belbelix.sdk.vast.domain.Vast;
import com.belbelix.sdk.vast.domain.VastModel;

import java.io.IOException;

/**
 * Processes raw VAST xml into a {@link VastModel}
 * through the SDK's {@link Loader} mechanism
 */
public class VastLoader implements Loader.Loadable {

    @NonNull
    private final String xml;
    @NonNull
    private final Context context;
    /**
     * Both fields are volatile because load() runs on a worker thread, while cancelLoad,
     * isLoadCanceled and getModel may be called from others.
     */
    private volatile boolean canceled;

    @Nullable
    private volatile VastModel model;

    public VastLoader(@NonNull Context context, @NonNull String xml) {
        this.context = context;
        this.xml = xml;
    }

    /**
     * Returns VastModel
     * Should be called to get model only after it has been loaded and processed by {@link #load()}
     *
     * @return a VastModel object, model for this loader
     */
    @Nullable
    public VastModel getModel() {
        return model;
    }

    @Override
    public void cancelLoad() {
        // This only records the request. The flag is read back through isLoadCanceled.
        canceled = true;
    }

    @Override
    public boolean isLoadCanceled() {
        return canceled;
    }

    @Override
    @WorkerThread
    public void load() throws IOException, InterruptedException {
        // Parsing and preparation both run here. model stays null until prepare returns, and any
        // exception leaves it unset.
        final Vast vastPojo = Vast.process(xml);
        this.model = VastModel.Processor.prepare(
                vastPojo,
                new MediaPicker(context),
                new IconPicker(),
                new CompanionAdPicker(context)
        );
    }
}
