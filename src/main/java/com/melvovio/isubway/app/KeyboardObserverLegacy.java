/*
 * Tracks soft-keyboard height for a MainViewModel across the activity lifecycle. onCreate builds a
 * KeyboardPopupWindow and onResume posts a UiTaskRunnable built with this observer. onPause clears
 * the popup's listener, and onDestroy clears it and dismisses the popup. Heights reported to
 * onKeyboardHeightChanged are logged and pushed into the view model.
 */
package com.melvovio.isubway.app;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import keyboard.KeyboardHeightListener;
import keyboard.KeyboardPopupWindow;
import app.subscription.Logger;
import app.routing.MainViewModel;

public class KeyboardObserverLegacy implements DefaultLifecycleObserver, KeyboardHeightListener {

    public KeyboardPopupWindow keyboardProvider;

    public final Handler handler;

    public final Activity activity;

    public final MainViewModel viewModel;

    @Override
    public final void onKeyboardHeightChanged(int height, int orientation) {
        String orientationLabel;
        StringBuilder sb = new StringBuilder("onKeyboardHeightChanged in pixels: ");
        sb.append(height);
        sb.append(" ");
        if (orientation == 1) {
            orientationLabel = "portrait";
        }
        else {
            orientationLabel = "landscape";
        }
        sb.append(orientationLabel);
        if (Logger.enabled) {
            Log.i("KeyboardObserverLegacy", sb.toString());
        }
        this.viewModel.keyboardHeight().setValue(height);
    }

    public KeyboardObserverLegacy(Activity activity, MainViewModel routingViewModel) {
        this.activity = activity;
        // Bound to the constructing thread's looper, which must exist; onResume posts to it.
        this.handler = new Handler(Looper.myLooper());
        this.viewModel = routingViewModel;
    }

    @Override
    public final void onCreate(LifecycleOwner lifecycleOwner) {
        Logger.log("KeyboardObserverLegacy", "startUp");
        Activity activity = this.activity;
        this.keyboardProvider = new KeyboardPopupWindow(activity);
    }

    @Override
    public final void onDestroy(LifecycleOwner lifecycleOwner) {
        Logger.log("KeyboardObserverLegacy", "closeKeyboardProvider");
        KeyboardPopupWindow keyboardPopupWindow = this.keyboardProvider;
        // Assumes onCreate has created the provider; clearing the listener before dismissing means
        // the popup no longer references this observer.
        keyboardPopupWindow.listener = null;
        keyboardPopupWindow.dismiss();
    }

    @Override
    public final void onPause(LifecycleOwner lifecycleOwner) {
        Logger.log("KeyboardObserverLegacy", "removeKeyboardObserver");
        // Only the listener is cleared; the popup stays alive for the next onResume.
        this.keyboardProvider.listener = null;
    }

    @Override
    public final void onResume(LifecycleOwner lifecycleOwner) {
        Logger.log("KeyboardObserverLegacy", "setKeyboardObserver");
        UiTaskRunnable runnable = new UiTaskRunnable(this, 0);
        handler.post(runnable);
    }

    @Override
    public final void onStart(LifecycleOwner lifecycleOwner) {
        Logger.log("KeyboardObserverLegacy", "initKeyboardProvider");
    }
}
