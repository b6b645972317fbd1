// A plain stand-in for the Google Maps API (play-services-maps), which needs Google Play services
// that this build runs without. Only the members the app uses are here.
package com.google.android.gms.maps.model;

/**
 * A latitude/longitude rectangle. When southwest.longitude is greater than northeast.longitude the
 * rectangle crosses the 180th meridian.
 */
public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        if (southwest == null || northeast == null) {
            throw new NullPointerException("southwest and northeast must not be null");
        }
        if (northeast.latitude < southwest.latitude) {
            throw new IllegalArgumentException("southern latitude exceeds northern latitude ("
                    + southwest.latitude + " > " + northeast.latitude + ")");
        }
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public boolean contains(LatLng point) {
        return point.latitude >= southwest.latitude && point.latitude <= northeast.latitude
                && lngInside(point.longitude);
    }

    private boolean lngInside(double lng) {
        if (southwest.longitude <= northeast.longitude) {
            return lng >= southwest.longitude && lng <= northeast.longitude;
        }
        return lng >= southwest.longitude || lng <= northeast.longitude;
    }

    public LatLng getCenter() {
        double lat = (southwest.latitude + northeast.latitude) / 2.0;
        double east = northeast.longitude;
        if (east < southwest.longitude) {
            east += 360.0;
        }
        return new LatLng(lat, (southwest.longitude + east) / 2.0);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof LatLngBounds)) {
            return false;
        }
        LatLngBounds other = (LatLngBounds) o;
        return southwest.equals(other.southwest) && northeast.equals(other.northeast);
    }

    @Override
    public int hashCode() {
        return 31 * southwest.hashCode() + northeast.hashCode();
    }

    @Override
    public String toString() {
        return "LatLngBounds{southwest=" + southwest + ", northeast=" + northeast + "}";
    }

    /** Collects points and builds the smallest bounds holding them all. */
    public static final class Builder {
        private double south = Double.POSITIVE_INFINITY;
        private double north = Double.NEGATIVE_INFINITY;
        private double west = Double.NaN;
        private double east = Double.NaN;

        public Builder() {
        }

        public Builder include(LatLng point) {
            south = Math.min(south, point.latitude);
            north = Math.max(north, point.latitude);
            double lng = point.longitude;
            if (Double.isNaN(west)) {
                west = lng;
                east = lng;
            } else if (!inside(lng)) {
                // Grow towards whichever side needs the smaller extension.
                double growWest = (west - lng + 360.0) % 360.0;
                double growEast = (lng - east + 360.0) % 360.0;
                if (growWest < growEast) {
                    west = lng;
                } else {
                    east = lng;
                }
            }
            return this;
        }

        private boolean inside(double lng) {
            if (west <= east) {
                return lng >= west && lng <= east;
            }
            return lng >= west || lng <= east;
        }

        public LatLngBounds build() {
            if (Double.isNaN(west)) {
                throw new IllegalStateException("no included points");
            }
            return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
        }
    }
}
