/*
 * Builds the push-registration URL from the configured "url" template and sends it asynchronously,
 * with PushNotifier as the OkHttp callback that receives the result. RegistrationAdapter creates
 * it with the push token and attaches it to the installation-id task, and the string onToken
 * receives fills the {uid} placeholder.
 */
package app.push;

import app.subscription.Logger;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import okhttp3.Request;

import app.http.HttpClientHolder;

public final class TokenRegistrar implements TokenCallback {

  public final PushNotifier service;

  public final Context context;

  /**
   * The push token, substituted for {token}; the onToken argument fills {uid} instead.
   */
  public final String token;
  /**
   * Becomes "t" or "f" in the {test} placeholder.
   */
  public final boolean testMode;

  public TokenRegistrar(PushNotifier service, Context context, String token, boolean testMode) {
    this.service = service;
    this.context = context;
    this.token = token;
    this.testMode = testMode;
  }

  @Override
  public final void onToken(String token) {
    Context context = this.context;
    PushNotifier service = this.service;
    service.getClass();
    String str = "1.0";
    int versionCode = 0;
    try {
      PackageManager packageManager = context.getPackageManager();
      PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
      str = packageInfo.versionName;
      versionCode = packageInfo.versionCode;
    } catch (PackageManager.NameNotFoundException e10) {
      e10.printStackTrace();
    }
    if (str == null) {
      str = "unknown";
    }
    // Version names containing "Dev" or "CA" report as "Dev", as does any versionCode below 1; a
    // failed package lookup leaves versionCode at 0, so it also yields "Dev" rather than the "1.0"
    // default, e.g. "4.2CA" and code 0 both give "Dev".
    if (str.contains("Dev") || str.contains("CA") || versionCode < 1) {
      str = "Dev";
    }
    String matchStr = AdIdConfig.getValue(context, "url");
    // A null, empty or non-http template sends nothing and only logs that the URL is malformed.
    if (matchStr != null && matchStr.length() > 0 && matchStr.contains("http")) {
      // Every ".dev" is removed from the package name first, e.g. "a.b.dev" becomes "a.b".
      String urlStr =
          matchStr
              .replace("{package}", context.getPackageName().replace(".dev", ""))
              .replace("{uid}", token)
              .replace("{token}", this.token)
              .replace("{version}", str)
              .replace("{test}", this.testMode ? "t" : "f")
              .replace("{platform}", "android");
      // Only the URL template is logged so the ids and the push token stay out of the log
      Logger.info("T3.e", matchStr);
      // The user agent is the notifier's userAgent, which PushNotifier.setUp fills with the app's
      // user agent; it is empty until then.
      Request request =
          new Request.Builder().url(urlStr).header("User-Agent", service.userAgent).tag(context)
              .build();
      // The call runs asynchronously; PushNotifier.onResponse or onFailure then clears its sending
      // flag.
      FirebasePerfOkHttpClient.enqueue(HttpClientHolder.client.newCall(request), service);
      Logger.info("T3.e", "register request [" + matchStr + "] sent");
      return;
    }
    Log.d("T3.e", "register url malformed");
  }
}
