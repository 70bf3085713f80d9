/*
 * Shows the package from a failed purchase and lets the user retry the payment. initViews reads
 * the package and payment-type extras from the launching Intent, fills the text views and wires
 * the buttons. The retry button builds a Pack from the stored fields and hands it to the payment
 * singleton chosen by payType. Results from payment screens come back through onActivityResult,
 * which passes them to a provider's payCallBack according to the request code.
 */
package com.cyrovel.video.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cyrovel.video.GTCLang;
import com.cyrovel.video.R;
import com.cyrovel.video.activity.parent.BaseActivity;
import com.cyrovel.video.model.Pack;
import com.cyrovel.video.pay.AliBrivetor.AliBriveTor;
import com.cyrovel.video.pay.alipay.AliPay;
import com.cyrovel.video.pay.paypal.PayPal;
import com.cyrovel.video.pay.brivetor.BriveTor;
import com.cyrovel.video.pay.weixin.WeixinPay;
import com.cyrovel.video.utils.Util;
import com.cyrovel.video.widget.statusbar.StatusBarCompat;

public class PayFailActivity extends BaseActivity {

	private TextView tv_a96;
	private TextView tv_packname;
	private TextView tv_packprice;
	private TextView tv_packtime;
	private Button btn_repay;

	/**
	 * These are filled from Intent extras in initViews and read later by the retry click, so they
	 * are already set by the time the button can be pressed.
	 */
	private String packId;
	private String packName;
	private String packPrice;
	private String packTime;
	private String payType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.txt_white), true);
		setContentView(R.layout.activity_payfail);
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
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(GTCLang.getString("lan_a16"));
		// The retry click compares payType against the literals "23", "11", "6" and "22". Any
		// other value makes the click do nothing.
		payType = getIntent().getStringExtra("paytype");
		TextView tv_back = (TextView) findViewById(R.id.tv_back);
		tv_back.setText(GTCLang.getString("lan_a3"));
		tv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText(GTCLang.getString("left_chongzhi"));

		btn_repay = (Button) findViewById(R.id.btn_repay);
		btn_repay.setText(GTCLang.getString("lan_a63"));
		btn_repay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The Pack is built at click time from the stored id, name and price. packTime is
				// shown on screen but is not put into the Pack.
				Pack pack = new Pack();
				pack.setPackId(packId);
				pack.setPackName(packName);
				pack.setPackMoney(packPrice);
				if (payType.equals("23")) {
					PayPal.getInstance(PayFailActivity.this).createPay(pack);
				} else if (payType.equals("11")) {
					BriveTor.getInstance(PayFailActivity.this).createPay(pack);
				} else if (payType.equals("6")) {
					AliPay.getInstance(PayFailActivity.this).createPay(pack);
				} else if (payType.equals("22")) {
					WeixinPay.getInstance(PayFailActivity.this).createPay(pack);
				}
			}
		});
		tv_a96 = (TextView) findViewById(R.id.lan_a96);
		tv_a96.setText(GTCLang.getString("lan_a96"));
		tv_packname = (TextView) findViewById(R.id.tv_packname);
		tv_packprice = (TextView) findViewById(R.id.tv_packprice);
		tv_packtime = (TextView) findViewById(R.id.tv_packtime);

		packId = getIntent().getStringExtra("packid");
		packName = getIntent().getStringExtra("packname");
		packPrice = getIntent().getStringExtra("packprice");
		packTime = getIntent().getStringExtra("packtime");
		tv_packtime.setText(packTime);
		tv_packname.setText(packName);
		// The price is shown with a "$" prefix, so an extra of "9.99" displays as "$9.99". The
		// button text set here replaces the lan_a63 text set earlier, because it runs later.
		tv_packprice.setText("$"+packPrice);
		btn_repay.setText(Util.getFormatString("lan_a95",packPrice));
	}

	@Override
	protected void changeLanguageEvent() {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each request code is checked on its own rather than with else-if. The codes 201, 199 and
		// 189 are distinct, so at most one provider callback runs per result.
		if (requestCode == 201) {
			PayPal.getInstance(this).payCallBack(requestCode, resultCode, data, this);
		}
		if (requestCode == 199) {
			BriveTor.getInstance(this).payCallBack(resultCode, data, this);
		}
		if (requestCode == 189) {
			AliBriveTor.getInstance(this).payCallBack(resultCode, data, this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
