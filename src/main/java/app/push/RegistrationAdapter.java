package app.push;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.firebase.installations.FirebaseInstallations;

import app.jobs.CallbackAdapter;

/** Token callback that registers a fetched push token with the installation id (the app's part of a merged
 * class; the library parts are in leftout/app/push/RegistrationAdapter.java). */
public final class RegistrationAdapter implements TokenCallback {
  public final Object argument;
  public final Object target;
  public final boolean flag;

  /** Stores the first object as target and the second as argument. */
  public RegistrationAdapter(boolean z, Object obj, Object obj2) {
    target = obj;
    argument = obj2;
    flag = z;
  }

  @Override
  public void onToken(String token) {
    // Works only when built with a PushNotifier as target and a Context as argument; any other
    // pairing makes these casts throw ClassCastException.
    PushNotifier pushManager = (PushNotifier) target;
    pushManager.getClass();
    // The token fetched here becomes the registrar's stored token. The registrar runs when the
    // installations task completes.
    TokenRegistrar registerer = new TokenRegistrar(pushManager, (Context) argument, token, flag);
    Task task = FirebaseInstallations.getInstance().getId();
    task.addOnCompleteListener(new CallbackAdapter(registerer, 20));
  }
}
