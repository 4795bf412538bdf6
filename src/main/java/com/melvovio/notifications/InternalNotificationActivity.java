/*
 * Shows an in-app notification as a dialog built from a Bundle passed under the intent extra
 * "intentRemoteMessage". onCreate fills the title and body and decides from mxd_type whether a
 * positive button with a link is shown, then labels both buttons. It also registers itself as
 * PushNotifier's notification listener, so a newer notification closes it through
 * onNewNotification. A positive tap opens the link either inside the urlCallback's WebView
 * container or through an ACTION_VIEW intent. Both buttons finish the activity.
 */
package com.melvovio.notifications;

import app.subscription.Logger;

import app.push.NewNotificationListener;
import app.push.NotificationHandler;
import app.push.PushNotifier;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import com.melvovio.isubway.app.AdRefreshOrLinkRunnable;

import app.metro.MetroNetwork;

import app.util.ScreenUtils;

public class InternalNotificationActivity extends AppCompatActivity implements View.OnClickListener, NewNotificationListener {
    /**
     * This is set only when the type is URL or DEEPLINK and the link is non-empty;
     * positiveButtonTapped opens something only when it is non-null.
     */
    public String deepLinkUrl;
    public String fallbackDeepLink;
    /**
     * The buttons get their listeners only inside the branch that sets this field, so the button
     * handlers always see it non-null.
     */
    public Bundle messageBundle;
    public TextView titleView;

    /**
     * Closes the dialog without opening any link.
     */
    public void negativeButtonTapped(View v) {
        Logger.log("InternalNotificationActivity", "negativeButtonTapped");
        Bundle bundle = new Bundle();
        bundle.putString("messageid", this.messageBundle.getString("mxd_msg_id"));
        v.getContext();
        Logger.log("g", "Handler null, try to call directly");
        finish();
    }

