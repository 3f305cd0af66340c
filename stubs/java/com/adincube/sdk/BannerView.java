// Stand-in for the AdinCube SDK's com.adincube.sdk.BannerView (not served): a banner slot the
// layouts hold; it shows nothing.
package com.adincube.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BannerView extends FrameLayout {

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
