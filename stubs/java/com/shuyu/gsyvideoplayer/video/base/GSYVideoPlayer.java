// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer), not served here: only what
// model/CustomVideoPlayer and ui/IJKMediaPlayerRTMPActivity use. It plays nothing.
package com.shuyu.gsyvideoplayer.video.base;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.File;

/**
 * Puts mTextureView into the layout's surface_container and keeps the stream set up by setUp;
 * no video is decoded or drawn.
 */
public abstract class GSYVideoPlayer extends GSYBaseVideoPlayer implements TextureView.SurfaceTextureListener {

    protected TextureView mTextureView;

    public GSYVideoPlayer(Context context) {
        super(context);
    }

    public GSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        int containerId = getResources().getIdentifier("surface_container", "id", context.getPackageName());
        ViewGroup surfaceContainer = containerId == 0 ? null : (ViewGroup) findViewById(containerId);
        if (surfaceContainer != null) {
            mTextureView = new TextureView(context);
            mTextureView.setSurfaceTextureListener(this);
            surfaceContainer.addView(mTextureView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        }
    }

    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        return setUp(url, cacheWithPlay, null, title);
    }

    public boolean setUp(String url, boolean cacheWithPlay, File cachePath, String title) {
        mUrl = url;
        mCache = cacheWithPlay;
        mCachePath = cachePath;
        mTitle = title;
        return true;
    }

    /** The URL last set up (for tests). */
    public String getPlayUrl() {
        return mUrl;
    }

    /** The title last set up (for tests). */
    public String getTitle() {
        return mTitle;
    }

    /**
     * Nothing starts here; GSYVideoPlayer begins preparing and playing the set-up URL.
     */
    public void startPlayLogic() {
    }

    public void onVideoPause() {
    }

    public void onVideoResume() {
    }

    /**
     * Nothing is freed, as no media player was ever created.
     */
    public void release() {
    }

    /** Lays mTextureView out again for the current GSYVideoType show type. */
    protected void changeTextureViewShowType() {
        if (mTextureView != null) {
            mTextureView.requestLayout();
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
