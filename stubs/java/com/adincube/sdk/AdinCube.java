// Stand-in for the AdinCube SDK's com.adincube.sdk.AdinCube (not served): it keeps what it is
// given and shows no ad.
package com.adincube.sdk;

import android.app.Activity;

public final class AdinCube {

    private static String appKey;

    private AdinCube() {
    }

    public static void setAppKey(String key) {
        appKey = key;
    }

    /** The key last given to setAppKey (for tests). */
    public static String getAppKey() {
        return appKey;
    }

    public static final class Banner {

        private static BannerView loadedView;

        private Banner() {
        }

        public static void load(BannerView bannerView) {
            // Only records the view; no ad is requested or shown in it.
            loadedView = bannerView;
        }

        /** The banner view last given to load (for tests). */
        public static BannerView getLoadedView() {
            return loadedView;
        }
    }

    public static final class Interstitial {

        private static Activity initActivity;
        private static Activity shownActivity;

        private Interstitial() {
        }

        public static void init(Activity activity) {
            initActivity = activity;
        }

        public static void show(Activity activity) {
            // Only records the activity; no interstitial is displayed.
            shownActivity = activity;
        }

        /** The activity last given to init (for tests). */
        public static Activity getInitActivity() {
            return initActivity;
        }

        /** The activity an interstitial was last asked for by show (for tests). */
        public static Activity getShownActivity() {
            return shownActivity;
        }
    }
}
