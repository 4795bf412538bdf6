package push;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.melvovio.isubway.mexico.R;

/** Tells the user that a link (from a push or a deep link) leads nowhere in this app. */
public final class NotificationFailureDialog extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setMessage(R.string.notification_link_not_supported)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
