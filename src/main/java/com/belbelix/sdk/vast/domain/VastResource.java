package com.belbelix.sdk.vast.domain;

import android.support.annotation.NonNull;

import java.io.Serializable;

/**
 * A creative resource of an icon or a companion: a static image URL, an HTML snippet or an
 * iframe URL
 */
public class VastResource implements Serializable {

    public enum Type {
        STATIC,
        HTML,
        IFRAME
    }

    @NonNull
    public final Type type;

    /**
     * The image URL, the HTML markup or the iframe URL, depending on {@link #type}
     */
    @NonNull
    public final String value;

    public VastResource(@NonNull Type type, @NonNull String value) {
        this.type = type;
        this.value = value;
    }
}
