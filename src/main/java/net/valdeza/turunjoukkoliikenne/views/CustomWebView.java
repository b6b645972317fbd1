/*
 * A WebView that passes each scroll change on to one optional listener after the base class has
 * handled it.
 */
package net.valdeza.turunjoukkoliikenne.views;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class CustomWebView extends WebView {
    public CustomWebView(Context context) {
        super(context);
    }
    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public CustomWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * This stays null until a callback is set, and while it is null scrolling runs only the base
     * behaviour.
     */
    private ScrollCallback scrollCallback = null;

    @Override
    protected void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
        super.onScrollChanged(left, top, oldLeft, oldTop);
        if (scrollCallback != null) {
            scrollCallback.onScrollChanged(left, top, oldLeft, oldTop);
        }
    }

    /**
     * Replaces any earlier callback, and passing null stops the forwarding.
     */
    public void setOnScrollChangedCallback(
            ScrollCallback scrollChangedCallback) {
        this.scrollCallback = scrollChangedCallback;
    }
}
