// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer), not served here: only what
// model/CustomVideoPlayer and ui/IJKMediaPlayerRTMPActivity use. It plays nothing.
package com.shuyu.gsyvideoplayer.utils;

/** The show type (aspect) the players apply to their texture view; one for the whole process. */
public final class GSYVideoType {

    public static final int SCREEN_TYPE_DEFAULT = 0;
    public static final int SCREEN_TYPE_16_9 = 1;
    public static final int SCREEN_TYPE_4_3 = 2;
    public static final int SCREEN_TYPE_FULL = 4;
    public static final int SCREEN_MATCH_FULL = -4;

    private static int showType = SCREEN_TYPE_DEFAULT;

    private GSYVideoType() {
    }

    public static void setShowType(int type) {
        showType = type;
    }

    public static int getShowType() {
        return showType;
    }
}
