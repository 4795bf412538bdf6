/*
 * Logs a fixed "changed" message under tag h0 each time the change callback fires.
 */
package app.route;

import app.subscription.Logger;
import app.widget.ChangeCallback;

public final class ChangedListener implements ChangeCallback {
    @Override
    public final void onChanged() {
        Logger.log("h0", "changed");
    }
}
