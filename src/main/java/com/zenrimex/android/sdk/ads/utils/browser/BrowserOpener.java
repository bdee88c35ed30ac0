/*
 * Opens the ad's resUrl in a new web view hosted by a full-screen dialog with no title bar. Each
 * call creates its own web view and dialog. Dismissing the dialog destroys that web view and then
 * runs the caller's optional dismiss listener.
 */
package com.zenrimex.android.sdk.ads.utils.browser;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.webkit.WebView;

import com.zenrimex.android.sdk.ads.self.entity.AdContent;
import com.zenrimex.android.sdk.ads.utils.views.YumiWebviewClient;
import com.zenrimex.android.sdk.ads.utils.widget.WebViewFactory;

/**
 * The built-in browser: the ad's link (resUrl) in a full-screen dialog; back closes it.
 */
public final class BrowserOpener {

    private BrowserOpener() {
    }

    public static void open(Activity activity, AdContent content) {
        open(activity, content, null);
    }

    public static void open(Activity activity, AdContent content, final DialogInterface.OnDismissListener onDismissListener) {
        final WebView webView = WebViewFactory.createWebView(activity);
        webView.setWebViewClient(new YumiWebviewClient());
        Dialog dialog = new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
        dialog.setContentView(webView);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The web view belongs to this dialog alone, so it is destroyed on every dismissal
                // before the caller's listener runs.
                webView.destroy();
                if (onDismissListener != null) {
                    onDismissListener.onDismiss(dialog);
                }
            }
        });
        // The page starts loading before the dialog is shown, so it may already be rendering when
        // the dialog appears.
        webView.loadUrl(content.getResUrl());
        dialog.show();
    }
}
