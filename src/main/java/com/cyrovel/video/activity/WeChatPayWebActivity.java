/*
 * Shows a payment page in a ProgressWebView loaded from the "weburl" extra and registers a
 * JsInterface as "PayInterface" so the page can call back. paySuccess shows a loading dialog and
 * calls getInfo, which schedules an IUser request; fetchResult then hides the loading dialog and
 * shows a success PayAlertView whose close button finishes the activity. payFail shows a failure
 * alert that only dismisses, and payBack closes the screen. The WebViewClient records load errors
 * in isError and, when a page finishes, shows either the web view or ll_error.
 */
package com.cyrovel.video.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrovel.video.R;
import com.cyrovel.video.activity.parent.BaseActivity;
import com.cyrovel.video.http.factory.ScheduleFactory;
import com.cyrovel.video.http.userinfo.IUser;
import com.cyrovel.video.http.userinfo.UserCallBack;
import com.cyrovel.video.utils.ILog;
import com.cyrovel.video.widget.Loading;
import com.cyrovel.video.widget.PayAlertView;
import com.cyrovel.video.widget.ProgressWebView;

public class WeChatPayWebActivity extends BaseActivity implements View.OnClickListener {
    String TAG = "WeChatPayWebActivity";
    private TextView tv_back;
    private ProgressWebView webView;
    private LinearLayout ll_error;
    private String weburl, title;
    private Loading loading;
    private Handler mainHandler;
    /**
     * Set to true when the WebView navigates to a URL containing pay_success.php.
     */
    boolean isPaySuccess = false;
    private PayAlertView payAlertView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_we_chat_pay_web);
        loading = new Loading(this);
        loading.setCancelable(false);
        // JavascriptInterface methods are called on a WebView background thread, so dialog show
        // and dismiss calls are posted to the main looper through this handler.
        mainHandler = new Handler(Looper.getMainLooper());
        payAlertView = new PayAlertView(this);
        // Not cancelable, so the dialog closes only through its close listener.
        payAlertView.setCancelable(false);
        initView();
        initWebSetting();
    }

    private void initView() {
        tv_back = (TextView) findViewById(R.id.tv_back);
        tv_back.setOnClickListener(this);
        // The extras are read here, before initWebSetting calls beginLoad, so weburl is already
        // set when loading starts.
        weburl = getIntent().getStringExtra("weburl");
        title = getIntent().getStringExtra("webtitle");
        webView = (ProgressWebView) findViewById(R.id.webview);
        ll_error = (LinearLayout) findViewById(R.id.ll_error);
        ((TextView) findViewById(R.id.tv_title)).setText(title);
    }

    /**
     * Reset only in beginLoad, set by onReceivedError and read in onPageFinished to choose which
     * view to show.
     */
    private boolean isError = false;

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebSetting() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(false);
        //注入供网页调用的支付接口
        webView.addJavascriptInterface(new JsInterface(this), "PayInterface");
        // Returning true consumes the long press, so the WebView's default long-press handling
        // does not run.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                //屏蔽长按事件
                return true;
            }
        });
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                ILog.e(TAG, "shouldOverrideUrlLoadingUrl: " + url);
                // The URL is only inspected; the result comes from super, so the WebView keeps
                // handling the navigation itself.
                if (url.contains("payset.php")) {
                    ILog.e(TAG, "payset");
                } else if (url.contains("pay_success.php")) {
                    isPaySuccess = true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Log.e(TAG, "onReceivedError:" + errorCode);
                isError = true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // On error the web view is hidden and ll_error is shown; otherwise the reverse.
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

    private void beginLoad() {
        isError = false;
        webView.loadUrl(weburl);
    }

    @Override
    public void onClick(View v) {
        // tv_back is the only view that has this listener.
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
        }
    }

    @Override
    protected void changeLanguageEvent() {

    }

    private class JsInterface {
        // 提供方法供js调用
        private Context mContext;

        public JsInterface(Context context) {
            this.mContext = context;
        }

        /**
         * 提供java函数供JS调用
         */
        @JavascriptInterface
        public void paySuccess() {
            ILog.e(TAG, "paySuccess");
            // getInfo posts the same loading show again before it schedules the user request.
            mainHandler.post(() -> loading.show());
            getInfo();
        }

        @JavascriptInterface
        public void payFail() {
            ILog.e(TAG, "payFail");
            payAlertView.setIsSuccess(false);
            // After a failure, closing the alert only dismisses it, so the user stays on the
            // payment page.
            payAlertView.setCloseClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    payAlertView.dismiss();
                }
            });
            mainHandler.post(() -> payAlertView.show());
        }

        @JavascriptInterface
        public void payBack() {
            finish();
        }
    }

    /**
     * 刷新登陆信息
     */
    public void getInfo() {
        ILog.e(TAG, "getInfo");
        // The IUser request reports back through userCallBack.fetchResult.
        mainHandler.post(() -> loading.show());
        ScheduleFactory.createSchedule(new IUser(userCallBack));
    }

    protected UserCallBack userCallBack = new UserCallBack() {
        @Override
        public void fetchResult(int fetchResult) {
            // The fetchResult value is not checked, so the success alert appears for any result.
            mainHandler.post(() -> loading.dismiss());
            payAlertView.setIsSuccess(true);
            // Closing the success alert both dismisses it and finishes this activity.
            payAlertView.setCloseClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    payAlertView.dismiss();
                    finish();
                }
            });
            mainHandler.post(() -> payAlertView.show());
        }
    };
}
