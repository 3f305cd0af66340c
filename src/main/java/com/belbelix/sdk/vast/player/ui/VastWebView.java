/*
 * Shows a VAST resource in a WebView by wrapping it in a minimal full-size HTML page. A static
 * resource becomes an img and an iframe resource becomes an iframe that points at the value; any
 * other type is inserted as raw HTML. The view is built transparent and invisible, so a loaded
 * page stays unseen until show is called from inside the package. Touches are consumed here and
 * never passed to super, so the page itself gets no touch input and a finger-up becomes a
 * performClick on the view.
 */
package com.belbelix.sdk.vast.player.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.belbelix.sdk.vast.domain.VastResource;

/**
 * Shows a VAST resource (static image, HTML or iframe). It starts hidden; a tap on it is a click
 * on the view, since the click-through comes from the model rather than from the resource.
 */
public class VastWebView extends WebView {

    @SuppressLint("SetJavaScriptEnabled")
    public VastWebView(@NonNull Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        setBackgroundColor(Color.TRANSPARENT);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        // Both alpha and visibility hide the view, and show resets both; resetting only one of
        // them would leave the view unseen.
        setAlpha(0f);
        setVisibility(INVISIBLE);
    }

    public void loadResource(@NonNull VastResource resource) {
        final String body;
        switch (resource.type) {
            case STATIC:
                // The value is used as the image URL. object-fit: contain scales the image to fill
                // the view without cropping it.
                body = "<img src=\"" + resource.value + "\" style=\"width:100%;height:100%;object-fit:contain\"/>";
                break;
            case IFRAME:
                body = "<iframe src=\"" + resource.value
                        + "\" frameborder=\"0\" scrolling=\"no\" style=\"width:100%;height:100%\"></iframe>";
                break;
            default:
                // Covers the HTML type, whose value is already markup and becomes the page body
                // unchanged.
                body = resource.value;
                break;
        }
        // The viewport meta tag and the zero margins and padding make the wrapped content fill the
        // view exactly. The base URL and the history URL are both null.
        loadDataWithBaseURL(null, "<html><head><meta name=\"viewport\" content=\"width=device-width\"/>"
                + "<style>html,body{margin:0;padding:0;height:100%}</style></head><body>" + body
                + "</body></html>", "text/html", "UTF-8", null);
    }

    void show() {
        setAlpha(1f);
        setVisibility(VISIBLE);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_UP produces a click, so one tap gives one click.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
        }
        // Returning true for every action keeps the rest of the gesture coming to this view.
        return true;
    }
}
