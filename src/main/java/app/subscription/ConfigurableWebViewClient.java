package app.subscription;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.melvovio.isubway.R;
import com.melvovio.isubway.subscription.SubscriptionTermsActivity;

/**
 * The terms page's client (mode 0, target SubscriptionTermsActivity). The merged class's other
 * modes (map view, SDK delete-account page, ad native bridge, settings WebView) are in leftout/.
 */
public final class ConfigurableWebViewClient extends WebViewClient {
    public final int mode;
    public final Object target;

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        switch (mode) {
            case 0:
                // Pages on the site, with or without www, stay in the WebView. Any other URL opens
                // externally through ACTION_VIEW, and returning true cancels the in-view load.
                if (webResourceRequest.getUrl().toString().startsWith("https://www.metroguide.example/") || webResourceRequest.getUrl().toString().startsWith("https://metroguide.example/")) {
                    return false;
                }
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
                // -1 is WebViewClient.ERROR_UNKNOWN and is ignored. Any other code shows a short
                // toast (0 is LENGTH_SHORT) and closes the screen.
                if (webResourceError.getErrorCode() != -1) {
                    Toast.makeText((SubscriptionTermsActivity) target, R.string.netWorkFailureSubTnC, 0).show();
                    ((SubscriptionTermsActivity) target).finish();
                }
                return;
            default:
                super.onReceivedError(webView, webResourceRequest, webResourceError);
                return;
        }
    }
}
