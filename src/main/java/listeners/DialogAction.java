package listeners;

import android.content.DialogInterface;

/** A dialog button's action, by kind: 1 (a cancel button) cancels the dialog. */
public final class DialogAction implements DialogInterface.OnClickListener {
    private final int kind;

    public DialogAction(int kind) {
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (kind == 1) dialog.cancel();
    }
}
