/*
 * Lets a new user register from three input fields and shows an optional bottom banner ad. The
 * register button and the Done action on the confirm field both read and trim the fields into
 * inherited fields and call the inherited reg method, which reports back through registerResult.
 * On success registerResult opens HomeActivity and closes this screen; on failure it shows a
 * toast. Separately, onCreate schedules an IAdv request; its success callback builds a banner
 * AdView from stored settings and adds it to rl_adview, while its failure callback hides that
 * container.
 */
package com.cyrovel.video.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrovel.video.GTCLang;
import com.cyrovel.video.R;
import com.cyrovel.video.activity.parent.AbsRegisterActivity;
import com.cyrovel.video.http.adv.IAdv;
import com.cyrovel.video.http.factory.ScheduleFactory;
import com.cyrovel.video.impl.ForbidMoreClickListener;
import com.cyrovel.video.utils.AndroidBug5497Workaround;
import com.cyrovel.video.utils.SPUtil;
import com.cyrovel.video.utils.T;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class RegisterActivity extends AbsRegisterActivity {

    private TextView tv_login;
    private Button bt_reg;
    private EditText et_account, et_password, et_confirmpassword;
    private TextView tv_title, tv_des;

    //广告
    RelativeLayout rl_adview;
    /**
     * Stays null until the ad request succeeds, and a new AdView is built on each success.
     */
    AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        AndroidBug5497Workaround.assistActivity(this);
        // initViews runs before loadAdv so that rl_adview is already bound when either ad callback
        // touches it.
        initViews();
        loadAdv();
    }

    protected void loadAdv() {
        ScheduleFactory.createSchedule(new IAdv(advCallBack));
    }

    private IAdv.AdvCallBack advCallBack = new IAdv.AdvCallBack() {
        @Override
        public void requestSuccess(String content) {
            // The AdView is created and added on the UI thread, since views may only be changed
            // there.
            runOnUiThread(() -> {
                //根据广告开关结果决定是否显示底部广告位
                String key = SPUtil.getString("key.advregbottom");
                // The stored value becomes the banner's ad unit id.
                String advRegBottom = SPUtil.getString("key.adv_reg_bottom_param");
                mAdView = new AdView(RegisterActivity.this);
                mAdView.setAdSize(AdSize.BANNER);
                mAdView.setAdUnitId(advRegBottom);
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.setAdListener(new AdListener() {
                    public void onAdFailedToLoad(int i) {
                        super.onAdFailedToLoad(i);
                    }
                });
                mAdView.loadAd(adRequest);
                // WRAP_CONTENT plus both CENTER rules centre the banner inside rl_adview on both
                // axes.
                RelativeLayout.LayoutParams containParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                containParam.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                containParam.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                rl_adview.addView(mAdView, containParam);
                // The banner is added and its load started before this check, so the switch only
                // sets the container's visibility.
                if (key.equals("0")) {
                    rl_adview.setVisibility(View.GONE);
                } else {
                    rl_adview.setVisibility(View.VISIBLE);
                }
            });
        }

        @Override
        public void requestFailed(String content) {
            // On failure no AdView is created and the container stays hidden.
            rl_adview.setVisibility(View.GONE);
        }
    };

    /**
     * Binds the views, attaches the click and editor listeners and sets every visible label from
     * GTCLang keys; registerClick and onEditorActionListener are field initializers, so they
     * already exist here.
     */
    private void initViews() {
        rl_adview = (RelativeLayout) findViewById(R.id.rl_adview);
        bt_reg = (Button) findViewById(R.id.bt_reg);
        bt_reg.setOnClickListener(registerClick);
        tv_login = (TextView) findViewById(R.id.tv_logintv_login);
        et_account = (EditText) findViewById(R.id.et_account);
        et_password = (EditText) findViewById(R.id.et_password);
        et_confirmpassword = (EditText) findViewById(R.id.et_confirmpassword);
        // The Done key on the last field submits the form just like the register button.
        et_confirmpassword.setOnEditorActionListener(onEditorActionListener);
        et_account.setHint(GTCLang.getString("lan_a75"));
        et_password.setHint(GTCLang.getString("lan_b16"));
        et_confirmpassword.setHint(GTCLang.getString("lan_b19"));
        bt_reg.setText(GTCLang.getString("lan_a18"));
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_login.setText(GTCLang.getString("lan_a74"));
        tv_title.setText(GTCLang.getString("lan_a45"));
        tv_login.setOnClickListener(loginClick);

        tv_des = (TextView) findViewById(R.id.tv_des);
        tv_des.setText(GTCLang.getString("lan_a117"));
    }

    private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only IME_ACTION_DONE submits, but true is returned for every action id, so all
            // editor actions count as handled here.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // The values are trimmed, so " bob " is sent as "bob", and they are stored in the
                // inherited fields before reg is called.
                account = et_account.getText().toString().trim();
                password = et_password.getText().toString().trim();
                confirmPassword = et_confirmpassword.getText().toString().trim();
                reg(account, password, confirmPassword);
            }

            return true;
        }
    };
    protected ForbidMoreClickListener registerClick = new ForbidMoreClickListener() {
        @Override
        protected void forbidMoreClick(View v) {
            // Reads the fields the same way as the Done action, so both entry points pass
            // identical values to reg.
            account = et_account.getText().toString().trim();
            password = et_password.getText().toString().trim();
            confirmPassword = et_confirmpassword.getText().toString().trim();
            reg(account, password, confirmPassword);
        }
    };

    @Override
    protected void registerResult(boolean isSuccess, String message) {
        // The UI work is posted with runOnUiThread, so it runs on the main thread whichever thread
        // calls registerResult.
        runOnUiThread(() -> {
            if (isSuccess) {
                Intent intent = new Intent();
                // Both extras are false here, whereas SplashActivity sets shouldload to true when
                // it opens HomeActivity.
                intent.putExtra("needupdate", false);
                intent.putExtra("shouldload", false);
                intent.setClass(RegisterActivity.this, HomeActivity.class);
                startActivity(intent);
                // Finishing removes the register screen, so Back from HomeActivity does not return
                // to it.
                finish();
            } else {
                // A null or empty message falls back to the localized reg_failed text; any other
                // message is shown exactly as given.
                if (TextUtils.isEmpty(message)) {
                    T.showLong(this, GTCLang.getString("reg_failed"));
                } else {
                    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
