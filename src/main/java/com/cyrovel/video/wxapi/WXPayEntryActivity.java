/*
 * Receives the pay result callback. onCreate and onNewIntent hand the intent to an IWXAPI, which
 * calls back onReq or onResp. A pay response either starts order verification with its prepayId or
 * opens the fail page through the WeixinPay instance. The activity closes after either callback,
 * or at once when the intent is not handled.
 */
package com.cyrovel.video.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cyrovel.video.pay.weixin.WeixinPay;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, null);
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest delivery.
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Responses of other types skip both branches but still finish the activity.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            WeixinPay weixinPay = WeixinPay.getInstance(this);
            // Only ERR_OK leads to verification; a cancel and every other error code go to the
            // fail page.
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                weixinPay.verifyOrder(((PayResp) resp).prepayId);
            } else {
                weixinPay.jumpToFailPage();
            }
        }
        finish();
    }
}
