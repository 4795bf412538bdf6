/*
 * One WebViewClient whose behaviour is chosen per callback by mode, and each override switches on
 * it. Mode 0 keeps the site's own pages inside the WebView and sends every other link to an
 * external viewer. In mode 0, a main-frame load error closes the terms screen. Mode 1 blocks all
 * navigation, runs the map's init script each time a page finishes, tracks the zoom factor and
 * answers favicon requests itself. Any other case falls through to the WebViewClient default.
 */
package app.subscription;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.melvovio.isubway.R;
import com.melvovio.isubway.subscription.SubscriptionTermsActivity;
import com.melvovio.isubway.svg.MelvovioMapView;

import app.map.SvgLog;

/**
 * The terms page's client (mode 0, target SubscriptionTermsActivity) and the map page's (mode 1,
 * target MelvovioMapView). The merged class's other modes (SDK delete-account page, ad native
 * bridge, settings WebView) are in leftout/.
 */
public final class ConfigurableWebViewClient extends WebViewClient {
    /**
     * Picks the branch in each override; a mode other than 0 or 1 leaves every callback at the
     * WebViewClient default.
     */
    public final int mode;
    /**
     * Cast to SubscriptionTermsActivity in the mode 0 branches and to MelvovioMapView in the mode
     * 1 branches, so it must match the mode or the cast throws ClassCastException.
     */
    public final Object target;

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        switch (mode) {
            case 0:
                // Returning false lets the WebView load the site's own pages in place, with or
                // without the www host.
                if (webResourceRequest.getUrl().toString().startsWith("https://www.metroguide.example/") || webResourceRequest.getUrl().toString().startsWith("https://metroguide.example/")) {
                    return false;
                }
                // Any other URL, such as a link to another domain, is handed to an ACTION_VIEW
                // intent started from the activity, and returning true cancels the load in this
                // WebView.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webResourceRequest.getUrl().toString()));
                ((SubscriptionTermsActivity) target).startActivity(intent);
                return true;
            default:
                return super.shouldOverrideUrlLoading(webView, webResourceRequest);

        }
    }

    public ConfigurableWebViewClient(Object target, int mode) {
        super();
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        switch (mode) {
            case 0:
                super.onReceivedError(webView, webResourceRequest, webResourceError);
                // ERROR_UNKNOWN is ignored. Any other code on the main frame shows a short toast and
                // closes the screen.
                if (webResourceRequest.isForMainFrame() && webResourceError.getErrorCode() != ERROR_UNKNOWN) {
                    Toast.makeText((SubscriptionTermsActivity) target, R.string.netWorkFailureSubTnC, Toast.LENGTH_SHORT).show();
                    ((SubscriptionTermsActivity) target).finish();
                }
                return;
            default:
                super.onReceivedError(webView, webResourceRequest, webResourceError);
                return;
        }
    }

    /**
     * In mode 1 every URL is refused after a log line, so the map page never navigates away. The
     * request-based overload falls to the WebViewClient default, which forwards here, so mode 1
     * blocks both paths.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String str) {
        switch (mode) {
            case 1:
                SvgLog.debug("com.melvovio.isubway.svg.MelvovioMapView", "shouldOverrideUrlLoading");
                return true;
            default:
                return super.shouldOverrideUrlLoading(webView, str);
        }
    }

    @Override
    public void onPageFinished(WebView webView, String str) {
        switch (mode) {
            case 1:
                MelvovioMapView target = (MelvovioMapView) this.target;
                SvgLog.debug("com.melvovio.isubway.svg.MelvovioMapView", "initJs [" + target.initData + "]");
                // Runs after every finished load. initData is placed inside a JavaScript template
                // literal, so initData abc gives javascript:Melvovio.Map.init(`abc`), and the null
                // callback discards any result.
                target.evaluateJavascript("javascript:Melvovio.Map.init(`" + target.initData + "`)", null);
                return;
            default:
                super.onPageFinished(webView, str);
        }
    }

    @Override
    public void onScaleChanged(WebView view, float oldScale, float newScale) {
        switch (mode) {
            case 1:
                super.onScaleChanged(view, oldScale, newScale);
                ((MelvovioMapView) target).scale = newScale;
                return;
            default:
                super.onScaleChanged(view, oldScale, newScale);
                return;
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
        switch (mode) {
            case 1:
                WebResourceResponse response = null;
                // Only subresource requests whose path ends in /favicon.ico are answered here,
                // with an image/png response that has no encoding and no data. The null returned
                // for everything else lets the WebView load it normally.
                if (!webResourceRequest.isForMainFrame() && webResourceRequest.getUrl().getPath() != null && webResourceRequest.getUrl().getPath().endsWith("/favicon.ico")) {
                    try {
                        SvgLog.debug("com.melvovio.isubway.svg.MelvovioMapView", "shouldInterceptRequest intercepted favicon, returning fake png");
                        response = new WebResourceResponse("image/png", null, null);
                    } catch (Exception unused) {
                        unused.printStackTrace();
                    }
                }
                return response;
            default:
                return super.shouldInterceptRequest(webView, webResourceRequest);
        }
    }
}
