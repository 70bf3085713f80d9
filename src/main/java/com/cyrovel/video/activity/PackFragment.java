/*
 * Shows the purchasable packs in a grid, lets the user pick one and opens IPackFragment's payment
 * menu for it. initViews wires the header, reload panel, banner ad and pack grid, and then getPack
 * requests the pack list. packCallBack fills packData, may preselect the first entry and keeps the
 * raw response in jsonObject. initPayBtn later reads that response to decide which payment buttons
 * the menu shows. The pay button opens the menu only once a pack is chosen, either by that
 * preselection or through packInterface, which the adapter receives.
 */
package com.cyrovel.video.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrovel.video.GTCLang;
import com.cyrovel.video.R;
import com.cyrovel.video.adapter.PackAdapter;
import com.cyrovel.video.http.factory.ScheduleFactory;
import com.cyrovel.video.http.pack.IPack;
import com.cyrovel.video.http.pack.PackCallBack;
import com.cyrovel.video.impl.ChoicePackInterface;
import com.cyrovel.video.impl.ForbidMoreClickListener;
import com.cyrovel.video.model.Pack;
import com.cyrovel.video.model.URLModel;
import com.cyrovel.video.utils.ILog;
import com.cyrovel.video.utils.SPUtil;
import com.cyrovel.video.utils.T;
import com.cyrovel.video.utils.Util;
import com.cyrovel.video.widget.AlertView;
import com.cyrovel.video.widget.Loading;
import com.cyrovel.video.widget.MyGridView;
import com.cyrovel.video.widget.statusbar.StatusBarCompat;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pack 套餐购买界面
 */
public class PackFragment extends IPackFragment implements View.OnClickListener {

