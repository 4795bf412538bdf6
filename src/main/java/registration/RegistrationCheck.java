package registration;

import android.content.Context;

import app.push.PushNotifier;
import app.expression.TaskDispatcher;

/** Fetches the push token and lets shouldSendRegister decide whether the push server needs it. */
public final class RegistrationCheck implements Runnable {
    private final PushNotifier pushManager;
    private final Context context;

    public RegistrationCheck(PushNotifier pushManager, Context context) {
        this.pushManager = pushManager;
        this.context = context;
    }

    @Override
    public void run() {
        PushNotifier.fetchToken(new TaskDispatcher(0, pushManager, context));
    }
}
