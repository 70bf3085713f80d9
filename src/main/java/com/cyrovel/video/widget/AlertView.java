/*
 * Shows a dialog with a title, a message and OK and cancel text buttons, all built from one layout
 * when the dialog is constructed. The message and button setters return the dialog, so calls can
 * be chained before show(). A tap on the root view closes the dialog only while the cancelable
 * flag is true, and setCancelable keeps that flag in step with Dialog's own setting. Each
 * setMessage queues a one-time layout check that left-aligns the message when it is too wide for
 * one line and centres it otherwise.
 */
package com.cyrovel.video.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.cyrovel.video.R;

public class AlertView extends Dialog {
	/**
	 * Read by the root-view click handler. It starts true, so a new dialog closes when tapped
	 * until setCancelable(false) is called.
	 */
	private boolean cancelable = true;
	private TextView tv_message;
	private TextView tv_title;
	private TextView tv_ok;
	private TextView tv_cancel;

	public AlertView(Context context) {
		super(context, R.style.loading_dialog);
		init();
	}

	private void init() {
		View inflate = View.inflate(getContext(), R.layout.layout_alertview,
				null);
		setContentView(inflate);
		// Child views that handle their own clicks take the tap, so this runs only for taps that
		// reach the root view.
		inflate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (cancelable)
					dismiss();
			}
		});
		// These lookups must come after setContentView; before that there is no content for
		// findViewById to search.
		tv_message = (TextView) findViewById(R.id.tv_message);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		tv_ok = (TextView) findViewById(R.id.tv_ok);
		getWindow().setWindowAnimations(R.style.DialogInAnimation);
	}

	public void showIcon(boolean hasicon) {
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	@Override
	public void setCancelable(boolean cancelable) {
		// Stored before passing to Dialog, so the back key and tap-to-close both follow the same
		// value.
		this.cancelable = cancelable;
		super.setCancelable(cancelable);
	}

	/**
	 * 标题
	 * 
	 * @param title
	 */
	@Override
	public void setTitle(CharSequence title) {
		tv_title.setText(title);
	}
	@Override
	public void setTitle(int title) {
		setTitle(getContext().getString(title));
	}
	
	/**
	 * The text is set at once, but the alignment is only decided after the next layout pass, once
	 * the view's width is known.
	 */
	public AlertView setMessage(String message) {
		tv_message.setText(message);
		TvOverFlowed(tv_message);
		return this;
	}

	public AlertView setBtn_cancel(View.OnClickListener listener,String text) {
		// A null listener switches to one-button mode: cancel is hidden, OK gets its own
		// background, and the text argument is ignored.
		if (listener == null){
			tv_cancel.setVisibility(View.GONE);
			tv_ok.setBackground(getContext().getDrawable(R.drawable.alert_button_ok2));
		}else {
			tv_ok.setBackground(getContext().getDrawable(R.drawable.alert_button_transparent));
			tv_cancel.setVisibility(View.VISIBLE);
			tv_cancel.setOnClickListener(listener);
			tv_cancel.setText(text);
		}
		return this;
	}
	public AlertView setBtn_ok(View.OnClickListener listener,String text) {
		tv_ok.setOnClickListener(listener);
		tv_ok.setText(text);
		return this;
	}
	
	/**
	 * 文字超出一行宽度时左对齐，否则居中
	 * @param v
	 */
	private void TvOverFlowed(final TextView v){
		ViewTreeObserver vto = v.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                
                // The listener removes itself on its first callback, so each setMessage call
                // checks alignment only once.
                v.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                
                v.getHeight();
                int tvContentWidth = v.getWidth();
                
                // The width of the text drawn as one line is compared with the view width. For
                // example, 480 px of text in a 400 px view is left-aligned, and 200 px of text is
                // centred.
                double textLineWidth = v.getPaint().measureText(v.getText().toString());
                
                if(textLineWidth >= tvContentWidth){
                       //多行
                	v.setGravity(Gravity.LEFT);
                }else{//单行文本
                	v.setGravity(Gravity.CENTER);
                }
            }
    });
	}

}
