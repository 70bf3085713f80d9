/*
 * Runs the shared purchase flow for pack-buying screens. onCreateView inflates the layout chosen
 * through setLayoutId once and hands it to the subclass's initViews. initBottomMenu later shows a
 * bottom payment menu for the current choicePack. Each menu button closes the menu, records a pay
 * type code under "key.paytype" and passes choicePack to one payment provider's createPay. The
 * screen is dimmed while the menu is open and brightened again by PopupDismissListener. Subclasses
 * must set choicePack before opening the menu, and must implement initPayBtn to decide which
 * payment buttons stay visible.
 */
package com.cyrovel.video.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cyrovel.video.GTCLang;
import com.cyrovel.video.R;
import com.cyrovel.video.model.Pack;
import com.cyrovel.video.pay.AddOrder;
import com.cyrovel.video.pay.AliBrivetor.AliBriveTor;
import com.cyrovel.video.pay.molpay.MolPayUtil;
import com.cyrovel.video.pay.paypal.PayPal;
import com.cyrovel.video.pay.brivetor.BriveTor;
import com.cyrovel.video.pay.weixin.WeixinPay;
import com.cyrovel.video.utils.ILog;
import com.cyrovel.video.utils.SPUtil;
import com.cyrovel.video.utils.T;
import com.cyrovel.video.widget.AlertView;
import com.cyrovel.video.widget.Loading;

