// Stand-in for the Google Maps SDK (see README).
package com.google.android.gms.maps.model;

public final class Marker {
    /**
     * Edits to the options after adding show here, unlike real markers.
     */
    private final MarkerOptions options;
    private Object tag;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public String getTitle() {
        return options.title;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
