package net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo;

/**
 * Empty type passed to ImageTouchListener and ImageScaleListener. It carries no data.
 */
class ZoomConfig {
}
