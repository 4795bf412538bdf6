package com.applovin.impl.a.a;

import android.app.Activity;
import android.view.View;

/**
 * The app's click listener stored under a merged library name. Kind 18: the terms screen's
 * toolbar close button finishes the activity.
 */
public final class c_2 implements View.OnClickListener {
    public final Object target;
    public final int kind;

    public c_2(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            default:
                ((Activity) target).finish();
        }
    }
}
