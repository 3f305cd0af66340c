// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), not served here: only what
// ui/ExoMediaPlayerHTTPActivity uses.
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

/** An HLS stream by its playlist URI; SimpleExoPlayer.prepare opens the URI. */
public final class HlsMediaSource implements MediaSource {

    private final Uri uri;

    public HlsMediaSource(Uri manifestUri, DataSource.Factory dataSourceFactory, int minLoadableRetryCount,
                          Handler eventHandler, Object eventListener) {
        // Only the URI is kept; the factory, retry count, handler and listener are ignored.
        this.uri = manifestUri;
    }

    public Uri getUri() {
        return uri;
    }
}
