// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), not served here: only what
// ui/ExoMediaPlayerHTTPActivity uses.
package com.google.android.exoplayer2;

public final class PlaybackParameters {
}
