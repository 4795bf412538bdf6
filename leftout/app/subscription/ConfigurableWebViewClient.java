// [lines 1-4 stand in src/main/java/app/subscription/ConfigurableWebViewClient.java]
import android.util.Log;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
// [lines 10-15 stand in src/main/java/app/subscription/ConfigurableWebViewClient.java]
import com.melvovio.isubway.svg.MelvovioMapView;
import com.zipoapps.premiumhelper.ui.settings.delete_account.PhDeleteAccountActivity;

import app.analytics.Analytics;
import core.AppHolder;
import app.logging.AppLog;
import app.map.JsResultCallback;
import app.map.SvgLog;
import app.runtime.DispatchRunnable;
import app.settings.SettingsFragment;

/**
 * A single client for several hosts. The mode selects the behaviour and the type target is cast
 * to: 0 SubscriptionTermsActivity, 1 MelvovioMapView, 2 PhDeleteAccountActivity, 3 e3.d, 4
 * SettingsFragment. A mismatched pair throws ClassCastException on the first callback that casts.
 // [lines 31-47 stand in src/main/java/app/subscription/ConfigurableWebViewClient.java]
            case 4:
                if (webResourceRequest.getUrl().toString().startsWith("https://www.metroguide.example/") || webResourceRequest.getUrl().toString().startsWith("https://metroguide.example/")) {
                    return false;
                }
                Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(webResourceRequest.getUrl().toString()));
                // Runs before leaving the app for the external viewer.
                Analytics.prepareExternalLaunch();
                ((SettingsFragment) target).startActivity(intent2);
                return true;
            default:
                return super.shouldOverrideUrlLoading(webView, webResourceRequest);

        }
    }

    // [shouldOverrideUrlLoading(WebView, String), map mode 1 only, stands in src/main/java/app/subscription/ConfigurableWebViewClient.java]

    @Override
    public void onPageFinished(WebView webView, String str) {
        switch (mode) {
            // [case 1 stands in src/main/java/app/subscription/ConfigurableWebViewClient.java]
            case 2:
                if (p8.i_2.R0(String.valueOf(str), "submitted.formspark.io", false)) {
                    PhDeleteAccountActivity pHDeleteAccountActivity = (PhDeleteAccountActivity) this.target;
                    pHDeleteAccountActivity.setResult(1347566);
                    pHDeleteAccountActivity.e.postDelayed(new DispatchRunnable(pHDeleteAccountActivity, 20), 800L);
                }
                return;
            case 4:
                super.onPageFinished(webView, str);
                AppLog.log("i", "Webview onPageFinished");
                return;
            default:
                super.onPageFinished(webView, str);
        }
    // [lines 107-120 stand in src/main/java/app/subscription/ConfigurableWebViewClient.java]
            // Mode 3 has no error handling beyond the default.
            case 3:
            default:
                super.onReceivedError(webView, webResourceRequest, webResourceError);
                return;
            case 4:
                super.onReceivedError(webView, webResourceRequest, webResourceError);
                AppLog.log("i", "Webview failed to load");

                AppLog.log("i", "failure [" + webResourceError.getDescription() + "] code [" + webResourceError.getErrorCode() + "]");
                // The toast needs an attached activity. ERROR_UNKNOWN is ignored here as in mode
                // 0.
                if (((SettingsFragment) target).getActivity() != null && webResourceError.getErrorCode() != -1) {
                    Toast.makeText(((SettingsFragment) target).getActivity(), R.string.netWorkFailureSubTnC, 0).show();
                    AppHolder.Instance.navigator.onLoadError();
                    ((SettingsFragment) target).statusView.animate().alpha(0f).setDuration(200L).start();
                }
                return;
        }
    }

    @Override
    public boolean onRenderProcessGone(WebView webView, RenderProcessGoneDetail renderProcessGoneDetail) {
        switch (mode) {
            // Returning true reports the renderer loss as handled, so the app process is not
            // killed. The dead WebView must then be destroyed and never reused.
            case 3:
                Log.w("NativeBridge", "WebView renderer gone: " + renderProcessGoneDetail.toString() + "for WebView: " + webView);
                e3.b_2 bVar = (e3.d) this.target;
                // The replacement happens only when the lost WebView is the same instance that f()
                // returns.
                if (bVar.f() == webView) {
                    Log.w("NativeBridge", "Deallocating the Native bridge as it is unusable. No further events will be generated for this session.");
                    bVar.b = new i3.a_2(null);
                }
                webView.destroy();
                return true;
            default:
                return super.onRenderProcessGone(webView, renderProcessGoneDetail);
        }
    }

    @Override
    public void onScaleChanged(WebView view, float oldScale, float newScale) {
        switch (mode) {
            // [case 1 stands in src/main/java/app/subscription/ConfigurableWebViewClient.java]
            default:
                super.onScaleChanged(view, oldScale, newScale);
                return;
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
        switch (mode) {
            // [case 1 stands in src/main/java/app/subscription/ConfigurableWebViewClient.java]
            default:
                return super.shouldInterceptRequest(webView, webResourceRequest);
        }
    }
}
