/*
 * Shows a confirmation after payment, filled from stored preferences. The account name and expiry
 * value are read through SPUtil, and the expiry is decrypted before display. Two background
 * requests, a user-info refresh and an ad fetch, are then scheduled through ScheduleFactory with
 * callbacks that ignore their results.
 */
package com.cyrovel.video.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cyrovel.video.GTCKey;
import com.cyrovel.video.GTCLang;
import com.cyrovel.video.R;
import com.cyrovel.video.activity.parent.BaseActivity;
import com.cyrovel.video.http.adv.IAdv;
import com.cyrovel.video.http.factory.ScheduleFactory;
import com.cyrovel.video.http.userinfo.IUser;
import com.cyrovel.video.http.userinfo.UserCallBack;
import com.cyrovel.video.utils.SPUtil;
import com.cyrovel.video.widget.statusbar.StatusBarCompat;

public class PaySuccessActivity extends BaseActivity {

	private TextView tv_a97;
	private TextView tv_a100;
	private TextView tv_a101;
	private TextView tv_account;
	private TextView tv_expire;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.txt_white), true);
		setContentView(R.layout.activity_paysuccess);
		initViews();
	}

	private void initViews() {

		TextView back = (TextView) findViewById(R.id.tv_back);
		back.setText(GTCLang.getString("lan_a3"));
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText(GTCLang.getString("left_chongzhi"));

		tv_a97 = (TextView) findViewById(R.id.lan_a97);
		tv_a100 = (TextView) findViewById(R.id.lan_a100);
		tv_a101 = (TextView) findViewById(R.id.lan_a101);
		tv_a100.setText(GTCLang.getString("lan_a100"));
		tv_a97.setText(GTCLang.getString("lan_a97"));
		tv_a101.setText(GTCLang.getString("lan_a101"));
		tv_account = (TextView) findViewById(R.id.tv_account);
		tv_expire = (TextView) findViewById(R.id.tv_expire);
		
		TextView success = (TextView) findViewById(R.id.tv_successdes);
		success.setText(GTCLang.getString("lan_d20"));
		// The expiry is stored encrypted. It is decrypted with GTCKey.decryptParams first and only
		// then passed through GTCLang.getValWithLanguage, since the language lookup needs the
		// decrypted text.
		String expire = SPUtil.getString("key.expire");
		expire = GTCKey.decryptParams(expire);
		expire = GTCLang.getValWithLanguage(expire);
		tv_expire.setText(expire);
		String username = SPUtil.getString("key.username");
		// A user type of 0, which is also the default when the key is missing, sends the username
		// through getValWithLanguage. Any other type shows the stored name as is.
		int userType = SPUtil.getInt("key.usertype", 0);
		if (userType == 0) {
			tv_account.setText(GTCLang.getValWithLanguage(username));
		} else {
			tv_account.setText(username);
		}
		// This schedules a user-info request whose callback ignores stateCode, so the account and
		// expiry already on screen are not refreshed by it.
		ScheduleFactory.createSchedule(new IUser(new UserCallBack() {
			@Override
			public void fetchResult(int stateCode) {
			}
		}));
		
		// This ad request's success and failure callbacks are both empty, so this screen shows
		// nothing from the result.
		ScheduleFactory.createSchedule(new IAdv(new IAdv.AdvCallBack() {
			
			@Override
			public void requestSuccess(String message) {
			}
			
			@Override
			public void requestFailed(String message) {
			}
		}));
	}

	@Override
	protected void changeLanguageEvent() {

	}

}
