package net.valdeza.turunjoukkoliikenne.fragments;

/**
 * Marks the listener a WebExternalPageFragment hands its finished loads to; WebPageClient acts on
 * the owner of a RouteMapListener.
 */
public interface WebPageListener {
}