    public void onClick(View v) {
        // Only the two button ids are handled; clicks from any other view are ignored.
        if (v.getId() == R.id.MXD_NEGATIVE_BUTTON) {
            negativeButtonTapped(v);
        } else if (v.getId() == R.id.MXD_POSITIVE_BUTTON) {
            positiveButtonTapped(v);
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log("InternalNotificationActivity", "onCreate");
        String messageKey = "intentRemoteMessage";
        boolean hasNegativeText = false;
        Bundle extras = getIntent().getExtras();
        // Both a present extras Bundle and a set key are required; getBundle still returns null if
        // the value is not a Bundle, which the next check catches.
        if (!(extras == null || extras.get(messageKey) == null)) {
            Bundle bundle = extras.getBundle(messageKey);
            if (bundle != null) {
                this.messageBundle = bundle;
                Bundle savebundle = new Bundle();
                savebundle.putString("messageid", this.messageBundle.getString("mxd_msg_id"));
                Logger.log("g", "Handler null, try to call directly");
                String type = bundle.getString("mxd_type");
                Logger.log("InternalNotificationActivity", "type = " + type);
                // getInt returns 0 when no custom layout is given, and 0 selects the default
                // dialog layout.
                int layoutId = extras.getInt("custom_text_layout");
                if (layoutId == 0) {
                    setContentView(R.layout.medixor_default_dialog);
                } else {
                    setContentView(layoutId);
                }
                this.titleView = (TextView) findViewById(R.id.MXD_TITLE);
                TextView desc = (TextView) findViewById(R.id.MXD_DESCRIPTION);
                TextView btn_positive = (TextView) findViewById(R.id.MXD_POSITIVE_BUTTON);
                btn_positive.setOnClickListener(this);
                TextView btn_negative = (TextView) findViewById(R.id.MXD_NEGATIVE_BUTTON);
                btn_negative.setOnClickListener(this);
                StringBuilder builder = new StringBuilder();
                builder.append(bundle);
                Log.d("InternalNotificationActivity", builder.toString());
                this.titleView.setText(bundle.getString("mxd_title"));
                desc.setText(bundle.getString("mxd_body"));
                Logger.log("InternalNotificationActivity", "title = " + this.titleView.getText());
                Logger.log("InternalNotificationActivity", "desc = " + desc.getText());
                String url;
                String deepLink;
                // The type match is case-sensitive, and the constant-first equals is null-safe.
                // The positive button shows only when the matching link is non-empty.
                if ("URL".equals(type) && (url = bundle.getString("mxd_doc_url")) != null && url.length() > 0) {
                    btn_positive.setVisibility(View.VISIBLE);
                    this.deepLinkUrl = bundle.getString("mxd_doc_url");
                    Logger.log("InternalNotificationActivity", "deepLink = " + this.deepLinkUrl);
                } else if ("DEEPLINK".equals(type) && (deepLink = bundle.getString("mxd_deeplink")) != null
                        && deepLink.length() > 0) {
                    btn_positive.setVisibility(View.VISIBLE);
                    this.deepLinkUrl = bundle.getString("mxd_deeplink");
                    this.fallbackDeepLink = bundle.getString("mx_deeplink_url");
                    Logger.log("InternalNotificationActivity", "deepLink = " + this.deepLinkUrl);
                    Logger.log("InternalNotificationActivity", "fallbackDeepLink = " + this.fallbackDeepLink);
                } else {
                    // With no usable link, the positive button is removed from the layout and the
                    // negative button gets an extra layout rule so it stands alone.
                    btn_positive.setVisibility(View.GONE);
                    // The cast requires the negative button's parent to be a RelativeLayout.
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) btn_negative.getLayoutParams();
                    layoutParams.addRule(21);
                    btn_negative.setLayoutParams(layoutParams);
                }
                String negativeText = bundle.getString("mx_negative_button");
                if (negativeText != null && negativeText.length() > 0) {
                    hasNegativeText = true;
                }
                // A custom negative label wins. Otherwise the label is one framework string id
                // when a positive button is shown and another when the button stands alone.
                if (hasNegativeText) {
                    btn_negative.setText(bundle.getString("mx_negative_button"));
                } else if (btn_positive.getVisibility() == View.VISIBLE) {
                    btn_negative.setText(getString(17039360));
                } else {
                    btn_negative.setText(getString(17039370));
                }
                String positiveText = bundle.getString("mx_positive_button");
                // A missing or empty positive label falls back to a framework string id.
                if (positiveText == null || positiveText.length() <= 0) {
                    btn_positive.setText(getString(17039370));
                } else {
                    btn_positive.setText(bundle.getString("mx_positive_button"));
                }
            }
        }
        // This runs even when no message was found and overwrites any previously registered
        // listener.
        PushNotifier.getInstance().notificationListener = this;
    }

    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.log("InternalNotificationActivity", "onNewIntent");
    }

    public void onNewNotification() {
        Logger.log("InternalNotificationActivity", "onNewNotification");
        // Any exception from finish() is printed and not rethrown.
        try {
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void positiveButtonTapped(View v) {
        Logger.log("InternalNotificationActivity", "positiveButtonTapped");
        Bundle data = new Bundle();
        data.putString("messageid", this.messageBundle.getString("mxd_msg_id"));
        v.getContext();
        Logger.log("g", "Handler null, try to call directly");
        // With no link, nothing is opened, but the activity still finishes below.
        if (this.deepLinkUrl != null) {
            NotificationHandler.getInstance();
            String title = this.titleView.getText().toString();
            String url = this.deepLinkUrl;
            Logger.log("T3.e", "launchUrl " + url);
            if (url != null) {
                // The "http" prefix also matches https. The casts require the callback's
                // container, preferencesReadyDep and cache fields to be a View, a Toolbar and a
                // WebView.
                if (url.startsWith("http") && PushNotifier.getInstance().urlCallback != null) {
                    Logger.log("T3.e", "url callback set, using this");
                    MetroNetwork callback = PushNotifier.getInstance().urlCallback;
                    View container = (View) callback.container;
                    container.setVisibility(View.VISIBLE);
                    ((Toolbar) callback.preferencesReadyDep).setTitle(title);
                    WebView webView = (WebView) callback.cache;
                    // The user agent is set before loadUrl so that the page request already
                    // carries it.
                    webView.getSettings().setUserAgentString(ScreenUtils.getUserAgent(container.getContext()));
                    webView.loadUrl(url);
                } else {
                    Logger.log("T3.e", "internal deep link or url callback not set");
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    if (PushNotifier.getInstance().urlCallback != null) {
                        MetroNetwork callback = PushNotifier.getInstance().urlCallback;
                        // The Handler uses the current thread's looper, and the runnable with code
                        // 11 receives the intent after 500 ms.
                        new Handler(Looper.myLooper()).postDelayed(new AdRefreshOrLinkRunnable(11, callback, intent), 500L);
                    } else {
                        try {
                            // This is a substring test, so the host text anywhere in the URL
                            // blocks the direct start. A startActivity failure, such as no app
                            // handling the link, is caught and printed.
                            if (!url.contains("www.transitapp.example")) {
                                startActivity(intent);
                            } else {
                                // links to the own site are not handed to another app
                                PushNotifier.getInstance();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        // The activity finishes on every path, whether or not a link was opened.
        finish();
    }
}
