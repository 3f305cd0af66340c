// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer), not served here: only what
// model/CustomVideoPlayer and ui/IJKMediaPlayerRTMPActivity use. It plays nothing.
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.util.AttributeSet;

import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

/** The standard player; its subclass names the layout (getLayoutId). */
public abstract class StandardGSYVideoPlayer extends GSYVideoPlayer {

    protected boolean mIsTouchWiget;

    public StandardGSYVideoPlayer(Context context) {
        super(context);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIsTouchWiget(boolean isTouchWiget) {
        mIsTouchWiget = isTouchWiget;
    }
}
