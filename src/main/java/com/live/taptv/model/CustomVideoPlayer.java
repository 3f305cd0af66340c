/*
 * Extends the GSY standard video player with a button that cycles the picture's display ratio, an
 * optional mirror or flip of the texture view, and a list of StreamOption sources from which the
 * one at playIndex is played. On going full screen the base class supplies a second player
 * instance, and the play index, scale and transform modes, playlist and info are copied into it.
 * On returning to the normal view they are copied back and the playlist source is set up again.
 * The transform and saved rotation are reapplied whenever the texture surface appears or changes
 * size.
 */
package com.live.taptv.model;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.live.taptv.R;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

import java.io.File;
import java.util.List;

public class CustomVideoPlayer extends StandardGSYVideoPlayer {

    /**
     * Label from the player layout that shows the current ratio name and, when tapped, advances to
     * the next ratio.
     */
    private TextView scaleButton;
    private String info;
    private List<StreamOption> playlist;
    /**
     * Index into playlist of the source handed to setUp; it is only assigned by copying between
     * the normal and full-screen instances, so it starts at 0.
     */
    private int playIndex;
    /**
     * Ratio mode from 0 to 4: default, 16:9, 4:3, full screen, stretch full screen.
     */
    private int scaleMode;
    /**
     * Mode read by applyTransform: 0 none, 1 horizontal mirror, 2 vertical flip; any other value
     * leaves the view untouched.
     */
    private int transformMode;


    /**
     * initScaleButton must follow super.init, because it looks the button up in this view's
     * hierarchy and applies mode 0 straight away.
     */
    @Override
    protected void init(Context context) {
        super.init(context);
        initScaleButton();
    }

