package com.melvovio.isubway.subscription;

import android.app.Activity;
import android.view.View;

/**
 * The app's click listener. Kind 18: the terms screen's
 * toolbar close button finishes the activity.
 */
public final class FinishActivityClickListener implements View.OnClickListener {
    public final Object target;
    public final int kind;

    public FinishActivityClickListener(Object target, int kind) {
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
