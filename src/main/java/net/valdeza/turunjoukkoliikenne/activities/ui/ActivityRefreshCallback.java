/*
 * Marker interface with no methods, implemented by ActivityRefreshCallbackImpl.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui;

public interface ActivityRefreshCallback {
}
