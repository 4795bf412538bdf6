package com.melvovio.isubway.subscription;

import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import app.subscription.ConfigurableWebViewClient;
import app.subscription.Logger;
import app.ui.ColorResolver;

import com.melvovio.isubway.R;

/**
 * Shows the terms and conditions page in a WebView under a toolbar.
 */
public class SubscriptionTermsActivity extends AppCompatActivity {

    public static final int DEFAULT_FLAG = 0;

    public Toolbar toolbar;
    public WebView webView;

    @Override
    public final void onBackPressed() {
        // Back first walks the WebView history and only closes the screen from the first page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The style is applied before setContentView so the inflated views pick it up.
        getTheme().applyStyle(R.style.SubscriptionDialogTheme, true);
        setContentView(R.layout.subscription_terms);

        toolbar = findViewById(R.id.sub_terms_toolbar);


        ViewCompat.setOnApplyWindowInsetsListener(toolbar, (view, insets) -> {
            // The toolbar is padded below the status bar.
            view.setPadding(0, insets.getInsets(WindowInsetsCompat.Type.systemBars()).top, 0, 0);
            return insets;
        });

        toolbar.setNavigationIcon(R.drawable.arrow_left_ondark);
        // Color.BLACK is passed as the fallback colour for the icon tint.
        toolbar.getNavigationIcon().setTint(ColorResolver.getColorFromContext(this, R.attr.colorSubscriptionTextOnBackground, Color.BLACK));
        toolbar.setNavigationContentDescription(R.string.close);
        toolbar.setNavigationOnClickListener(new FinishActivityClickListener(this, 18));

        String url = getString(R.string.terms_url);
        Logger.debug("SubscriptionTermsActivity", "webview url = " + url);
        String title = getString(R.string.terms_and_conditions);
        toolbar.setTitle(title);
        Logger.debug("SubscriptionTermsActivity", "webview title = " + title);

        // Get the web view settings instance
        webView = findViewById(R.id.sub_terms_webview);
        WebSettings settings = webView.getSettings();

        // Replaces the WebView's default user agent with the http.agent system property.
        String userAgent = System.getProperty("http.agent");
        settings.setUserAgentString(userAgent);
        settings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new ConfigurableWebViewClient(this, 0));
        // The page is loaded only after the client is set, so the client handles this first load
        // too.
        webView.loadUrl(url);
    }

}
