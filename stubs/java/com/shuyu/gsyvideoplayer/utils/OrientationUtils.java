// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer), not served here: only what
// model/CustomVideoPlayer and ui/IJKMediaPlayerRTMPActivity use. It plays nothing.
package com.shuyu.gsyvideoplayer.utils;

import android.app.Activity;

import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

/**
 * Turns the screen with the device; the stand-in has no sensor listener, so the screen is never
 * turned by it and there is nothing to turn back or release.
 */
public class OrientationUtils {

    public OrientationUtils(Activity activity, GSYBaseVideoPlayer videoPlayer) {
    }

    /** Returns the delay needed before leaving fullscreen: none, as nothing was turned. */
    public int backToProtVideo() {
        return 0;
    }

    public void releaseListener() {
    }
}