    private MyGridView gv_pack;
    private Button btn_pay;
    private TextView tv_content;
    private List<Pack> packData;
    private PackAdapter adapter;
    /**
     * alertView and mLoading here hide the base class fields of the same names. IPackFragment's
     * own code (payFailed, orderPayCallBack) uses the base instances, while getPack and
     * packCallBack use these.
     */
    private AlertView alertView;
    private LinearLayout ll_top, ll_loaderror, ll_bottom;
    private TextView tv_error, tv_reload;
    private Loading mLoading;
    private TextView lan_a93, pay_total, tv_paymoney;
    private AdView adView;
    private RelativeLayout rl_adView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The status bar colour is set on every call, even when the base class returns its cached
        // view.
        StatusBarCompat.setStatusBarColor(getActivity(), getResources().getColor(R.color.txt_white), true);
        // The layout id must be set before super.onCreateView inflates it.
        this.setLayoutId(R.layout.fragment_pack);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initViews(View view) {
        initAd(view);
        TextView tv_back = (TextView) view.findViewById(R.id.tv_back);
        tv_back.setText(GTCLang.getString("lan_a3"));
        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setText(GTCLang.getString("lan_d3"));
        tv_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the paylist page in WebActivity with the current language and user id as
                // query parameters. For example, language CN and user 42 give <paylist
                // url>?lang=CN&uid=42&type=2&android_type=1. Without a configured paylist URL it
                // only shows the url_empty message.
                String lang = SPUtil.getString("key.lang", "CN");
                String uId = SPUtil.getString("key.userid");
                URLModel urlModel = Util.getModel("paylist");
                if (urlModel != null) {
                    Intent intent = new Intent();
                    String url = urlModel.getUrl() + "?lang=" + lang + "&uid=" + uId + "&type=2&android_type=1";
                    ILog.e(TAG,"url: "+url);
                    intent.putExtra("webtitle", GTCLang.getString("lan_a10"));
                    intent.putExtra("weburl", url);
                    intent.setClass(getActivity(), WebActivity.class);
                    startActivity(intent);
                } else {
                    T.showShort(getActivity(), GTCLang.getString("url_empty"));
                }
            }
        });
        tv_content = (TextView) view.findViewById(R.id.tv_content);
        ll_top = (LinearLayout) view.findViewById(R.id.ll_top);
        ll_bottom = (LinearLayout) view.findViewById(R.id.ll_bottom);
        ll_loaderror = (LinearLayout) view.findViewById(R.id.load_failed);
        tv_error = (TextView) ll_loaderror.findViewById(R.id.tv_error);
        tv_reload = (TextView) ll_loaderror.findViewById(R.id.tv_reload);
        tv_reload.setText(GTCLang.getString("lan_a28"));
        // Reload runs getPack again, and that request reports back through the same packCallBack.
        tv_reload.setOnClickListener(new ForbidMoreClickListener() {
            @Override
            protected void forbidMoreClick(View view) {
                getPack();
            }
        });
        lan_a93 = (TextView) view.findViewById(R.id.lan_a93);
        pay_total = (TextView) view.findViewById(R.id.pay_total);
        tv_paymoney = (TextView) view.findViewById(R.id.tv_paymoney);

        // These dialogs go to this class's fields, not to the base class fields of the same names.
        alertView = new AlertView(getContext());
        alertView.setCancelable(false);
        mLoading= new Loading(getContext());
        mLoading.setCancelable(false);
        gv_pack = (MyGridView) view.findViewById(R.id.gv_pack);
        btn_pay = (Button) view.findViewById(R.id.btn_pay);
        btn_pay.setOnClickListener(this);
        packData = new ArrayList<Pack>();
        adapter = new PackAdapter(getContext(), packData, packInterface);
        gv_pack.setAdapter(adapter);
        // refreshUI runs before getPack so the labels show while loading; choicePack is still null
        // here, so the button shows only the lan_a94 text.
        refreshUI();
        getPack();
        // 套餐说明
        String urlData=SPUtil.getString("key.allurl");
        try {
            JSONObject urls  = new JSONObject(urlData);
            String text=urls.getJSONObject("package").getJSONObject("miaoshu").getString(SPUtil.getString("key.lang", "CN"));
            tv_content.setText(text.replace("|","\n"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    private void initAd(View view)
    {
        rl_adView=(RelativeLayout)view.findViewById(R.id.rl_adView);
        // The ad unit id comes from saved settings; the ad is requested whether or not the banner
        // container ends up visible.
        String adv_buy_bottom_param= SPUtil.getString("key.adv_buy_bottom_param");
        String advbuybottom= SPUtil.getString("key.advbuybottom");
        adView=new AdView(getActivity());
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(adv_buy_bottom_param);
        Log.e("PackFragment  ","PackFragment_____"+adv_buy_bottom_param);
        AdRequest adRequest=new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener()
        {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                Log.e("PackFragment  ","PackFragment_____"+i);
            }
        });
        RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        rl_adView.addView(adView,layoutParams);
        // A saved value of "0" hides the banner container, and any other value shows it.
        if(advbuybottom.equals("0"))
        {
            rl_adView.setVisibility(View.GONE);
        }
        else
        {
            rl_adView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Redraws the grid and refreshes the localized labels. The button text includes the chosen
     * pack's price, so money "9.99" gives "<lan_a94> $9.99".
     */
    public void refreshUI() {
        adapter.notifyDataSetChanged();
        lan_a93.setText(GTCLang.getString("lan_a93"));
        pay_total.setText(GTCLang.getString("pay_total"));
        if (choicePack != null)
            btn_pay.setText(GTCLang.getString("lan_a94") + " $" + choicePack.getPackMoney());
        else
            btn_pay.setText(GTCLang.getString("lan_a94"));
    }

    /**
     * 获取套餐
     */
    private void getPack() {
        mLoading.setMessage(GTCLang.getString("lan_b17"));
        // The loading dialog cannot be cancelled, so it stays up until packCallBack dismisses it.
        mLoading.show();
        // 获取套餐数据
        ScheduleFactory.createSchedule(new IPack("", packCallBack));
    }

    /**
     * Holds the last successful pack response. initPayBtn reads its "pay_type" array, so the
     * payment menu depends on a successful load having happened.
     */
    JSONObject jsonObject;
    private PackCallBack packCallBack = new PackCallBack() {
        @Override
        public void packResult(final boolean result, final String... values) {
            // Views are changed here, so the work is moved to the UI thread; every branch ends by
            // dismissing the loading dialog.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tv_content.setVisibility(View.VISIBLE);
                    if (result) {
                        try {
                            ll_bottom.setVisibility(View.VISIBLE);
                            ll_top.setVisibility(View.VISIBLE);
                            ll_loaderror.setVisibility(View.GONE);
                            // The field keeps the whole response; inside the loop, the local
                            // jsonObject hides it and holds a single entry.
                            jsonObject = new JSONObject(values[0]);
                            JSONArray resultArray = jsonObject.getJSONArray("list");
                            for (int i = 0; i < resultArray.length(); i++) {
                                JSONObject jsonObject = resultArray.getJSONObject(i);
                                Pack pack = new Pack();
                                pack.setPackId(jsonObject.getString("packageid"));
                                pack.setPackMoney(jsonObject.getString("money"));
                                pack.setPackTime(jsonObject.getString("time"));
                                pack.setPackName(jsonObject.getString("name"));
                                pack.setContent(jsonObject.getString("content"));

                                packData.add(pack);
                            }
                            // 列表反序
                            Collections.reverse(packData);
                            adapter.setData(packData);
                            btn_pay.setVisibility(View.VISIBLE);
                            // Preselection needs at least two packs. With a single pack,
                            // choicePack stays null until the user picks it, and until then the
                            // pay button only shows the lan_a102 message.
                            if (packData.size() > 1) {
                                choicePack = packData.get(0);
                                packInterface.choicePack(choicePack);
                            }
                        } catch (JSONException e) {
                            // A malformed response hides the pack panels and shows the error panel
                            // instead.
                            ll_bottom.setVisibility(View.GONE);
                            ll_top.setVisibility(View.GONE);
                            ll_loaderror.setVisibility(View.VISIBLE);
                            e.printStackTrace();
                        }
                    } else {
                        // On a failed request only the error panel is shown; the top and bottom
                        // panels keep their current visibility.
                        ll_loaderror.setVisibility(View.VISIBLE);
                        tv_error.setText(GTCLang.getString("pack_load_failed"));
                        T.showLong(getContext(), GTCLang.getString("pack_load_failed"));
                    }
                    mLoading.dismiss();
                }
            });
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_pay:
                // The base menu charges choicePack, so the menu is never opened without one.
                if (choicePack == null) {
                    T.showLong(getContext(), GTCLang.getString("lan_a102"));
                    return;
                }
                initBottomMenu();
                break;
        }
    }

    private ChoicePackInterface packInterface = new ChoicePackInterface() {
        @Override
        public void choicePack(Pack pack) {
            // Stores the selection in the base field that the payment buttons read, and updates
            // both price labels; "9.99" shows as "$9.99" after the lan_d24 text.
            choicePack = pack;
            btn_pay.setText(GTCLang.getString("lan_a94") + " $" + choicePack.getPackMoney());
            tv_paymoney.setText(GTCLang.getString("lan_d24") + "$" + choicePack.getPackMoney());
        }
    };


    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void onDestroy() {
        // The dialog is closed and the ad released before super.onDestroy, which then releases the
        // base class's payment singletons.
        if (alertView != null && alertView.isShowing()) {
            alertView.dismiss();
        }
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void initPayBtn() {
        try {
            // Reads four flags in a fixed order for bt_alipay, bt_wxpay, bt_yl and bt_paypal. A
            // value of 1 shows that button and any other value hides it, so [1,0,0,1] leaves only
            // bt_alipay and bt_paypal visible. On JSONException the buttons are left unchanged.
            JSONArray jsonArray=jsonObject.getJSONArray("pay_type");
            int alipayType=(int)jsonArray.get(0);
            int wxpayType=(int)jsonArray.get(1);
            int ylType=(int)jsonArray.get(2);
            int paypalType=(int)jsonArray.get(3);
            if(alipayType==1){
                bt_alipay.setVisibility(View.VISIBLE);
            }else{
                bt_alipay.setVisibility(View.GONE);
            }
            if(wxpayType==1){
                bt_wxpay.setVisibility(View.VISIBLE);
            }else{
                bt_wxpay.setVisibility(View.GONE);
            }
            if(ylType==1){
                bt_yl.setVisibility(View.VISIBLE);
            }else{
                bt_yl.setVisibility(View.GONE);
            }
            if(paypalType==1){
                bt_paypal.setVisibility(View.VISIBLE);
            }else{
                bt_paypal.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
