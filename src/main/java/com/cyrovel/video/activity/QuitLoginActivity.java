/*
 * Login screen built on AbsLoginActivity. It collects an account and password, validates them in
 * checkInput and handles the outcome in loginResult, which starts background services and then
 * leaves through intoHome. Saved credentials are pre-filled only when the stored user type is 1
 * and the remember flag is on; the remember toggle writes that flag back. A banner ad is created
 * once the IAdv request reports success, and the AdView then follows the activity's pause, resume
 * and destroy. The account and password fields are inherited and are kept in sync by text
 * watchers, focus listeners and the editor action.
 */
package com.cyrovel.video.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrovel.video.GTCApplication;
import com.cyrovel.video.GTCLang;
import com.cyrovel.video.R;
import com.cyrovel.video.activity.parent.AbsLoginActivity;
import com.cyrovel.video.http.adv.IAdv;
import com.cyrovel.video.http.factory.ScheduleFactory;
import com.cyrovel.video.impl.ForbidMoreClickListener;
import com.cyrovel.video.service.ListenerService;
import com.cyrovel.video.service.LostProcessService;
import com.cyrovel.video.utils.SPUtil;
import com.cyrovel.video.utils.T;
import com.cyrovel.video.utils.Util;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class QuitLoginActivity extends AbsLoginActivity {

	private EditText et_account;
	private EditText et_password;

	private LinearLayout ll_remember;
	private ImageView iv_checkbox;

	private Button bt_login;
	private TextView bt_login_device;
	private TextView tv_reg;
	private TextView tv_noaccount;
	private TextView tv_remember;
	private TextView tv_title_quit;

	private ImageView iv_clear_account;
	private ImageView iv_clear_password;


	/**
	 * Read from the "showback" extra. When true, the register link is hidden, and a successful
	 * login returns result 103 to the caller instead of starting HomeActivity.
	 */
	private boolean showBack = false;
	/**
	 * Set to true only by a successful loginResult. intoHome navigates away only when this is set.
	 */
	private boolean loginReturn = false;

  RelativeLayout rl_adview;
  /**
   * mAdView stays null until the ad request succeeds, which is why the lifecycle methods check it
   * before calling pause, resume or destroy.
   */
  AdView mAdView;


	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initViews();
    // loadAdv runs after initViews because the ad callback adds its view to rl_adview, which
    // initViews looks up.
    loadAdv();

	}

  protected void loadAdv(){
    ScheduleFactory.createSchedule(new IAdv(advCallBack));
  }

	private void initViews() {

    rl_adview = (RelativeLayout) findViewById(R.id.rl_adview);

		et_account = (EditText) findViewById(R.id.et_account);
		et_password = (EditText) findViewById(R.id.et_password);
		bt_login = (Button) findViewById(R.id.bt_login);
		bt_login.setOnClickListener(uloginClick);
		bt_login_device=(TextView)findViewById(R.id.bt_login_device);
		bt_login_device.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		bt_login_device.setOnClickListener(deviceClick);
		et_password.setOnEditorActionListener(onEditorActionListener);

		et_account.setHint(GTCLang.getString("lan_b15"));
		et_password.setHint(GTCLang.getString("lan_b16"));
		bt_login.setText(GTCLang.getString("lan_a1"));
		bt_login_device.setText(GTCLang.getString("lan_a73"));
		tv_reg = (TextView) findViewById(R.id.tv_reg);
		tv_reg.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tv_noaccount = (TextView) findViewById(R.id.tv_noaccount);
		tv_noaccount.setText(GTCLang.getString("lan_c19"));
		tv_reg.setText(GTCLang.getString("lan_w28"));

		showBack = getIntent().getBooleanExtra("showback", false);
		if (showBack) {
			tv_reg.setVisibility(View.GONE);
		} else {
			tv_reg.setVisibility(View.VISIBLE);
		}
		tv_remember = (TextView) findViewById(R.id.tv_remember);
		tv_remember.setText(GTCLang.getString("lan_a116"));
		ll_remember = (LinearLayout) findViewById(R.id.ll_remember);

		tv_title_quit = (TextView) findViewById(R.id.tv_title_quit);
		tv_title_quit.setText(GTCLang.getString("lan_w2"));
		// Defaults to true when the key has never been written, so a first launch shows the box as
		// checked.
		boolean isRemember = SPUtil.getBoolean("key.isRemember", true);
		iv_checkbox = (ImageView) findViewById(R.id.iv_checkbox);
		initCheckBox(isRemember);
		tv_reg.setOnClickListener(registerClick);
		ll_remember.setOnClickListener(clickListener);
		int loginType = SPUtil.getInt("key.usertype", 0);
		// setSelection puts the cursor after the pre-filled name. The text watchers are attached
		// only after this point, so pre-filling does not fire them.
		if (loginType == 1 && isRemember) {
			String username = SPUtil.getString("key.username");
			String password = SPUtil.getString("key.password");
			et_account.setText(username);
			et_account.setSelection(username.length());
			et_password.setText(password);
		}
		
		iv_clear_account = (ImageView) findViewById(R.id.iv_clear_account);
		iv_clear_password = (ImageView) findViewById(R.id.iv_clear_password);
		iv_clear_account.setOnClickListener(v -> {
			et_account.setText("");
		});
		iv_clear_password.setOnClickListener(v -> {
			et_password.setText("");
		});
		et_account.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Every edit stores the trimmed text in the inherited account field and recomputes
				// whether the clear icon shows.
				account = et_account.getText().toString().trim();
				clearStatus(iv_clear_account,et_account,account);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				
			}
		});
		
		et_password.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				password = et_password.getText().toString().trim();
				clearStatus(iv_clear_password,et_password,password);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		// The focus listeners hide a field's clear icon when it loses focus and restore it on
		// focus if the field has text.
		et_account.setOnFocusChangeListener((v,hasFocus)->{
			account = et_account.getText().toString().trim();
			clearStatus(iv_clear_account,et_account,account);
		});

		et_password.setOnFocusChangeListener((v,hasFocus)->{
			password = et_password.getText().toString().trim();
			clearStatus(iv_clear_password,et_password,password);
		});
		
		// This sets the starting icon state. An unfocused field gets its icon hidden whatever it
		// contains.
		clearStatus(iv_clear_account,et_account,account);
		clearStatus(iv_clear_password,et_password,password);

	}
	
	/**
	 * The clear icon is visible only when the field has focus and the given text is non-empty. For
	 * example, input of "  " is trimmed to "" by the callers, so the icon stays hidden.
	 */
	private void clearStatus(ImageView clear,EditText input,String content) {
		if (input.hasFocus()) {
			if (content.isEmpty()) {
				clear.setVisibility(View.GONE);
			}else {
				clear.setVisibility(View.VISIBLE);
			}
		}else {
			clear.setVisibility(View.GONE);
		}
	}

	private void initCheckBox(boolean selected) {
		// The selected state kept on ll_remember is what the click listener reads to decide which
		// way to toggle.
		ll_remember.setSelected(selected);
		if (selected) {
			iv_checkbox.setBackgroundResource(R.drawable.check);
		} else {
			iv_checkbox.setBackgroundResource(R.drawable.check_off);
		}
	}

	@Override
	protected void changeLanguageEvent() {

	}

  /**
   * All view work in requestSuccess is wrapped in runOnUiThread, so it runs on the UI thread
   * whichever thread delivers the callback.
   */
  private IAdv.AdvCallBack advCallBack = new IAdv.AdvCallBack() {

		@Override
		public void requestSuccess(String message) {
      QuitLoginActivity.this.runOnUiThread(() -> {
        // The ad unit id comes from "key.adv_login_bottom_param". A value of "0" under
        // "key.advloginbottom" hides the container, and any other value shows it. The ad is still
        // created, added and loaded when the container is hidden.
        String advLoginBottomId = SPUtil.getString("key.adv_login_bottom_param");
        String advLoginBottom = SPUtil.getString("key.advloginbottom");

        mAdView = new AdView(QuitLoginActivity.this);
				mAdView.setAdSize(AdSize.BANNER); 

        mAdView.setAdUnitId(advLoginBottomId);

        AdRequest adRequest = new AdRequest.Builder().build();

        mAdView.setAdListener(new AdListener() {
          @Override
          public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);

            // A load failure is only logged with its error code. The container's visibility is
            // left as set below.
            Log.e("AbsLoginActivity", "onAdFailedToLoad: " + errorCode);
          }
        });
        mAdView.loadAd(adRequest);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The banner is centred both horizontally and vertically inside rl_adview at its
        // wrap-content size.
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

        rl_adview.addView(mAdView, params);

        if(advLoginBottom.equals("0")){
          rl_adview.setVisibility(View.GONE);
        }else{
          rl_adview.setVisibility(View.VISIBLE);
        }
      });
		}
		
		@Override
		public void requestFailed(String message) {
      rl_adview.setVisibility(View.GONE);
		}
	};


	private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {

		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Only the Done action copies the trimmed fields and starts ulogin. Returning true for
			// every action consumes all of them.
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				account = et_account.getText().toString().trim();
				password = et_password.getText().toString().trim();
				ulogin();
			}
			return true;
		}
	};

	@Override
	protected boolean checkInput() {
		// Unlike the watchers, this reads the text untrimmed, so an account of " " passes the
		// empty check. The account is checked first, so at most one toast is shown per attempt.
		account = et_account.getText().toString();
		password = et_password.getText().toString();
		if (TextUtils.isEmpty(account)) {
			T.showLong(this, GTCLang.getString("lan_b15"));
			return false;
		} else {
			if (TextUtils.isEmpty(password)) {
				T.showLong(this, GTCLang.getString("lan_b16"));
				return false;
			}
		}
		return true;
	}

	/**
	 * On success, each service is started only when Util.isServiceWorked reports that its class
	 * name is not running. Navigation is skipped while the inherited shouldUpdate flag is set. The
	 * failure toast is posted to the UI thread.
	 */
	@Override
	protected void loginResult(boolean result, String resultDes) {
		if (result) {
			loginReturn = true;
			GTCApplication.IS_LOGIN = true;
			if(!Util.isServiceWorked("com.cyrovel.video.service.ListenerService")){
				Intent ListenerServiceIntent = new Intent();

				ListenerServiceIntent.setClass(this, ListenerService.class);

				startService(ListenerServiceIntent);
			}
			if(!Util.isServiceWorked("com.cyrovel.video.service.LostProcessService")){
				Intent LostProcessServiceIntent = new Intent();

				LostProcessServiceIntent.setClass(this, LostProcessService.class);

				startService(LostProcessServiceIntent);
			}
			mLoading.dismiss();
			if (!shouldUpdate) {
				intoHome();
			}
		} else {
			mLoading.dismiss();
			runOnUiThread(() -> {
				T.showLong(QuitLoginActivity.this, resultDes);
			});
		}
	}

	/**
	 * Opens RegisterActivity and finishes this screen, so going back from registration does not
	 * return here.
	 */
	private ForbidMoreClickListener registerClick = new ForbidMoreClickListener() {
		@Override
		protected void forbidMoreClick(View v) {
			Intent reg = new Intent();
			reg.setClass(QuitLoginActivity.this, RegisterActivity.class);
			startActivity(reg);
			finish();
		}
	};

	/**
	 * In initViews only ll_remember gets this listener. A tap persists the opposite of the current
	 * selection and redraws the checkbox to match.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_remember:
				if (ll_remember.isSelected()) {
					SPUtil.putBoolean("key.isRemember", false);
					initCheckBox(false);
				} else {
					SPUtil.putBoolean("key.isRemember", true);
					initCheckBox(true);
				}
				break;
			case R.id.tv_back:
				finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The superclass step runs first. After that, navigation happens only after a successful
	 * login. HomeActivity receives "shouldload" and "needupdate" as false, either started directly
	 * or returned with code 103 when the screen was opened with showback.
	 */
	protected void intoHome() {
		super.intoHome();
		if (loginReturn) {
			Intent intent = new Intent();
			intent.putExtra("shouldload", false);
			intent.setClass(QuitLoginActivity.this, HomeActivity.class);
			intent.putExtra("needupdate", false);
			if (showBack) {
				setResult(103, intent);
			} else {
				startActivity(intent);
			}
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// The loading dialog and the banner are released before super.onDestroy. The AdView exists
		// only if an ad request succeeded.
		if (mLoading != null && mLoading.isShowing()) {
			mLoading.dismiss();
		}
    if (mAdView != null) {
      mAdView.destroy();
    }
		super.onDestroy();
	}

  @Override
  public void onResume() {
    super.onResume();
    // mAdView.resume() is called only if the banner was ever created.
    if (mAdView != null) {
      mAdView.resume();
    }
  }
  @Override
  protected void onPause() {
    super.onPause();
    // mAdView.pause() is called only if the banner was ever created.
    if (mAdView != null) {
      mAdView.pause();
    }
  }
}
