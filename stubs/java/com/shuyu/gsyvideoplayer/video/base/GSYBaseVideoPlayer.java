// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer), not served here: only what
// model/CustomVideoPlayer and ui/IJKMediaPlayerRTMPActivity use. It plays nothing.
package com.shuyu.gsyvideoplayer.video.base;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.File;

/**
 * A view holding the layout of getLayoutId(). startWindowFullscreen puts a new player of the same
 * class over the activity's content; backFromWindowFull takes it away again.
 */
public abstract class GSYBaseVideoPlayer extends FrameLayout {

    private static final int FULLSCREEN_ID = View.generateViewId();

    protected String mUrl;
    protected String mTitle;
    protected boolean mCache;
    protected File mCachePath;
    protected boolean mHadPlay;
    protected int mRotate;

    private GSYBaseVideoPlayer mSmallPlayer;

    public GSYBaseVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public GSYBaseVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public abstract int getLayoutId();

    protected void init(Context context) {
        inflate(context, getLayoutId(), this);
    }

    /**
     * actionBar and statusBar are ignored here; GSYVideoPlayer hides the action bar and status bar
     * according to them.
     */
    public GSYBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        ViewGroup vp = (ViewGroup) ((Activity) context).findViewById(android.R.id.content);
        View old = vp.findViewById(FULLSCREEN_ID);
        if (old != null) {
            vp.removeView(old);
        }
        GSYBaseVideoPlayer fullPlayer;
        try {
            fullPlayer = getClass().getConstructor(Context.class).newInstance(context);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        fullPlayer.setId(FULLSCREEN_ID);
        fullPlayer.mSmallPlayer = this;
        cloneParams(this, fullPlayer);
        vp.addView(fullPlayer, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return fullPlayer;
    }

    /** Takes the fullscreen player away, if there is one; true when there was. */
    public static boolean backFromWindowFull(Context context) {
        ViewGroup vp = (ViewGroup) ((Activity) context).findViewById(android.R.id.content);
        View full = vp.findViewById(FULLSCREEN_ID);
        if (full == null) {
            return false;
        }
        GSYBaseVideoPlayer fullPlayer = (GSYBaseVideoPlayer) full;
        fullPlayer.mSmallPlayer.resolveNormalVideoShow(full, vp, (GSYVideoPlayer) fullPlayer);
        return true;
    }

    /** Back from fullscreen: removes oldF from vp and takes the fullscreen player's state. */
    protected void resolveNormalVideoShow(View oldF, ViewGroup vp, GSYVideoPlayer gsyVideoPlayer) {
        if (oldF != null && oldF.getParent() == vp) {
            vp.removeView(oldF);
        }
        if (gsyVideoPlayer != null) {
            cloneParams(gsyVideoPlayer, this);
        }
    }

    protected void cloneParams(GSYBaseVideoPlayer from, GSYBaseVideoPlayer to) {
        to.mUrl = from.mUrl;
        to.mTitle = from.mTitle;
        to.mCache = from.mCache;
        to.mCachePath = from.mCachePath;
        to.mHadPlay = from.mHadPlay;
        to.mRotate = from.mRotate;
    }
}
