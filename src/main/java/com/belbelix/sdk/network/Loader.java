/*
 * Only namespaces the Loadable interface, whose load, cancelLoad and isLoadCanceled are all
 * supplied by implementers.
 */
package com.belbelix.sdk.network;

import java.io.IOException;

/**
 * The SDK's loading mechanism: a {@link Loadable} is work run on a worker thread that can be
 * canceled.
 */
public final class Loader {

    private Loader() {
    }

    /**
     * A task that can be loaded and canceled
     */
    public interface Loadable {

        void cancelLoad();

        boolean isLoadCanceled();

        void load() throws IOException, InterruptedException;
    }
}