    private void initScaleButton() {
        scaleButton = (TextView) findViewById(R.id.moreScale);
        setScaleMode(0);
        // Each tap advances the mode 0, 1, 2, 3, 4 and wraps back to 0; a value outside 0 to 4 is
        // left as it is and reapplied.
        scaleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (scaleMode == 0) {
                    scaleMode = 1;
                }
                else if (scaleMode == 1) {
                    scaleMode = 2;
                }
                else if (scaleMode == 2) {
                    scaleMode = 3;
                }
                else if (scaleMode == 3) {
                    scaleMode = 4;
                }
                else if (scaleMode == 4) {
                    scaleMode = 0;
                }
                setScaleMode(scaleMode);
            }
        });
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        super.onSurfaceTextureSizeChanged(surfaceTexture, width, height);
        applyTransform();
    }

    /**
     * Builds a fresh matrix on every call so modes never stack, and mode 0 resets to identity.
     * Scaling by -1 about the horizontal centre mirrors left and right: a width of 1080 gives
     * pivot x 540, so a pixel at x 100 moves to 980.
     */
    protected void applyTransform() {
        Matrix transform = new Matrix();
        switch (transformMode) {
            case 0:
                transform.setScale(1, 1, mTextureView.getWidth() / 2, 0);
                mTextureView.setTransform(transform);
                mTextureView.invalidate();
                break;
            case 1:
                transform.setScale(-1, 1, mTextureView.getWidth() / 2, 0);
                mTextureView.setTransform(transform);
                mTextureView.invalidate();
                break;
            case 2:
                transform.setScale(1, -1, 0, mTextureView.getHeight() / 2);
                mTextureView.setTransform(transform);
                mTextureView.invalidate();
                break;
            default:
                break;
        }
    }

    /**
     * 设置播放URL
     *
     * @param url          播放url
     * @param cacheWithPlay 是否边播边缓存
     * @param title        title
     */
    public boolean setUpPlaylist(List<StreamOption> url, boolean cacheWithPlay, String title) {
        // The list is kept so it can be handed to the full-screen instance and reused on return;
        // only the entry at playIndex is played, and an empty list or out-of-range index makes get
        // throw.
        this.playlist = url;
        return setUp(url.get(playIndex).getUrl(), cacheWithPlay, title);
    }

    /**
     * 设置播放URL
     *
     * @param url           播放url
     * @param cacheWithPlay 是否边播边缓存
     * @param cachePath     缓存路径
     * @param title         title
     */
    public boolean setUpPlaylistWithCache(List<StreamOption> url, boolean cacheWithPlay, File cachePath, String title) {
        // Same as setUpPlaylist but with an explicit cache location; this is the variant called
        // when returning from full screen.
        this.playlist = url;
        return setUp(url.get(playIndex).getUrl(), cacheWithPlay, cachePath, title);
    }

    /**
     * The layout must contain moreScale, since initScaleButton uses it without a null check.
     */
    @Override
    public int getLayoutId() {
        return R.layout.sample_video;
    }

    @Override
    public GSYBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {

        // The returned player is cast to this class, so it must be a CustomVideoPlayer; its fields
        // are copied one by one so it plays the same source with the same modes.
        CustomVideoPlayer sampleVideo = (CustomVideoPlayer) super.startWindowFullscreen(context, actionBar, statusBar);
        sampleVideo.playIndex = playIndex;
        sampleVideo.scaleMode = scaleMode;
        sampleVideo.transformMode = transformMode;
        sampleVideo.playlist = playlist;
        sampleVideo.info = info;
        // Only the shown type and label switch to full screen here; the copied scaleMode field
        // keeps its value, so the next tap continues from that mode.
        sampleVideo.setScaleMode(3);

        return sampleVideo;
    }

    @Override
    protected void resolveNormalVideoShow(View oldF, ViewGroup vp, GSYVideoPlayer gsyVideoPlayer) {
        // Called with the full-screen player when leaving full screen; its index, modes and info
        // are copied back, then the kept playlist is set up again with the base class's cache
        // flag, path and title.
        super.resolveNormalVideoShow(oldF, vp, gsyVideoPlayer);
        if (gsyVideoPlayer != null) {
            CustomVideoPlayer sampleVideo = (CustomVideoPlayer) gsyVideoPlayer;
            playIndex = sampleVideo.playIndex;
            scaleMode = sampleVideo.scaleMode;
            transformMode = sampleVideo.transformMode;
            info = sampleVideo.info;
            setUpPlaylistWithCache(playlist, mCache, mCachePath, mTitle);

            // Returning to the normal view always resets the displayed ratio to default.
            setScaleMode(0);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // The saved rotation and the transform are reapplied each time a surface becomes
        // available, after the base class has handled it.
        super.onSurfaceTextureAvailable(surface, width, height);
        restoreRotation();
        applyTransform();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void restoreRotation() {
        // Rotation is restored only after playback has started, using the angle the base class
        // keeps in mRotate.
        if (mHadPlay) {
            mTextureView.setRotation(mRotate);
            mTextureView.requestLayout();
        }
    }

    /**
     * The parameter shadows the field, so this changes only the shown ratio and label, and callers
     * update the field themselves. The type is set through a static GSYVideoType call, then
     * changeTextureViewShowType and requestLayout make the current view pick it up. Values outside
     * 0 to 4 change neither label nor type but still trigger a relayout.
     */
    private void setScaleMode(int scaleMode) {
        if (scaleMode == 1) {
            scaleButton.setText("16:9");
            GSYVideoType.setShowType(GSYVideoType.SCREEN_TYPE_16_9);
        } else if (scaleMode == 2) {
            scaleButton.setText("4:3");
            GSYVideoType.setShowType(GSYVideoType.SCREEN_TYPE_4_3);
        } else if (scaleMode == 3) {
            scaleButton.setText("Full screen");
            GSYVideoType.setShowType(GSYVideoType.SCREEN_TYPE_FULL);
        } else if (scaleMode == 4) {
            scaleButton.setText("Stretch full screen");
            GSYVideoType.setShowType(GSYVideoType.SCREEN_MATCH_FULL);
        } else if (scaleMode == 0) {
            scaleButton.setText("Default");
            GSYVideoType.setShowType(GSYVideoType.SCREEN_TYPE_DEFAULT);
        }
        changeTextureViewShowType();
        if (mTextureView != null)
            mTextureView.requestLayout();
    }

    protected CustomVideoPlayer() {
        super(null);
    }

    public CustomVideoPlayer(Context context) {
        super(context);
    }

    public CustomVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
