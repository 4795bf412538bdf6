package push;

import android.content.Context;

import app.push.PushNotifier;
import app.push.RegistrationAdapter;

/** Fetches the push token and sends it to the push server, in test mode or not. */
public final class RegisterTask implements Runnable {
    private final boolean testEnabled;
    private final PushNotifier registrar;
    private final Context context;

    public RegisterTask(boolean testEnabled, PushNotifier registrar, Context context) {
        this.testEnabled = testEnabled;
        this.registrar = registrar;
        this.context = context;
    }

    @Override
    public void run() {
        PushNotifier.fetchToken(new RegistrationAdapter(testEnabled, registrar, context));
    }
}
