/*
 * Binds an account to the current user in two server steps. onClick validates the form, then
 * startBind posts the credentials to the "bindusername" endpoint. A 200 answer opens a dialog
 * whose OK button calls startBindConfirm with the returned binduserid against "bindusername1". A 200
 * from that second call writes the returned user fields through SPUtil and closes the screen.
 * mLoading is shown before each request and dismissed on every callback path, and the account and
 * pas fields carry the typed values from onClick to the dialog's OK handler.
 */
package com.cyrovel.video.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cyrovel.video.GTCKey;
import com.cyrovel.video.GTCLang;
import com.cyrovel.video.R;
import com.cyrovel.video.activity.parent.BaseActivity;
import com.cyrovel.video.http.AsyncHttp;
import com.cyrovel.video.model.URLModel;
import com.cyrovel.video.utils.ILog;
import com.cyrovel.video.utils.SPUtil;
import com.cyrovel.video.utils.T;
import com.cyrovel.video.utils.Util;
import com.cyrovel.video.widget.AlertView;
import com.cyrovel.video.widget.Loading;

import org.json.JSONException;
import org.json.JSONObject;

public class BindAccountActivity extends BaseActivity implements View.OnClickListener{
    String TAG = "BindAccountActivity";
    private TextView tv_back;
    private TextView tv_title;
    private EditText et_account;
    private EditText et_pas;
    private Button bt_bing;

