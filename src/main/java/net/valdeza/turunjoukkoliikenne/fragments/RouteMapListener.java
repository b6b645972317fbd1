/*
 * Page listener for the route map fragment; it only holds a reference to that fragment.
 */
package net.valdeza.turunjoukkoliikenne.fragments;

class RouteMapListener implements WebPageListener {
    final RouteMapFragment owner;

    RouteMapListener(RouteMapFragment routeMapFragment) {
        this.owner = routeMapFragment;
    }
}