public abstract class IPackFragment extends Fragment {
    String TAG="IPackFragment";
    /**
     * The pack that every payment button and orderPayCallBack charge; subclasses set it, and it
     * must be non-null before initBottomMenu is called.
     */
    protected Pack choicePack;
    /**
     * Assigned only in initBottomMenu, so they are null until the menu has been opened once;
     * initPayBtn depends on them being set by then.
     */
    protected Button bt_alipay, bt_wxpay, bt_paypal, bt_yl;
    private TextView tv_payType;
    private PopupWindow popupWindow;
    protected Loading mLoading;
    private WeixinPay weixinPay;
    private View view;
    private int layoutId;
    private LayoutInflater layoutInflater;
    private AlertView alertView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached, so a later onCreateView returns the same view and initViews
        // runs only once per fragment instance.
        if (view == null) {
            // layoutId must already be set through setLayoutId; subclasses call it before
            // delegating here.
            view = inflater.inflate(layoutId, null);
            mLoading = new Loading(getContext());
            mLoading.setCancelable(false);
            layoutInflater = getActivity().getLayoutInflater();
            alertView = new AlertView(getActivity());
            alertView.setCancelable(false);
            initViews(view);
        }
        return view;
    }

    protected void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }

    protected abstract void initViews(View view);

    /**
     * 初始化支付菜单
     */
    protected void initBottomMenu() {
        // A fresh menu view and PopupWindow are built on every call, so the button fields always
        // refer to the menu currently on screen.
        View menuView = layoutInflater.inflate(R.layout.layout_bottom_paymenu, null);
        popupWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setAnimationStyle(R.style.AnimationBottomFade);
        //设置弹出窗体的背景
        ColorDrawable dw = new ColorDrawable(0x00000000);
        // The transparent background drawable is what lets a touch outside this focusable popup
        // close it, which in turn restores the window alpha through the dismiss listener.
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // Only PopupDismissListener undoes this dimming, so every path that closes the menu has to
        // go through dismiss.
        backgroundAlpha(0.5f);// 屏幕背景变暗
        popupWindow.setOnDismissListener(new PopupDismissListener());
        menuView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return false;
            }
        });
        tv_payType = (TextView) menuView.findViewById(R.id.tv_paytype);
        bt_alipay = (Button) menuView.findViewById(R.id.bt_alipay);
        bt_wxpay = (Button) menuView.findViewById(R.id.bt_wxpay);
        bt_yl = (Button) menuView.findViewById(R.id.bt_yl);
        bt_paypal = (Button) menuView.findViewById(R.id.bt_paypal);
        tv_payType.setText(GTCLang.getString("lan_a115"));
        bt_alipay.setText(GTCLang.getString("lan_a90"));
        bt_wxpay.setText(GTCLang.getString("lan_a91"));
        bt_yl.setText(GTCLang.getString("lan_a91_1"));
        bt_paypal.setText(GTCLang.getString("lan_a92"));

        bt_alipay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing first restores the window alpha before the payment provider takes
                // over the screen.
                popupWindow.dismiss();
                // 调用支付宝支付接口
                SPUtil.putInt("key.paytype", 8);
                AliBriveTor aliPay = AliBriveTor.getInstance(getActivity());
                aliPay.createPay(choicePack);

            }
        });
        /**
         * mx_weixin      微信支付    22
         * ----------------------------------
         * mx_yl        银联支付      11
         */
        bt_wxpay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                // 调用微信支付接口
                SPUtil.putInt("key.paytype", 22);
                weixinPay = WeixinPay.getInstance(getActivity());
                weixinPay.createPay(choicePack);
            }
        });
        bt_yl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                // 调用银联支付接口
                SPUtil.putInt("key.paytype", 11);
                BriveTor briveTor = BriveTor.getInstance(getActivity());
                briveTor.createPay(choicePack);
            }
        });
        bt_paypal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                // 调用PayPal支付接口
                SPUtil.putInt("key.paytype", 23);
                PayPal payPal = PayPal.getInstance(getActivity());
                payPal.createPay(choicePack);
            }
        });
        initPayBtn();
    }

    /**
     * Called at the end of initBottomMenu once all four buttons exist; implementations show or
     * hide them.
     */
    abstract void initPayBtn();

    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha 背景透明度
     */
    protected void backgroundAlpha(float bgAlpha) {
        // Changes the whole activity window, for example 0.5f for half opacity behind the popup
        // and 1f to restore it; the fragment must be attached because getActivity is used.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        getActivity().getWindow().setAttributes(lp);
    }

    /**
     * 支付菜单关闭的事件，主要是为了将背景透明度改回来
     */
    class PopupDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            backgroundAlpha(1f);
        }
    }
    @Override
    public void onDestroy() {
        // Releases three of the payment singletons together with the fragment.
        super.onDestroy();
        MolPayUtil.destroy();
        BriveTor.destroy();
        AliBriveTor.destroy();
    }

    /**
     * When the order succeeds, the order number is only logged, and payment starts through
     * WeixinPay with choicePack and pay type 22. When it fails, an alert with a single OK button
     * is shown.
     */
    AddOrder.AddOrderCallBack orderPayCallBack = new AddOrder.AddOrderCallBack() {
        /**
         * 获取订单成功，支付处理
         *
         * @param orderNo
         */
        @Override
        public void addOrderSuccess(String orderNo)
        {
            mLoading.dismiss();
            ILog.e("weixinpay", "result: " + orderNo);

            SPUtil.putInt("key.paytype", 22);
            weixinPay = WeixinPay.getInstance(getActivity());
            weixinPay.createPay(choicePack);

        }
        /**
         * 获取订单失败
         */
        @Override
        public void addOrderFail() {
            mLoading.dismiss();
            ILog.e(TAG, "订单创建失败");
            // The alert is built inside runOnUiThread, so it is touched on the main thread
            // whichever thread delivered the failure.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Clearing the cancel button leaves OK, which only closes the dialog, as the
                    // single choice.
                    alertView.setBtn_cancel(null, "");
                    alertView.setBtn_ok(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alertView.dismiss();
                        }
                    }, GTCLang.getString("lan_a34"));
                    alertView.setTitle(GTCLang.getString("lan_a107"));
                    alertView.setMessage(GTCLang.getString("lan_a108"));
                    alertView.show();
                }
            });

        }
    };

    /**
     * Dismisses this class's mLoading, not a same-named field that a subclass may declare, and
     * then shows the lan_w40 message; result is not read.
     */
    protected void payFailed(String result) {
        mLoading.dismiss();
        T.showShort(getActivity(), GTCLang.getString("lan_w40"));
    }
}
