/*
 * Static helper: isVisible is true only for VISIBLE, so both INVISIBLE and GONE views count as not
 * visible.
 */
package com.belbelix.sdk.utils;

import android.support.annotation.NonNull;
import android.view.View;

public final class ViewUtils {

    private ViewUtils() {
    }

    /**
     * @return whether the view's visibility is {@link View#VISIBLE}
     */
    public static boolean isVisible(@NonNull View view) {
        return view.getVisibility() == View.VISIBLE;
    }
}
