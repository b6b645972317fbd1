package net.valdeza.turunjoukkoliikenne.views;

/**
 * Told of each scroll of a CustomWebView, with the new and the old scroll origin.
 */
public interface ScrollCallback {
    void onScrollChanged(int left, int top, int oldLeft, int oldTop);
}
