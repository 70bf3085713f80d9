/*
 * Shows a web page chosen by a subclass in a JavaScript-enabled WebView that exposes a small
 * bridge object to the page. A subclass supplies the layout with setLayoutId before this onCreate
 * runs, and a URL in weburl, with init() being its hook before the last load. Every load goes
 * through beginLoad, which clears the error flag. The WebViewClient sets that flag when an error
 * arrives and, when a page finishes, shows either the web view or the error panel. Links on the
 * same host as weburl stay in the view, and other links go to an external app.
 */
package com.cyrovel.video.activity.parent;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.cyrovel.video.GTCLang;
import com.cyrovel.video.R;
import com.cyrovel.video.activity.PaySuccessActivity;
import com.cyrovel.video.utils.T;
import com.cyrovel.video.widget.ProgressWebView;

public abstract class AbsWebActivity extends BaseActivity implements View.OnClickListener {

    private final String TAG = "IWebActivity";
    protected ProgressWebView webView;
    private View ll_error;
    protected TextView tv_errorload;
    protected String weburl;
    /**
     * Reset by each beginLoad, set by onReceivedError and read in onPageFinished to choose which
     * view is visible.
     */
    private boolean isError = false;
    /**
     * Must be set through setLayoutId before this onCreate, for example in the subclass's onCreate
     * ahead of its super call, because setContentView reads it there.
     */
    private int layoutId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutId);
        initViews();
    }

    private void initViews() {
        webView = findViewById(R.id.webview);
        ll_error = findViewById(R.id.ll_error);
        tv_errorload = findViewById(R.id.tv_failed);
        tv_errorload.setText(GTCLang.getString("web_load_failed"));
        initWebSetting();
        // The subclass hook runs after the web settings and bridge are in place and before the
        // final beginLoad, so a weburl set here is used by that load.
        init();
        beginLoad();
    }

    protected abstract void init();


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            // Reload clears the error flag and loads weburl again, and onPageFinished then decides
            // which view to show.
            case R.id.tv_reload:
                beginLoad();
                break;
        }
    }

    private class JsInterface {
        private Context mContext;

        public JsInterface(Context context) {
            mContext = context;
        }

        @JavascriptInterface
        public void shareDescription(String content) {
            T.showShort(AbsWebActivity.this, GTCLang.getString("lan_w33"));
            ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            // Copies the page-supplied text to the clipboard as plain text with the label "text",
            // after showing a toast.
            cm.setPrimaryClip(ClipData.newPlainText("text", content));
        }

        @JavascriptInterface
        public void paySuccess() {
            Intent intent = new Intent();
            intent.setClass(AbsWebActivity.this, PaySuccessActivity.class);
            startActivity(intent);
            // Opens the success screen and closes this page so that back navigation does not
            // return to it.
            finish();
        }
    }

    private void initWebSetting() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(false);
        webView.addJavascriptInterface(new JsInterface(this), "GTCInterface");
        // Consuming every long click suppresses the WebView's default long-press behaviour, such
        // as text selection.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A null URL does nothing, yet true is still returned, so the WebView does not
                // navigate.
                if (url != null) {
                    // Only the opened page's own site loads here, with the bridge; other sites open in the browser
                    if (TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(weburl).getHost())) {
                        // A link whose host differs from weburl's host, even by subdomain only,
                        // goes to the else branch.
                        view.loadUrl(url);
                    } else {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                }
                // Returning true stops the WebView from handling navigation itself; same-host
                // pages are loaded explicitly through loadUrl.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.e(TAG, "onPageStarted");
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Log.e(TAG, "onReceivedError:" + errorCode);
                // Only sets the flag; the switch to the error panel waits for onPageFinished.
                isError = true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (isError) {
                    Log.e(TAG, "onPageFinished but error");
                    webView.setVisibility(View.GONE);
                    ll_error.setVisibility(View.VISIBLE);
                } else {
                    Log.e(TAG, "onPageFinished and success");
                    ll_error.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                }
            }

        });
        beginLoad();
    }

    protected void beginLoad() {
        // Cleared before every load so that a successful retry after a failure shows the web view
        // again.
        isError = false;
        webView.loadUrl(weburl);
    }

    protected void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }
}
