/*
 * Touch states for TouchImageView; the drag listener acts only in NONE, DRAG or FLING.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo;

enum TouchMode {
    NONE,
    DRAG,
    ZOOM,
    FLING,
    ANIMATE_ZOOM
}
