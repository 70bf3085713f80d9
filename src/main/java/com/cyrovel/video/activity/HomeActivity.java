/*
 * Drives the main connect screen of a VPN client: it starts and stops the background service,
 * animates the connect button, shows the user's remaining time and a free-time claim, and hosts a
 * side menu and banner, interstitial and rewarded ads. A tap on the connect area asks the system
 * for VPN consent, then checks a route on a worker thread, and pingCheckCallBack builds a profile
 * and hands it to bgService, while initStatus and the inherited progress helpers redraw the button
 * for each state. Settings such as the route mode, ad switches and claim status live in SPUtil
 * keys that several handlers read and write, so a change made in one place shows up in the others.
 * onCreate must finish setupViews before initAd, and the receiver it registers is removed in
 * onDestroy.
 */
package com.cyrovel.video.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrovel.video.GTCApplication;
import com.cyrovel.video.GTCKey;
import com.cyrovel.video.GTCLang;
import com.cyrovel.video.R;
import com.cyrovel.video.activity.parent.BaseConn;
import com.cyrovel.video.cscenter.CSCenterActivity;
import com.cyrovel.video.cscenter.chatui.model.IMessage;
import com.cyrovel.video.cscenter.chatui.model.TextMessage;
import com.cyrovel.video.cscenter.https.send.ISend;
import com.cyrovel.video.cscenter.https.send.SendCallBack;
import com.cyrovel.video.http.FreeReceive;
import com.cyrovel.video.http.adv.IAdv;
import com.cyrovel.video.http.factory.ScheduleFactory;
import com.cyrovel.video.http.geturl.GetUrls;
import com.cyrovel.video.http.userinfo.IUser;
import com.cyrovel.video.http.whitelist.IWhite;
import com.cyrovel.video.http.xianlu.ILine;
import com.cyrovel.video.model.URLModel;
import com.cyrovel.video.model.V2RayProfile;
import com.cyrovel.video.model.V2rayConfig;
import com.cyrovel.video.utils.CacheUtils;
import com.cyrovel.video.utils.DispatchQueue;
import com.cyrovel.video.utils.ILog;
import com.cyrovel.video.utils.SPUtil;
import com.cyrovel.video.utils.T;
import com.cyrovel.video.utils.Util;
import com.cyrovel.video.widget.CustomButtonProgress1;
import com.cyrovel.video.widget.CustomButtonProgress2;
import com.cyrovel.video.widget.CustomButtonProgress4;
import com.cyrovel.video.widget.popupWindow.CommonPopupWindow;
import com.cyrovel.video.widget.popupWindow.CommonUtil;
import com.cyrovel.video.widget.statusbar.StatusBarCompat;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import org.json.JSONObject;

/**
 * Also acts as the popup view binder for CommonPopupWindow (getChildView) and as the listener for
 * every rewarded-video event.
 */
