package com.melvovio.isubway.map;

import android.view.MotionEvent;
import android.view.View;

import app.routing.MainViewModel;

public final class MapTouchListener implements View.OnTouchListener {
    public final MapFragment fragment;

    public MapTouchListener(final MapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onTouch(final View view, final MotionEvent motionEvent)
    {
        final MapFragment fragment = this.fragment;

        // get the touch position from the event
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            fragment.baseScale = motionEvent.getX();
            fragment.defaultZoom = motionEvent.getY();
        }
        // compare the touch position with the previous position
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            fragment.mapScale = motionEvent.getX();
            final float y = motionEvent.getY();
            if ((fragment.baseScale == fragment.mapScale) && (fragment.defaultZoom == y)) {
                // a tap without movement resets the location state
                fragment.mapViewModel.locationState.setValue(MainViewModel.LocationState.UNDEFINED);
            }
        }
        return false;
    }
}
