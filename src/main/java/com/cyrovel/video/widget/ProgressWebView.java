/*
 * A WebView that shows a horizontal loading bar, 8 px tall, across its top edge. The bar is added
 * as a child with AbsoluteLayout parameters, and onScrollChanged moves it to the current scroll
 * offset so it stays at the top of the visible page. The inner WebChromeClient moves the bar with
 * page-load progress and hides it at 100. Calling setWebChromeClient elsewhere replaces that
 * client, and the bar then stops updating.
 */
package com.cyrovel.video.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.cyrovel.video.R;

/**
 * 描述： 自定义带进度条的WebView
 */
public class ProgressWebView extends WebView {

    private ProgressBar progressbar;

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);

        // This sets full width, a height of 8 px and a position of (0, 0); onScrollChanged later
        // changes x and y.
        AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 8, 0, 0);
        progressbar.setLayoutParams(layoutParams);
        Drawable drawable = context.getResources().getDrawable(R.drawable.web_progressbar);
        progressbar.setProgressDrawable(drawable);

        addView(progressbar);
        setWebChromeClient(new WebChromeClient());
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        AbsoluteLayout.LayoutParams lp =
                (AbsoluteLayout.LayoutParams) progressbar.getLayoutParams();
        // Setting the scroll offset as the child's position keeps the bar in view, because
        // children of a WebView scroll along with its content.
        lp.x = l;
        lp.y = t;
        progressbar.setLayoutParams(lp);
        super.onScrollChanged(l, t, oldl, oldt);
    }

    public class WebChromeClient extends android.webkit.WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden. The next load's first value below 100 shows it again
            // before setting its progress.
            if (newProgress == 100){
                progressbar.setVisibility(GONE);
            } else {
                if (progressbar.getVisibility() == GONE){
                    progressbar.setVisibility(VISIBLE);
                }
                progressbar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }
    }
}
