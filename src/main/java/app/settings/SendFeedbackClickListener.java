package app.settings;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.zipoapps.premiumhelper.PremiumHelper;
import com.zipoapps.premiumhelper.configuration.Configuration;

/**
 * A dialog button's action by kind, as the settings drawer builds it. Kind 1, the feedback dialog's send
 * button: the text entered in the EditText goes to the configured support address as an email.
 */
public final class SendFeedbackClickListener implements DialogInterface.OnClickListener {
    private final Object target;
    private final int kind;

    public SendFeedbackClickListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (kind == 1) {
            EditText text = (EditText) target;
            String email = (String) PremiumHelper.getInstance().remoteConfig.get(Configuration.PH_SUPPORT_EMAIL);
            try {
                text.getContext().startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email))
                        .putExtra(Intent.EXTRA_TEXT, text.getText().toString()));
            } catch (ActivityNotFoundException ignored) {
            }
        }
    }
}
