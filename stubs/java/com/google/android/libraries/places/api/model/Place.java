// A plain stand-in for the Google Places SDK (com.google.android.libraries.places), which needs
// Google Play services and Google's servers that this build runs without. Only the members the app
// uses are here.
package com.google.android.libraries.places.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

/** A named place with an address and coordinates; any of them may be null. Made with builder(). */
public final class Place implements Parcelable {

    /** The place data a caller can ask for. */
    public enum Field {
        /**
         * Only these four fields exist in this stub; the Places SDK's Place.Field has many more,
         * such as PHONE_NUMBER and ADDRESS_COMPONENTS.
         */
        ID, NAME, LAT_LNG, ADDRESS
    }

    private final String id;
    private final String name;
    private final String address;
    private final LatLng latLng;

    private Place(Builder b) {
        this.id = b.id;
        this.name = b.name;
        this.address = b.address;
        this.latLng = b.latLng;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    @Override
    public String toString() {
        return "Place{id=" + id + ", name=" + name + ", address=" + address + ", latLng=" + latLng + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(name);
        out.writeString(address);
        out.writeInt(latLng != null ? 1 : 0);
        if (latLng != null) {
            out.writeDouble(latLng.latitude);
            out.writeDouble(latLng.longitude);
        }
    }

    public static final Parcelable.Creator<Place> CREATOR = new Parcelable.Creator<Place>() {
        @Override
        public Place createFromParcel(Parcel in) {
            Builder b = builder().setId(in.readString()).setName(in.readString()).setAddress(in.readString());
            if (in.readInt() != 0) {
                b.setLatLng(new LatLng(in.readDouble(), in.readDouble()));
            }
            return b.build();
        }

        @Override
        public Place[] newArray(int size) {
            return new Place[size];
        }
    };

    public static final class Builder {
        private String id;
        private String name;
        private String address;
        private LatLng latLng;

        Builder() {
        }

        public Builder setId(String id) {
            this.id = id;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setAddress(String address) {
            this.address = address;
            return this;
        }

        public Builder setLatLng(LatLng latLng) {
            this.latLng = latLng;
            return this;
        }

        public Place build() {
            return new Place(this);
        }
    }
}
