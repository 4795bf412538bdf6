// Cut from MapFragment.onCreateView: a registration of the fragment in a static slot of an
// obfuscated library holder that nothing reads; the page's bridge reaches the fragment through
// the map view's action listener (mapView.setActionListener(this)).
        com.bumptech.glide.c.b = ClickHandler(
            this,
            27
        )
