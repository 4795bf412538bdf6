/*
 * Measures the soft keyboard with a zero-width popup as tall as the screen, which shrinks above
 * the keyboard. Each layout of the popup's view calls measure, which reports the lost height and
 * the orientation to the listener, if one is set. Layouts, and so reports, happen only while the
 * popup is shown.
 */
package keyboard;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * An invisible popup as tall as the screen that resizes with the keyboard (below API 30 there is no
 * inset for it); the height it loses is the keyboard's.
 */
public final class KeyboardPopupWindow extends PopupWindow {
    public KeyboardHeightListener listener;
    public final View anchorView;
    private final View popupView;
    private final Activity activity;

    public KeyboardPopupWindow(Activity activity) {
        super(activity);
        this.activity = activity;
        popupView = new View(activity);
        setContentView(popupView);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        setWidth(0);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        anchorView = activity.findViewById(android.R.id.content);
        popupView.getViewTreeObserver().addOnGlobalLayoutListener(this::measure);
    }

    private void measure() {
        Rect visible = new Rect();
        popupView.getWindowVisibleDisplayFrame(visible);
        // This is the root height less the visible bottom: a 2400 root with a 1500 bottom reports
        // 900. The clamp turns a frame that reaches past the root into 0.
        int keyboardHeight = Math.max(0, anchorView.getRootView().getHeight() - visible.bottom);
        if (listener != null) {
            listener.onKeyboardHeightChanged(keyboardHeight, activity.getResources().getConfiguration().orientation);
        }
    }
}
