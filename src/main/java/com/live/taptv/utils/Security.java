package com.live.taptv.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Values handed to the native calls. The token that TokenURL gives is used as it is: nothing is
 * hidden in it, so nothing is decoded here.
 */
public class Security {

    public static String decodeToken(String token) {
        return token;
    }

    /**
     * The app's version code.
     */
    public static int getSecurityCode(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
    }
}