    /**
     * onClick sets these, and the dialog's OK handler reads them later, so step two reuses the
     * values typed at the first click.
     */
    private String account ;
    private String pas ;
    private Loading mLoading;
    private AlertView alertView ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_account);
        initView();
    }

    private void initView() {
        alertView = new AlertView(this);
        alertView.setCancelable(false);
        mLoading = new Loading(this);
        mLoading.setCancelable(false);
        tv_back = (TextView)findViewById(R.id.tv_back);
        tv_back.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                BindAccountActivity.this.finish();
            }
        });
        tv_title = (TextView)findViewById(R.id.tv_title);
        tv_title.setText(GTCLang.getString("lan_w41"));
        et_account = (EditText)findViewById(R.id.et_account);
        et_pas = (EditText)findViewById(R.id.et_pas);
        bt_bing = (Button)findViewById(R.id.bt_bing);
        bt_bing.setOnClickListener(this);

        TextView tv_time =(TextView)findViewById(R.id.tv_time);
        // bindConfirmCallback stores "key.expire" through GTCKey.encryptParams, so it is passed
        // through GTCKey.decryptParams before display.
        String daoqi = SPUtil.getString("key.expire");
        tv_time.setText(GTCLang.getString("lan_w49")+"："+GTCLang.getValWithLanguage(GTCKey.decryptParams(daoqi)));

        TextView tv_tip = (TextView)findViewById(R.id.tv_tip);
        et_account.setHint(GTCLang.getString("lan_b15"));
        et_pas.setHint(GTCLang.getString("lan_b16"));
        tv_tip.setText(GTCLang.getString("lan_w48"));
        bt_bing.setText(GTCLang.getString("lan_w41"));
    }

    /**
     * This is empty, so a language change does not refresh this screen; its texts are set only
     * once in initView.
     */
    @Override
    protected void changeLanguageEvent() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_bing:
                // Both values are trimmed, so input made only of spaces counts as empty.
                account = et_account.getText().toString().trim();
                pas = et_pas.getText().toString().trim();
                // The checks run in order: empty account, then Util.checkEmail, then empty
                // password. The first failure shows its message and returns without sending any
                // request.
                if (account.isEmpty()){
                    T.showLong(this,GTCLang.getString("lan_b15"));
                    return;
                }
                if (!Util.checkEmail(account)){
                    T.showLong(this,GTCLang.getString("lan_w43"));
                    return;
                }
                if (pas.isEmpty()){
                    T.showLong(this,GTCLang.getString("lan_b16"));
                    return;
                }
                startBind(account,pas);
                break;
        }
    }

    private void startBind(String account,String password){
        ILog.e(TAG,"startBind");
        mLoading.setMessage(GTCLang.getString("lan_b17"));
        mLoading.show();
        // Util.getModel looks up the endpoint by key. If it returns null, the loading view is
        // dismissed and nothing is sent, with no message shown.
        URLModel urlModel = Util.getModel("bindusername");
        if (urlModel != null){
            AsyncHttp http = new AsyncHttp(urlModel,bindCallback);
            // The credentials are added to the object from Util.baseJson and sent as one JSON
            // string.
            JSONObject jsonObject = Util.baseJson();
            try {
                jsonObject.put("username",account);
                jsonObject.put("password",password);
                http.setParams(jsonObject.toString());
                http.exec();
            } catch (JSONException e) {
                e.printStackTrace();
                mLoading.dismiss();
            }
        }else{
            mLoading.dismiss();
        }
    }

    /**
     * This second step is reached only from the dialog's OK button. It sends the binduserid from
     * the first response together with the same credentials, and its result goes to
     * bindConfirmCallback.
     */
    private void startBindConfirm(String account,String password,String binduserid){
        mLoading.setMessage(GTCLang.getString("lan_b17"));
        mLoading.show();
        URLModel urlModel = Util.getModel("bindusername1");
        if (urlModel != null){
            AsyncHttp http = new AsyncHttp(urlModel,bindConfirmCallback);
            JSONObject jsonObject = Util.baseJson();
            try {
                jsonObject.put("username",account);
                jsonObject.put("password",password);
                jsonObject.put("binduserid",binduserid);
                http.setParams(jsonObject.toString());
                http.exec();
            } catch (JSONException e) {
                e.printStackTrace();
                mLoading.dismiss();
            }
        }else{
            mLoading.dismiss();
        }
    }

    /**
     * Callbacks for the first request. Every path dismisses mLoading before doing anything else.
     */
    private AsyncHttp.AsyncHttpInterface bindCallback = new AsyncHttp.AsyncHttpInterface() {
        @Override
        public void requestSuccess(final String result) {
            mLoading.dismiss();
            ILog.e(TAG,"result: "+result);
            try{
                JSONObject jsonObject = new JSONObject(result);
                int status = jsonObject.getInt("status");
                // Only status 200 goes on to the dialog; any other status shows the server's msg
                // through GTCLang.getValWithLanguage. A missing status, msg or binduserid throws
                // JSONException, which shows the generic lan_b18 text.
                if (status == 200){
                    String msg = jsonObject.getString("msg");
                    final String binduserid = jsonObject.getString("binduserid");
                    alertView.setMessage(GTCLang.getValWithLanguage(msg));
                    alertView.show();
                    // Cancel only closes the dialog, so binding stops after step one. OK closes it
                    // and starts step two with the captured binduserid.
                    alertView.setBtn_cancel(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertView.dismiss();
                        }
                    }, GTCLang.getString("lan_b3"));
                    alertView.setBtn_ok(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertView.dismiss();
                            startBindConfirm(account,pas,binduserid);
                        }
                    },GTCLang.getString("lan_b4"));
                }else{
                    String msg = jsonObject.getString("msg");
                    T.showShort(BindAccountActivity.this,GTCLang.getValWithLanguage(msg));
                }
            }catch (JSONException e){
                e.printStackTrace();
                T.showShort(BindAccountActivity.this,GTCLang.getString("lan_b18"));
            }
        }

        @Override
        public void requestError(final String errorMsg) {
            mLoading.dismiss();
            T.showShort(BindAccountActivity.this,GTCLang.getString("lan_b18"));
        }

        @Override
        public void netError() {
            mLoading.dismiss();
            T.showShort(BindAccountActivity.this,GTCLang.getString("lan_a27"));
        }
    };

    private AsyncHttp.AsyncHttpInterface bindConfirmCallback = new AsyncHttp.AsyncHttpInterface() {
        @Override
        public void requestSuccess(final String result) {
            mLoading.dismiss();
            // The response carries the password and session id, so its body is not logged
            ILog.e(TAG,"result received");
            try{
                JSONObject jsonObject = new JSONObject(result);
                int status = jsonObject.getInt("status");
                // On 200 the stored user, session and bind values are replaced, and the expiry is
                // stored through GTCKey.encryptParams to match the decrypt in initView. The screen
                // then closes.
                if (status == 200){
                    T.showShort(BindAccountActivity.this,GTCLang.getString("lan_w45"));
                    SPUtil.putString("key.userid",jsonObject.getString("userid"));
                    SPUtil.putString("key.username",jsonObject.getString("username"));
                    SPUtil.putString("key.password",jsonObject.getString("password"));
                    SPUtil.putString("key.session",jsonObject.getString("sessionid"));
                    SPUtil.putInt("key.usertype",jsonObject.getInt("usertype"));
                    SPUtil.putInt("key.isbind",jsonObject.getInt("isbind"));
                    SPUtil.putString("key.expire", GTCKey.encryptParams(jsonObject.getString("daoqi")));
                    BindAccountActivity.this.finish();
                }else{
                    String msg = jsonObject.getString("msg");
                    T.showShort(BindAccountActivity.this,GTCLang.getValWithLanguage(msg));
                }
            }catch (Exception e){
                T.showShort(BindAccountActivity.this,GTCLang.getString("lan_w46"));
            }
        }

        @Override
        public void requestError(final String errorMsg) {
            mLoading.dismiss();
            T.showShort(BindAccountActivity.this,GTCLang.getString("lan_b18"));
        }

        @Override
        public void netError() {
            mLoading.dismiss();
            T.showShort(BindAccountActivity.this,GTCLang.getString("lan_a27"));
        }
    };
}
