// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), not served here: only what
// ui/ExoMediaPlayerHTTPActivity uses.
package com.google.android.exoplayer2.ui;

public final class AspectRatioFrameLayout {

    public static final int RESIZE_MODE_FIT = 0;
    public static final int RESIZE_MODE_FILL = 3;

    private AspectRatioFrameLayout() {
    }
}
