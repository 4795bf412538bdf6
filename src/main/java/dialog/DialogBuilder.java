package dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.melvovio.isubway.R;

/** Builds the settings drawer's feedback dialog: a title, the view given, send and cancel buttons. */
public final class DialogBuilder {
    private final AlertDialog.Builder builder;

    /** theme 0 takes the context's dialog theme. */
    public DialogBuilder(Context context, int theme) {
        builder = new AlertDialog.Builder(context, theme);
    }

    public void prepare() {
        builder.setTitle(R.string.settings_feedback);
    }

    public void setView(View view) {
        builder.setView(view);
    }

    public void setPositiveListener(DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(R.string.settings_feedback_send, listener);
    }

    public void setNegativeListener(DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(android.R.string.cancel, listener);
    }

    public AlertDialog show() {
        return builder.show();
    }
}
