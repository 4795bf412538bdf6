// Stand-in for Google Play services maps (model.Dot).
package com.google.android.gms.maps.model;

public final class Dot extends PatternItem {
    public Dot() {
        super(0);
    }
}