public class HomeActivity extends BaseConn implements CommonPopupWindow.ViewInterface, RewardedVideoAdListener {
    /**
     * Request code for the system VPN consent screen; onActivityResult calls startV2Ray again only
     * when this request returns RESULT_OK.
     */
    public static final int REQUEST_CODE_VPN_PREPARE = 0;
    private static final String TAG = "HomeActivity";
    RelativeLayout rl_include;
    private InterstitialAd mInterstitialAd;
    private AdView mAdView;
    private Button bt_receive;
    /**
     * Frame animation taken from animation_list1 and set as the background of iv_anim in
     * setupViews; beginAnimation starts it and every disconnect path stops it.
     */
    private AnimationDrawable connectAnimation = null;
    private RelativeLayout rl_adview;
    private RelativeLayout rl_2, rl_4, rl_6, rl_7, rl_8, rl_9, rl_12, rl_kefu;
    private ImageView iv_menu, iv_global, iv_cn, iv_kefu, iv_wifi;
    private LinearLayout ll_global, ll_cn;
    private TextView tv_global, tv_cn;
    /**
     * Read from the "changestate" preference after a country pick; when it is true the local
     * disconnect animation is skipped, but the disconnect broadcast is still sent.
     */
    private boolean changestate = false;
    /**
     * One request code, 199, is shared by every launch of SelectorCountryActivity: the connect tap
     * with no route, the country row and the "selectcountry" broadcast. onActivityResult matches
     * them all with this one branch.
     */
    private int COUNTRYREQUESTCODE = 199;
    /**
     * Written only by setRouteMode.
     */
    private String routeName;
    private TextView tv_country;
    private TextView tv_point;
    private TextView tv_connect;
    /**
     * Created on demand by showReceiveWindow and kept so that a second call while it is showing
     * returns early; onDestroy dismisses it if it is still up.
     */
    private CommonPopupWindow receiveWindow = null;
    private RewardedVideoAd mRewardedVideoAd;
    private ImageView ic_connect_bac;
    private TextView tv_receive_des, tv_pop_1, tv_pop_2, tv_receive;
    /**
     * Built in onCreate with sendCallBack and textMessage as its model; both support entries call
     * send("", "0", "1") and wait for sendCallBack to open the chat screen.
     */
    private ISend iSend = null;
    private TextMessage textMessage = null;
    private ImageView iv_anim;
    private CustomButtonProgress1 pro1;
    private CustomButtonProgress2 pro2;
    private CustomButtonProgress4 pro4;
    private TextView tv_pro;
    private RelativeLayout rl_connect;
    private TextView tv_surplus_time;
    private TextView tv_left_expire;
    private TextView tv_username;
    private TextView tv_left2, tv_left4, tv_left6, tv_left7, tv_left8, tv_left9, tv_left11, tv_left12;
    /**
     * The three constants below drive pointHandler: each tick comes CHANGE_TITLE_DELAYMILLIS after
     * the last one, and builder never holds more than MAX_SUFFIX_NUMBER dots.
     */
    private final int CHANGE_TITLE_WHAT = 1;//处理本地消息的msg_what
    private final int MAX_SUFFIX_NUMBER = 3;//小点最大数量
    private final int CHANGE_TITLE_DELAYMILLIS = 400;//刷新时间间隔
    private int count = MAX_SUFFIX_NUMBER + 1;
    /**
     * Tick counter for the dot animation; it runs 1 to 3 while dots are appended and wraps to 0 on
     * the fourth tick.
     */
    private int current = 0;
    private StringBuilder builder = new StringBuilder();
    @SuppressLint("HandlerLeak")
    private final Handler pointHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == CHANGE_TITLE_WHAT) {
                current++;
                if (current > MAX_SUFFIX_NUMBER) {
                    current = 0;
                    builder.delete(0, builder.length());
                } else {
                    builder.append(".");
                }

                tv_point.setText(builder.toString());

                //当Title类显示的时候
                if (tv_point.getVisibility() == View.VISIBLE) {
                    addPoint();
                } else {
                    //Title隐藏时候，重置小点
                    current = 0;
                    builder.delete(0, builder.length());
                }
            }
        }
    };
    private volatile DispatchQueue nativeQueue = new DispatchQueue("nativeQueue");

    @Override
    protected void onConnected() {
        super.onConnected();
        String advShow = SPUtil.getString("key.advindexconn");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (advShow.equals("1")) {
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    }
                }
            }
        }, 600);


    }

    /**
     * Queues one delayed tick; handleMessage calls this again itself, so a single call keeps the
     * dots moving until tv_point is hidden or the message is removed.
     */
    private void addPoint() {
        pointHandler.sendEmptyMessageDelayed(CHANGE_TITLE_WHAT, CHANGE_TITLE_DELAYMILLIS);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The IWhite task is scheduled before super.onCreate, so it starts ahead of any work the
        // base class does there.
        ScheduleFactory.createSchedule(new IWhite());

        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.txt_white), true);
        // Clears the flag that the logout menu entry (rl_7) sets, so a fresh home screen starts
        // out logged in.
        SPUtil.putBoolean("key.logout", false);
        iSend = new ISend(sendCallBack);
        textMessage = new TextMessage();
        iSend.setMessageModel(textMessage);
        setContentView(R.layout.activity_home);
        //初始化广告
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        mRewardedVideoAd.setRewardedVideoAdListener(this);
        loadRewardedVideoAd();

        // The interstitial unit id comes from the "key.adv_index_conn_param" preference, and the
        // ad is requested right away so it can be ready by the time onConnected fires.
        mInterstitialAd = new InterstitialAd(this);
        String adUnitId = SPUtil.getString("key.adv_index_conn_param");
        mInterstitialAd.setAdUnitId(adUnitId);
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
                if (isConnected) {
                    tv_point.setVisibility(View.GONE);
                    SPUtil.putInt("mConnectProgress", 100);
                    tv_connect.setText(GTCLang.getString("lan_c6"));
                    rl_connect.setClickable(true);
                    ll_global.setClickable(true);
                    ll_cn.setClickable(true);
                    iv_anim.setVisibility(View.INVISIBLE);
                    tv_pro.setVisibility(View.INVISIBLE);
                    ic_connect_bac.setAlpha(0f);
                    ic_connect_bac.setVisibility(View.VISIBLE);
                    ic_connect_bac.setBackgroundResource(R.drawable.connect_yes_bac_ok);
                    ic_connect_bac.animate().alpha(1f).setDuration(500).setListener(null);
                }
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                Log.e(TAG, "onAdFailedToLoad  mInterstitialAd: " + i);
            }
        });

        // Must run before initAd (see above); it also wires every click handler, so taps do
        // nothing until it has run.
        setupViews();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.cyrovel.video.action.disconnect");
        intentFilter.addAction("com.cyrovel.video.action.connect");
        intentFilter.addAction("com.cyrovel.video.activity.selectcountry");
        // On API 33 and up the receiver is registered as not exported, so only broadcasts sent
        // from inside the app reach it; onDestroy unregisters it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, intentFilter);
        }

        // The "shouldload" extra defaults to true when absent, so only a caller that passes false
        // skips the GetUrls request; the result callback is empty.
        if (getIntent().getBooleanExtra("shouldload", true)) {
            //初始化配置
            ScheduleFactory.createSchedule(new GetUrls((obj) -> {
            }));

        }
        // initAd creates mAdView before loadAdv is scheduled, because advCallBack.requestSuccess
        // changes mAdView's visibility.
        initAd();
        loadAdv();

        rl_include = (RelativeLayout) findViewById(R.id.rl_include);
        // The claim overlay appears only when "key.receive" is not "1" and the process-wide
        // IS_FIRST flag is still set. Clearing the flag right away limits it to one appearance per
        // process, even if the activity is created again.
        if (!SPUtil.getString("key.receive", "1").equals("1")) {
            if (GTCApplication.IS_FIRST) {
                rl_include.setVisibility(View.VISIBLE);
                GTCApplication.IS_FIRST = false;
            }
        }
        tv_pop_1 = (TextView) findViewById(R.id.tv_pop_1);
        tv_pop_2 = (TextView) findViewById(R.id.tv_pop_2);
        tv_receive = (TextView) findViewById(R.id.tv_receive);
        ImageView iv_close = (ImageView) findViewById(R.id.iv_close);
        tv_pop_1.setText(GTCLang.getString("lan_w31"));
        tv_pop_2.setText(GTCLang.getString("lan_w32"));
        tv_receive.setText(GTCLang.getString("lan_w12"));
        // When the "key.advindexfree" switch is "1" and a rewarded video is ready, the video plays
        // and onRewarded later calls receive(). If the switch is off or no video has loaded,
        // receive() is called at once, so a claim never waits on an ad.
        tv_receive.setOnClickListener(v -> {
            String rewardOnOff = SPUtil.getString("key.advindexfree");
            if (rewardOnOff.equals("1")) {
                if (mRewardedVideoAd.isLoaded()) {
                    mRewardedVideoAd.show();
                } else {
                    receive();
                }
            } else {
                receive();
            }

        });
        // INVISIBLE rather than GONE keeps the overlay's space in the layout while hiding it;
        // receive() hides it the same way after a successful claim.
        iv_close.setOnClickListener(v -> {
            rl_include.setVisibility(View.INVISIBLE);
        });

    }

    /**
     * Schedules the ad-settings request; advCallBack then applies the bottom-banner switch again
     * once fresh values have been stored.
     */
    protected void loadAdv() {
        ScheduleFactory.createSchedule(new IAdv(advCallBack));
    }

    /**
     * Builds a standard banner with its unit id from "key.adv_index_bottom_param", centres it in
     * rl_adview and loads it. The banner is loaded whatever the switch says; only the container's
     * visibility follows "key.advindexbottom".
     */
    private void initAd() {
        String bottomOnOff = SPUtil.getString("key.advindexbottom");
        String adUnitIdBottom = SPUtil.getString("key.adv_index_bottom_param");
        mAdView = new AdView(this);
        mAdView.setAdSize(AdSize.BANNER);
        mAdView.setAdUnitId(adUnitIdBottom);
        AdRequest adRequest = new AdRequest.Builder().build();

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError i) {
                super.onAdFailedToLoad(i);
                Log.e(TAG, "onAdFailedToLoad: " + i.getCode());

            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                Log.e(TAG, "onAdFailedToLoad: " + i);
                if (!SPUtil.getString("key.receive", "1").equals("1")) {
                    if (GTCApplication.IS_FIRST) {
                        GTCApplication.IS_FIRST = false;

                    }
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.e(TAG, "onAdLoaded: ");

                if (!SPUtil.getString("key.receive", "1").equals("1")) {
                    if (GTCApplication.IS_FIRST) {
                        GTCApplication.IS_FIRST = false;

                    }
                }
            }
        });
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        rl_adview.addView(mAdView, layoutParams);
        mAdView.loadAd(adRequest);
        // Only the exact value "0" hides the banner area; any other value, including an empty
        // string, leaves it visible.
        if (bottomOnOff.equals("0")) {
            rl_adview.setVisibility(View.GONE);
        } else rl_adview.setVisibility(View.VISIBLE);
    }

    /**
     * Looks up and labels the home views, attaches their click handlers, and fills in the saved
     * state: route mode icons, remaining time, claim button and country. It also starts a route
     * ping for the signal icon.
     */
    private void setupViews() {
        rl_adview = (RelativeLayout) findViewById(R.id.rl_adview);

        iv_menu = (ImageView) findViewById(R.id.iv_menu);
        iv_menu.setOnClickListener(v -> {
            showMenu();
        });
        ll_global = (LinearLayout) findViewById(R.id.ll_global);
        ll_cn = (LinearLayout) findViewById(R.id.ll_cn);
        iv_global = (ImageView) findViewById(R.id.iv_global);
        iv_cn = (ImageView) findViewById(R.id.iv_cn);
        tv_global = (TextView) findViewById(R.id.tv_global);
        tv_cn = (TextView) findViewById(R.id.tv_cn);
        tv_global.setText(GTCLang.getString("lan_w17"));
        tv_cn.setText(GTCLang.getString("lan_w18"));
        ll_global.setOnClickListener(accelClick);
        ll_cn.setOnClickListener(accelClick);
        // Mode 1 marks the second option (iv_cn) as selected; any other stored mode marks the
        // first (iv_global). createNewConnect writes the same mapping when the user switches.
        int raoxingMode = SPUtil.getInt("key.raoxingmdoe", 1);
        if (raoxingMode == 1) {
            iv_global.setImageDrawable(getResources().getDrawable(R.drawable.redio));
            iv_cn.setImageDrawable(getResources().getDrawable(R.drawable.redio_on));
        } else {
            iv_global.setImageDrawable(getResources().getDrawable(R.drawable.redio_on));
            iv_cn.setImageDrawable(getResources().getDrawable(R.drawable.redio));

        }
        tv_surplus_time = (TextView) findViewById(R.id.tv_surplus_time);
        iv_kefu = (ImageView) findViewById(R.id.iv_kefu);
        // When Util.haveKefu returns an empty string, a support chat is requested through iSend
        // behind a loading dialog, and sendCallBack opens the chat screen. Otherwise the returned
        // page opens in WebActivity with the saved language (default "CN") added as a lang query
        // parameter.
        iv_kefu.setOnClickListener(v -> {
            String url = Util.haveKefu();
            String lang = SPUtil.getString("key.lang", "CN");
            if (url.equals("")) {
                mLoading.setMessage(GTCLang.getString("lan_w3"));
                mLoading.show();
                iSend.send("", "0", "1");
            } else {
                WebActivity.startWebActivity(HomeActivity.this, url + "?lang=" + lang, GTCLang.getString("lan_w13"));

            }

        });
        // The stored "key.expire" value goes through GTCKey.decryptParams and then
        // GTCLang.getValWithLanguage before display. The ": " after the label is what
        // setSurplusTime searches for to start the red span.
        String expire = SPUtil.getString("key.expire");
        String expireJson = GTCKey.decryptParams(expire);
        String value = GTCLang.getValWithLanguage(expireJson);
        setSurplusTime(GTCLang.getString("lan_w5") + ": " + value);
        tv_connect = (TextView) findViewById(R.id.tv_connect);
        tv_connect.setText(GTCLang.getString("lan_c4"));
        tv_point = (TextView) findViewById(R.id.tv_point);
        rl_connect = (RelativeLayout) findViewById(R.id.rl_connect);
        bt_receive = (Button) findViewById(R.id.bt_login);
        //初始化按钮状态
        if (SPUtil.getString("key.receive", "1").equals("1")) {
            bt_receive.setText(GTCLang.getString("lan_c13"));
            bt_receive.setBackground(getResources().getDrawable(R.drawable.btn_bac4));
        } else {
            bt_receive.setBackground(getResources().getDrawable(R.drawable.btn_bac3));
            bt_receive.setText(GTCLang.getString("lan_c14"));
        }

        // Once the claim is marked "1", a tap only shows a toast and never calls receive() again.
        bt_receive.setOnClickListener(v -> {
            if (SPUtil.getString("key.receive", "1").equals("1")) {
                T.showShort(HomeActivity.this, GTCLang.getString("lan_c3"));
                return;
            }
            receive();
        });
        // With no saved route id ("key.xianluid"), the tap opens the country selector instead of
        // connecting.
        rl_connect.setOnClickListener(v -> {
            String xianluid = SPUtil.getString("key.xianluid", "");
            if (xianluid.isEmpty()) {
                Intent intent = new Intent();
                intent.setClass(HomeActivity.this, SelectorCountryActivity.class);
                startActivityForResult(intent, COUNTRYREQUESTCODE);
            } else {

                // initStatus sets clickState to 2 or 3 while a connection is being made, and taps
                // are ignored then. At 0 or 1 the tap goes on, so a tap while connected reaches
                // startV2Ray, which disconnects.
                if (clickState > 1) return;
                // VpnService.prepare returns null once the user has already granted VPN consent;
                // otherwise it returns the system consent intent, whose result comes back under
                // REQUEST_CODE_VPN_PREPARE.
                Intent intent = VpnService.prepare(HomeActivity.this);
                if (intent == null) {//已获得VPN授权
                    startV2Ray();
                } else {
                    startActivityForResult(intent, REQUEST_CODE_VPN_PREPARE);
                }
            }

        });
        ic_connect_bac = findViewById(R.id.ic_connect_bac);

        pro1 = (CustomButtonProgress1) findViewById(R.id.pro1);
        pro2 = (CustomButtonProgress2) findViewById(R.id.pro2);
        pro4 = (CustomButtonProgress4) findViewById(R.id.pro4);

        iv_anim = (ImageView) findViewById(R.id.iv_anim);
        tv_pro = (TextView) findViewById(R.id.tv_pro);
        // tv_pro shows the percentage while connecting, in a font loaded from the app's assets.
        Typeface tf = Typeface.createFromAsset(this.getAssets(), "fonts/Erasitc.ttf");
        tv_pro.setTypeface(tf);
        connectAnimation = (AnimationDrawable) getResources().getDrawable(R.drawable.animation_list1);
        iv_anim.setBackground(connectAnimation);

        tv_receive_des = (TextView) findViewById(R.id.tv_receive_des);
        tv_receive_des.setText(GTCLang.getString("lan_d12"));
        findViewById(R.id.ll_sele_country).setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.setClass(HomeActivity.this, SelectorCountryActivity.class);
            startActivityForResult(intent, COUNTRYREQUESTCODE);
        });
        tv_country = (TextView) findViewById(R.id.tv_country);
        tv_country.setText(GTCLang.getString("lan_a29"));

        String id = SPUtil.getString("key.xianluid");
        if (!id.equals("")) {
            setCountryName();
        } else {
            setCountryName();
        }
        iv_wifi = (ImageView) findViewById(R.id.iv_wifi);
        //按线路延迟显示信号强度
        ILine.pingXianLu(time -> {
            runOnUiThread(() -> {
                if (time < 150 && time != -1) {
                    iv_wifi.setImageResource(R.drawable.ic_wifi_1);
                } else if (time >= 150 && time < 300) {

                    iv_wifi.setImageResource(R.drawable.ic_wifi_2);
                } else if (time >= 300) {
                    iv_wifi.setImageResource(R.drawable.ic_wifi_3);

                }
            });
        });

    }

    /**
     * Colours red everything after the first colon. For "Label: value", indexOf gives 5 and the
     * span runs from 6 to the end, so the space and the value are red. If the text had no colon,
     * indexOf would return -1 and the whole string would turn red.
     */
    private void setSurplusTime(String valueDate) {
        SpannableString spanString =
                new SpannableString(valueDate);
        int startIndex = valueDate.indexOf(":");

        //设置指定位置文字的前景色为红色
        spanString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0000")),
                startIndex + 1, spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        //设置TextView显示SpannableString
        tv_surplus_time.setText(spanString);
    }

    @Override
    protected void onDestroy() {
        if (this.mAdView != null) {
            this.mAdView.destroy();
        }
        mRewardedVideoAd.destroy(this);
        unregisterReceiver(receiver);
        if (receiveWindow != null && receiveWindow.isShowing()) {
            receiveWindow.dismiss();
        }
        pointHandler.removeMessages(CHANGE_TITLE_WHAT);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        mRewardedVideoAd.pause(this);
        if (this.mAdView != null) {
            this.mAdView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            if (bgService == null || bgService.getState() == 4) {
                isConnected = false;
                SPUtil.putInt("mConnectProgress", 0);
                if (pro1.getProgress() == 300) {
                    mDisconnectProgress = 100;
                    disconnectProgress(pro1, pro2, pro4, tv_pro, rl_connect, tv_connect, tv_point, iv_anim, ic_connect_bac, ll_global, ll_cn);
                }
                pointHandler.removeMessages(CHANGE_TITLE_WHAT);
            } else if (bgService != null && bgService.getState() == 2) {
                isConnected = true;
                SPUtil.putInt("mConnectProgress", 100);
                connectProgressRunning = true;
                if (isConnected) {
                    tv_point.setVisibility(View.GONE);
                    SPUtil.putInt("mConnectProgress", 100);
                    tv_connect.setText(GTCLang.getString("lan_c6"));
                    rl_connect.setClickable(true);
                    ll_global.setClickable(true);
                    ll_cn.setClickable(true);
                    iv_anim.setVisibility(View.INVISIBLE);
                    tv_pro.setVisibility(View.INVISIBLE);
                    ic_connect_bac.setAlpha(0f);
                    ic_connect_bac.setVisibility(View.VISIBLE);
                    ic_connect_bac.setBackgroundResource(R.drawable.connect_yes_bac_ok);
                    ic_connect_bac.animate().alpha(1f).setDuration(500).setListener(null);
                }
                pointHandler.removeMessages(CHANGE_TITLE_WHAT);
            }
        } catch (RemoteException e) {
        }
    }

    @Override
    protected void onResume() {
        String bottomOnOff = SPUtil.getString("key.advindexbottom");
        if (bottomOnOff.equals("0")) {
            mAdView.setVisibility(View.GONE);
        } else mAdView.setVisibility(View.VISIBLE);

        if (this.mAdView != null) {
            this.mAdView.resume();
        }
        mRewardedVideoAd.resume(this);
        super.onResume();
        //更新按钮状态
        if (SPUtil.getString("key.receive", "1").equals("1")) {
            bt_receive.setText(GTCLang.getString("lan_c13"));
            bt_receive.setBackground(getResources().getDrawable(R.drawable.btn_bac4));
        } else {
            bt_receive.setBackground(getResources().getDrawable(R.drawable.btn_bac3));
            bt_receive.setText(GTCLang.getString("lan_c14"));
        }
        try {
            ScheduleFactory.createSchedule(new IUser(userCallBack));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the stored mode to a route name: 1 gives "CN", 2 or 3 gives "global", and any other
     * value leaves routeName unchanged.
     */
    private void setRouteMode() {
        int raoxingMode = SPUtil.getInt("key.raoxingmdoe", 1);
        if (raoxingMode == 1) {//智能
            routeName = "CN";
        } else if (raoxingMode == 2) {//全流量代理
            routeName = "global";
        } else if (raoxingMode == 3) {//全流量
            routeName = "global";
        }

    }

    @Override
    protected void initStatus(int clickState) {
        this.clickState = clickState;
        switch (clickState) {
            case 0:
                isConnected = false;
                SPUtil.putInt("mConnectProgress", 0);
                if (pro1.getProgress() == 300) {
                    mDisconnectProgress = 100;
                    disconnectProgress(pro1, pro2, pro4, tv_pro, rl_connect, tv_connect, tv_point, iv_anim, ic_connect_bac, ll_global, ll_cn);
                }

                pointHandler.removeMessages(CHANGE_TITLE_WHAT);
                break;
            case 1:
                isConnected = true;
                SPUtil.putInt("mConnectProgress", 100);
                connectProgressRunning = true;
                connectProgress(pro1, pro2, pro4, tv_pro, rl_connect, iv_anim, ic_connect_bac, tv_connect, tv_point, ll_global, ll_cn);
                pointHandler.removeMessages(CHANGE_TITLE_WHAT);
                break;
            case 2:
                isConnected = false;
                SPUtil.putInt("mConnectProgress", 0);
                ic_connect_bac.setVisibility(View.INVISIBLE);
                rl_connect.setBackground(getResources().getDrawable(R.drawable.accel_connect));
                tv_connect.setText(GTCLang.getString("lan_c5"));
                tv_point.setVisibility(View.VISIBLE);
                addPoint();
                break;
            case 3:
                tv_point.setVisibility(View.VISIBLE);
                tv_connect.setText(GTCLang.getString("lan_a52"));
                addPoint();
                break;
            default:
                break;
        }

    }

    /**
     * Toggles the connection: service state 2 leads to disconnect, and any other state to a new
     * connection attempt. An exception from bgService is caught, and nothing happens then.
     */
    private void startV2Ray() {
        try {
            if (bgService.getState() == 2) {
                disConnAnim();
            } else {
                checkConnect();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Clears "key.vpnstate" before stopping the service, so createNewConnect and the menu handlers
     * see the tunnel as down at once. It then runs the disconnect animation from 100 and stops the
     * frame animation.
     */
    private void disConnAnim() {
        SPUtil.putBoolean("key.vpnstate", false);
        try {
            bgService.stop();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        mDisconnectProgress = 100;
        disconnectProgress(pro1, pro2, pro4, tv_pro, rl_connect, tv_connect, tv_point, iv_anim, ic_connect_bac, ll_global, ll_cn);
        connectAnimation.stop();
    }

    /**
     * The dialog is set up with a single button that opens ContainActivity at index 0 before it is
     * passed to canConnect. The animation and route check start only when canConnect returns true.
     * The route check runs on a new thread, and its result comes back through pingCheckCallBack.
     */
    private void checkConnect() {
        alertDialog.setBtn_cancel(null, "");
        alertDialog.setBtn_ok(v -> {
            alertDialog.dismiss();
            Intent intent = new Intent();
            intent.setClass(HomeActivity.this, ContainActivity.class);
            intent.putExtra("index", 0);
            startActivity(intent);
        }, GTCLang.getString("lan_a34"));
        alertDialog.setTitle(GTCLang.getString("lan_a31"));
        alertDialog.setMessage(GTCLang.getString("lan_a32"));
        if (canConnect(alertDialog)) {
            ic_connect_bac.setVisibility(View.INVISIBLE);
            beginAnimation();

            new Thread(() -> {

                ILine.checkXianlu(pingCheckCallBack);
            }).start();
        }
    }

    /**
     * Resets mConnectProgress to 0 and starts the progress animation, then fades iv_anim and
     * tv_pro in from alpha 0 over 1000 ms. The final initStatus(2) sets clickState to 2, so
     * further taps are ignored until the connection succeeds or is reset.
     */
    private void beginAnimation() {
        Log.e(TAG, "beginAnimation: 连接动画");
        isCancelStart = false;
        ic_connect_bac.setVisibility(View.INVISIBLE);

        mConnectProgress = 0;
        connectProgressRunning = true;
        connectProgress(pro1, pro2, pro4, tv_pro, rl_connect, iv_anim, ic_connect_bac, tv_connect, tv_point, ll_global, ll_cn);
        connectAnimation.start();
        iv_anim.setVisibility(View.VISIBLE);
        iv_anim.setAlpha(0f);
        tv_pro.setVisibility(View.VISIBLE);
        tv_pro.setAlpha(0f);
        tv_pro.animate().alpha(1f).setDuration(1000).setListener(null);
        iv_anim.animate().alpha(1f).setDuration(1000).setListener(null);
        initStatus(2);
    }

    /**
     * Handles taps on the two mode rows. Nothing changes while "key.vpnstate" is true. Tapping the
     * first row (isCheck true) shows a confirmation dialog, unless mode 2 is already stored, in
     * which case the method returns without one; confirming stores mode 2, sets "key.accel" true
     * and swaps the radio icons. Tapping the second row stores mode 1 and "key.accel" false
     * straight away.
     */
    private void createNewConnect(boolean isCheck) {
        boolean vpnstate = SPUtil.getBoolean("key.vpnstate", false);
        int raoxingMode = SPUtil.getInt("key.raoxingmdoe", 1);
        if (vpnstate) {
            return;
        }
        if (isCheck) {
            alertDialog.setTitle(GTCLang.getString("lan_b2"));
            alertDialog.setMessage(GTCLang.getString("lan_w34"));
            alertDialog.setBtn_cancel(v7 -> {
                alertDialog.dismiss();
            }, GTCLang.getString("lan_b3"));
            alertDialog.setBtn_ok(v7 -> {
                alertDialog.dismiss();
                SPUtil.putInt("key.raoxingmdoe", 2);
                SPUtil.putBoolean("key.accel", true);
                iv_global.setImageDrawable(getResources().getDrawable(R.drawable.redio_on));
                iv_cn.setImageDrawable(getResources().getDrawable(R.drawable.redio));

            }, GTCLang.getString("lan_b4"));

            if (raoxingMode == 2) {
                return;
            }
            alertDialog.show();

        } else {
            SPUtil.putInt("key.raoxingmdoe", 1);
            SPUtil.putBoolean("key.accel", false);
            iv_global.setImageDrawable(getResources().getDrawable(R.drawable.redio));
            iv_cn.setImageDrawable(getResources().getDrawable(R.drawable.redio_on));
        }

    }

    /**
     * An empty localized name (no saved country, or no text for the current language) falls back
     * to the lan_a29 placeholder.
     */
    private void setCountryName() {
        String countryname = SPUtil.getString("key.countryname", "");
        if (GTCLang.getValWithLanguage(countryname).equals("")) {
            tv_country.setText(GTCLang.getString("lan_a29"));
        } else {
            tv_country.setText(GTCLang.getValWithLanguage(countryname));
        }
    }


    @Override
    protected void changeLanguageEvent() {
        setCountryName();
        final String expire = SPUtil.getString("key.expire");
        String expireJson = GTCKey.decryptParams(expire);
        String value = GTCLang.getValWithLanguage(expireJson);
        setSurplusTime(GTCLang.getString("lan_w5") + ": " + value);
        tv_connect.setText(GTCLang.getString("lan_c4"));
        tv_receive_des.setText(GTCLang.getString("lan_d12"));
        tv_global.setText(GTCLang.getString("lan_w17"));
        tv_cn.setText(GTCLang.getString("lan_w18"));
        if (tv_receive != null)
            tv_receive.setText(GTCLang.getString("lan_w12"));
        if (tv_pop_1 != null)
            tv_pop_1.setText(GTCLang.getString("lan_w31"));
        if (tv_pop_2 != null)
            tv_pop_2.setText(GTCLang.getString("lan_w32"));
    }

    @Override
    protected void infoSuccess() {
        runOnUiThread(() -> {
            bt_receive.setText(GTCLang.getString("lan_c13"));
            bt_receive.setBackground(getResources().getDrawable(R.drawable.btn_bac4));

            String expire1 = SPUtil.getString("key.expire");
            String expireJson = GTCKey.decryptParams(expire1);
            String value = GTCLang.getValWithLanguage(expireJson);
            setSurplusTime(GTCLang.getString("lan_w5") + ": " + value);
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == COUNTRYREQUESTCODE) {
            if (data != null) {
                String country = data.getStringExtra("country");
                tv_country.setText(GTCLang.getValWithLanguage(country));
                if (SPUtil.getBoolean("key.vpnstate", false)) {
                    changestate = SPUtil.getBoolean("changestate", false);
                    if (!changestate) {
                        mDisconnectProgress = 100;
                        disconnectProgress(pro1, pro2, pro4, tv_pro, rl_connect, tv_connect, tv_point, iv_anim, ic_connect_bac, ll_global, ll_cn);
                    }
                    Intent intent = new Intent();
                    intent.setAction("com.cyrovel.video.action.disconnect");
                    sendBroadcast(intent);
                    connectAnimation.stop();
                }

                ILine.pingXianLu(time -> {
                    runOnUiThread(() -> {
                        if (time < 150 && time != -1) {
                            iv_wifi.setImageResource(R.drawable.ic_wifi_1);
                        } else if (time >= 150 && time < 300) {

                            iv_wifi.setImageResource(R.drawable.ic_wifi_2);
                        } else if (time >= 300) {
                            iv_wifi.setImageResource(R.drawable.ic_wifi_3);

                        }

                    });
                });
            }
        } else if (requestCode == REQUEST_CODE_VPN_PREPARE) {
            // Consent granted: startV2Ray runs again, and this time VpnService.prepare will have
            // returned null.
            if (resultCode == RESULT_OK) {
                startV2Ray();
            }
        } else {
            // Any other request code that comes back without RESULT_OK puts the button back in the
            // idle state: flags cleared, controls enabled, progress bars at 0 and the
            // connect_no_bac background shown.
            if (resultCode != RESULT_OK) {
                isCancelStart = true;
                tv_pro.setVisibility(View.GONE);
                connectAnimation.stop();
                ll_global.setClickable(true);
                ll_cn.setClickable(true);
                clickState = 0;
                iv_anim.setVisibility(View.INVISIBLE);
                tv_point.setVisibility(View.GONE);
                tv_connect.setText(GTCLang.getString("lan_c4"));

                ic_connect_bac.setVisibility(View.VISIBLE);
                ic_connect_bac.setBackgroundResource(R.drawable.connect_no_bac);
                pro1.setProgress(0);
                pro2.setProgress(0);
                pro4.setProgress(0);
                // Cancels the pending connect timeout so it cannot fire after the attempt has been
                // abandoned.
                handlerDisconnect.removeCallbacks(connectTimeoutRunnable);
            }

        }
    }


    /**
     * Opens the side menu as a popup as tall as the screen, anchored at the top-left. initPop
     * binds its rows each time, because a new view is inflated on every call.
     */
    private void showMenu() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        View view = LayoutInflater.from(HomeActivity.this).inflate(R.layout.home_left_layout, null);
        PopupWindow menuWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.WRAP_CONTENT, dm.heightPixels, true);
        menuWindow.setTouchable(true);
        menuWindow.setFocusable(true);
        menuWindow.setClippingEnabled(false);
        menuWindow.setAnimationStyle(R.style.AnimationleftFade);
        initPop(view, menuWindow);
        // Giving the popup a background drawable, together with setOutsideTouchable, lets a tap
        // outside dismiss it on older platform versions.
        menuWindow.setBackgroundDrawable(new BitmapDrawable(getResources()));
        menuWindow.setOutsideTouchable(true);
        if (menuWindow.isShowing()) menuWindow.dismiss();
        else menuWindow.showAtLocation(view, Gravity.LEFT | Gravity.TOP, 0, 0);
        // Dims the activity window to 0.8 alpha while the menu is open; the dismiss listener puts
        // it back to 1.0.
        final WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.8f;
        getWindow().setAttributes(params);
        menuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                final WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1.0f;
                getWindow().setAttributes(params);
            }
        });

    }

    /**
     * Binds the menu rows. Each handler dismisses the menu before acting, so the dim is lifted
     * before the next screen or dialog appears. The bind row (rl_12) shows only while "key.isbind"
     * is 0.
     */
    private void initPop(View view, PopupWindow menuWindow) {
        String lang = SPUtil.getString("key.lang", "CN");
        rl_2 = (RelativeLayout) view.findViewById(R.id.rl_2);
        rl_4 = (RelativeLayout) view.findViewById(R.id.rl_4);
        rl_6 = (RelativeLayout) view.findViewById(R.id.rl_6);
        rl_7 = (RelativeLayout) view.findViewById(R.id.rl_7);
        rl_8 = (RelativeLayout) view.findViewById(R.id.rl_8);
        rl_9 = (RelativeLayout) view.findViewById(R.id.rl_9);
        rl_12 = (RelativeLayout) view.findViewById(R.id.rl_12);

        int userType = SPUtil.getInt("key.usertype", 0);
        int isBind = SPUtil.getInt("key.isbind", 0);
        if (isBind == 0) {
            rl_12.setVisibility(View.VISIBLE);

        } else rl_12.setVisibility(View.GONE);

        rl_kefu = view.findViewById(R.id.rl_11);
        // Same support flow as iv_kefu in setupViews: an empty Util.haveKefu result opens a chat
        // through iSend, otherwise a web page opens with the lang parameter.
        rl_kefu.setOnClickListener(v -> {
            menuWindow.dismiss();
            String url = Util.haveKefu();
            if (url.equals("")) {
                mLoading.setMessage(GTCLang.getString("lan_w3"));
                mLoading.show();
                iSend.send("", "0", "1");
            } else {
                WebActivity.startWebActivity(this, url + "?lang=" + SPUtil.getString("key.lang", "CN"),
                        GTCLang.getString("lan_w13"));
            }
        });
        rl_2.setOnClickListener(v -> {
            menuWindow.dismiss();
            Intent intent = new Intent();
            intent.setClass(HomeActivity.this, ContainActivity.class);
            intent.putExtra("index", 0);
            startActivity(intent);
        });

        rl_4.setOnClickListener(v -> {
            menuWindow.dismiss();
            Intent intent = new Intent();
            intent.setClass(this, LangActivity.class);
            startActivity(intent);
        });
        rl_6.setOnClickListener(v -> {
            menuWindow.dismiss();
            alertDialog.setTitle(GTCLang.getString("lan_a12"));
            alertDialog.setMessage(GTCLang.getString("lan_a30"));
            alertDialog.setBtn_cancel(v6 -> {
                alertDialog.dismiss();
            }, GTCLang.getString("lan_b3"));
            alertDialog.setBtn_ok(v6 -> {
                alertDialog.dismiss();
                //clear cache
                CacheUtils.clearAppUserData();

            }, GTCLang.getString("lan_b4"));
            alertDialog.show();

        });

        // Logout: a live tunnel is first disconnected, both on screen and through the disconnect
        // broadcast. Then "key.logout" is set, IS_LOGIN is cleared and QuitLoginActivity is
        // started with "shouldload" false before this activity finishes.
        rl_7.setOnClickListener(v -> {
            menuWindow.dismiss();
            if (SPUtil.getBoolean("key.vpnstate", false)) {
                mDisconnectProgress = 100;
                disconnectProgress(pro1, pro2, pro4, tv_pro, rl_connect, tv_connect, tv_point, iv_anim, ic_connect_bac, ll_global, ll_cn);
                Intent intent = new Intent();
                intent.setAction("com.cyrovel.video.action.disconnect");
                sendBroadcast(intent);
                connectAnimation.stop();
            }
            SPUtil.putBoolean("key.logout", true);
            GTCApplication.IS_LOGIN = false;
            Intent intent = new Intent();
            intent.setClass(this, QuitLoginActivity.class);
            intent.putExtra("shouldload", false);
            startActivity(intent);
            finish();


        });

        rl_8.setOnClickListener(v -> {
            menuWindow.dismiss();
            // Util.getModel("about") returns null when no about URL is stored; a toast is shown
            // instead of opening an empty page.
            URLModel about = Util.getModel("about");

            if (about != null) {
                Intent intent = new Intent();
                intent.putExtra("webtitle", GTCLang.getString("lan_a11"));
                intent.putExtra("weburl", about.getUrl() + "?lang=" + lang);
                intent.setClass(HomeActivity.this, WebActivity.class);
                startActivity(intent);
            } else {
                T.showShort(HomeActivity.this, GTCLang.getString("url_empty"));
            }
        });

        // Shares a fixed plain-text message through the system chooser.
        rl_9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuWindow.dismiss();
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "示例加速器-海外华人专用，畅享国内应用网站，告别IP限制！下载链接：https://www.accel-app.example/");
                startActivity(Intent.createChooser(sendIntent, "分享"));

            }
        });
        rl_12.setOnClickListener(v -> {
            menuWindow.dismiss();
            Intent intent = new Intent(this, BindAccountActivity.class);
            startActivity(intent);

        });
        tv_username = (TextView) view.findViewById(R.id.tv_username);
        tv_left_expire = (TextView) view.findViewById(R.id.tv_left_expire);
        String expire1 = SPUtil.getString("key.expire");
        String expireJson = GTCKey.decryptParams(expire1);
        String value = GTCLang.getValWithLanguage(expireJson);
        tv_left_expire.setText(value);
        tv_left2 = (TextView) view.findViewById(R.id.tv_left2);
        tv_left4 = (TextView) view.findViewById(R.id.tv_left4);
        tv_left6 = (TextView) view.findViewById(R.id.tv_left6);
        tv_left7 = (TextView) view.findViewById(R.id.tv_left7);
        tv_left8 = (TextView) view.findViewById(R.id.tv_left8);
        tv_left9 = (TextView) view.findViewById(R.id.tv_left9);
        tv_left11 = (TextView) view.findViewById(R.id.tv_left11);
        tv_left12 = (TextView) view.findViewById(R.id.tv_left12);
        tv_left2.setText(GTCLang.getString("lan_d2"));
        tv_left4.setText(GTCLang.getString("lan_d4"));
        tv_left6.setText(GTCLang.getString("lan_d6"));
        tv_left7.setText(GTCLang.getString("lan_w14"));
        tv_left8.setText(GTCLang.getString("lan_d8"));
        tv_left9.setText(GTCLang.getString("lan_w9"));
        tv_left11.setText(GTCLang.getString("lan_w13"));
        tv_left12.setText(GTCLang.getString("lan_w41"));

        tv_username.setText(GTCLang.getString("lan_a21"));
        String username = SPUtil.getString("key.username");
        // For userType 0 the stored name goes through getValWithLanguage; for any other type it is
        // shown as stored.
        if (userType == 0) {
            tv_username.setText(GTCLang.getValWithLanguage(username));
        } else {
            tv_username.setText(username);
        }
    }

    /**
     * After the ad settings are fetched, only the bottom banner's visibility is applied again; a
     * failed request leaves the current state as it is.
     */
    private IAdv.AdvCallBack advCallBack = new IAdv.AdvCallBack() {
        @Override
        public void requestSuccess(String request) {
            String adv = SPUtil.getString("key.advindexbottom");
            if (adv.equals("0")) {
                mAdView.setVisibility(View.GONE);
            } else mAdView.setVisibility(View.VISIBLE);
        }

        @Override
        public void requestFailed(String request) {

        }
    };
    /**
     * Touch coordinates: x1/y1 are saved on finger down and x2/y2 on finger up; onTouchEvent
     * compares them to spot a swipe that opens the menu.
     */
    float x1 = 0;
    float x2 = 0;
    float y1 = 0;
    float y2 = 0;

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {  //当手指按下的时候
            x1 = event.getX();
            y1 = event.getY();
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {//当手指离开的时候
            x2 = event.getX();
            y2 = event.getY();
            if (x2 - x1 > y2 - y1) {
                if (x2 - x1 > 50) {
                    showMenu();
                }
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Claims the free time through FreeReceive behind a loading dialog; the result is handled on
     * the UI thread. On success the overlay is hidden, a toast is shown and user info is
     * refetched. On failure the returned text is shown as a toast.
     */
    private void receive() {
        mLoading.setMessage(GTCLang.getString("recv_request"));
        mLoading.show();

        ScheduleFactory.createSchedule(new FreeReceive((result, request) -> {
            runOnUiThread(() -> {
                if (result) {
                    mLoading.dismiss();
                    try {
                        if (rl_include.getVisibility() == View.VISIBLE)
                            rl_include.setVisibility(View.INVISIBLE);
                        JSONObject jsonObject = new JSONObject(request);
                        // Only "isok" equal to 1 marks the claim as done. With any other value the
                        // toast still appears, but the button stays claimable. A JSON error skips
                        // the toast and refresh, though the loading dialog was already dismissed
                        // above.
                        int isover = jsonObject.getInt("isok");
                        if (isover == 1) {
                            SPUtil.putString("key.receive", "1");
                        }
                        T.showLong(HomeActivity.this, GTCLang.getString("lan_a22"));
                        // The user info is refetched so the remaining time and button reflect the
                        // claim.
                        ScheduleFactory.createSchedule(new IUser(userCallBack));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    T.showShort(HomeActivity.this, request);
                    mLoading.dismiss();
                }
            });

        }));

    }

    /**
     * 领取弹窗。
     */
    private void showReceiveWindow() {
        // A second call while the popup is showing does nothing, so it never stacks.
        if (receiveWindow != null && receiveWindow.isShowing()) {
            return;
        }
        // A separate copy of the layout is inflated only to measure its height; the popup builds
        // its own view from the same resource.
        View receiveView = LayoutInflater.from(HomeActivity.this).inflate(R.layout.receive_pop, null);
        CommonUtil.measureWidthAndHeight(receiveView);
        receiveWindow = new CommonPopupWindow.Builder(this)
                .setView(R.layout.receive_pop)
                .setOutsideTouchable(false)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, receiveView.getMeasuredHeight())
                .setBackGroundLevel(1f)
                .setAnimationStyle(R.style.AnimUp)
                .setViewOnclickListener(this)
                .create();
        int measuredHeight = receiveView.getMeasuredHeight();
        int height = getWindowManager().getDefaultDisplay().getHeight();
        // Posted to mAdView so its height is known when the offset is worked out: offset = screen
        // height - popup height - banner height. For example, 1920 - 400 - 150 = 1370, which puts
        // the popup right above the banner.
        mAdView.post(new Runnable() {
            @Override
            public void run() {
                int adHeight = mAdView.getHeight();
                int offset = height - measuredHeight - adHeight;
                receiveWindow.showAtLocation(mAdView, Gravity.NO_GRAVITY, 0, offset);
            }
        });


    }

    @Override
    public void getChildView(View view, int layoutResId) {
        if (layoutResId == R.layout.receive_pop) {
            tv_pop_1 = (TextView) view.findViewById(R.id.tv_pop_1);
            tv_pop_2 = (TextView) view.findViewById(R.id.tv_pop_2);
            tv_receive = (TextView) view.findViewById(R.id.tv_receive);
            ImageView iv_close = (ImageView) view.findViewById(R.id.iv_close);
            tv_pop_1.setText(GTCLang.getString("lan_w31"));
            tv_pop_2.setText(GTCLang.getString("lan_w32"));
            tv_receive.setText(GTCLang.getString("lan_w12"));
            tv_receive.setOnClickListener(v -> {
                String rewardOnOff = SPUtil.getString("key.advindexfree");
                if (rewardOnOff.equals("1")) {
                    if (mRewardedVideoAd.isLoaded()) {
                        mRewardedVideoAd.show();
                    } else {
                        receive();
                    }
                } else {
                    receive();
                }

            });
            iv_close.setOnClickListener(v -> {
                if (receiveWindow != null) {
                    receiveWindow.dismiss();
                }
            });

        }
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        ILog.e(TAG, "onRewardedVideoAdLoaded");
    }

    @Override
    public void onRewardedVideoAdOpened() {
        ILog.e(TAG, "onRewardedVideoAdOpened");


    }

    @Override
    public void onRewardedVideoStarted() {
        ILog.e(TAG, "onRewardedVideoStarted");

    }

    @Override
    public void onRewardedVideoAdClosed() {
        ILog.e(TAG, "onRewardedVideoAdClosed");
        loadRewardedVideoAd();

    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        ILog.e(TAG, "onRewarded");

        receive();


    }


    @Override
    public void onRewardedVideoAdLeftApplication() {
        ILog.e(TAG, "onRewardedVideoAdLeftApplication");


    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        ILog.e(TAG, "onRewardedVideoAdFailedToLoad");

    }

    @Override
    public void onRewardedVideoCompleted() {
        ILog.e(TAG, "onRewardedVideoCompleted");

    }

    /**
     * 加载奖励广告。
     */
    private void loadRewardedVideoAd() {
        // The unit id comes from "key.adv_index_free_param" and defaults to an empty string when
        // unset.
        String adUnitId = SPUtil.getString("key.adv_index_free_param", "");
        mRewardedVideoAd.loadAd(adUnitId, new AdRequest.Builder().build());
    }

    /**
     * Shared by both mode rows; a tap on the first row (ll_global) passes true. A click already
     * arrives on the UI thread, so runOnUiThread runs the body at once.
     */
    private View.OnClickListener accelClick = v -> {
        runOnUiThread(() -> {
            createNewConnect(v.getId() == R.id.ll_global);
        });
    };
    /**
     * Handles the route check result on the UI thread. A route with canuse 1 only shows a dialog
     * and nothing starts. Any other route is turned into a profile and passed to bgService.start,
     * with "key.vpnstate" set true first. A null route shows an error and, if a connect animation
     * is running, stops it and resets the button.
     */
    private ILine.PingCheckCallBack pingCheckCallBack = xianLu -> {
        runOnUiThread(() -> {
            if (xianLu != null) {
                if (xianLu.getCanuse() == 1) {
                    alertDialog.setTitle(GTCLang.getString("lan_a35"));
                    alertDialog.setMessage(GTCLang.getString("lan_a38"));
                    alertDialog.show();

                } else {
                    Log.e(TAG, "pingCheckDone: " + xianLu.getIp() + "----" + xianLu.getPort());
                    SPUtil.putBoolean("key.vpnstate", true);
                    String uuid = SPUtil.getString("key.uuid");
                    V2RayProfile v2RayProfile = new V2RayProfile();
                    V2rayConfig v2rayConfig = new V2rayConfig();
                    String raoxingModeName;
                    // Stored mode 1 becomes "smart" with config mode 1; every other stored mode
                    // becomes "all" with config mode 3. For example, mode 2, set by the
                    // confirmation dialog, is sent as 3.
                    int raoxingMode = SPUtil.getInt("key.raoxingmdoe", 1);
                    if (raoxingMode == 1) {
                        raoxingModeName = "smart";
                        raoxingMode = 1;
                    } else {
                        raoxingModeName = "all";
                        raoxingMode = 3;

                    }
                    v2RayProfile.setModel(raoxingModeName);
                    String configJson = v2rayConfig.create(xianLu.getIp(), xianLu.getPort(), uuid, 0, raoxingMode);
                    // The profile also carries "key.proxy" (empty when unset) as its app setting,
                    // along with the JSON config built from the route's ip and port and the saved
                    // uuid.
                    v2RayProfile.setAccelApp(SPUtil.getString("key.proxy", ""));
                    v2RayProfile.setConfig(configJson);
                    try {
                        bgService.start(v2RayProfile);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

            } else {
                // The single-button dialog clears the cancel button that a previous use of the
                // shared dialog may have set.
                alertDialog.setTitle(GTCLang.getString("lan_b2"));
                alertDialog.setMessage(GTCLang.getString("line_error"));
                alertDialog.setBtn_cancel(null, "");
                alertDialog.show();
                if (connectRunnable != null) {
                    progressHandler.removeCallbacks(connectRunnable);
                    disconnect(pro1, pro2, pro4, rl_connect, tv_point, tv_connect, iv_anim, ic_connect_bac, tv_pro, ll_global, ll_cn);

                }
            }
        });
    };
    /**
     * Answers the support request sent through iSend. On success it opens the chat screen with the
     * chat id and agent name from the reply; a null reply only closes the loading dialog. On
     * failure it closes the dialog and shows lan_w4.
     */
    private SendCallBack sendCallBack = new SendCallBack() {

        @Override
        public void sendSuccess(IMessage obj) {
            mLoading.dismiss();
            if (obj != null) {
                Intent jumpIntent = new Intent();
                jumpIntent.setClass(HomeActivity.this, CSCenterActivity.class);
                jumpIntent.putExtra("chartid", obj.getChartId());
                jumpIntent.putExtra("kfname", obj.getKfName());
                startActivity(jumpIntent);
            }
        }

        @Override
        public void sendFailed(IMessage obj) {
            runOnUiThread(() -> {
                mLoading.dismiss();
                T.showShort(HomeActivity.this, GTCLang.getString("lan_w4"));
            });

        }
    };
    /**
     * Internal broadcasts: "connect" is received and ignored, "disconnect" stops the service when
     * "key.vpnstate" says a tunnel is up, and "selectcountry" opens the country selector with the
     * shared request code.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.cyrovel.video.action.connect".equals(action)) {
            } else if ("com.cyrovel.video.action.disconnect".equals(action)) {
                if (SPUtil.getBoolean("key.vpnstate", false)) {
                    try {
                        bgService.stop();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            } else if ("com.cyrovel.video.activity.selectcountry".equals(action)) {
                Intent intent1 = new Intent();
                intent1.setClass(HomeActivity.this, SelectorCountryActivity.class);
                startActivityForResult(intent1, COUNTRYREQUESTCODE);

            }
        }
    };

}
