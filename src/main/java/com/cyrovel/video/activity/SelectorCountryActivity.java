/*
 * Lists lines parsed from ILine.getXianluTxt() and lets the user pick one. onCreate creates the
 * alert dialog, binds the views and parses the JSON "content" array into ContentBeanX items, then
 * hands them to CountryAdapter and starts its ping. Tapping an enabled item marks it in the
 * adapter, saves its id and name under key.xianluid and key.countryname, returns the name as the
 * "country" extra and closes the screen. If key.vpnstate is true, those steps wait until the user
 * confirms in the dialog. A separate link opens WebActivity with the "linedetail" URL, and setLang
 * refreshes the explanatory texts.
 */
package com.cyrovel.video.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrovel.video.GTCLang;
import com.cyrovel.video.R;
import com.cyrovel.video.activity.parent.BaseActivity;
import com.cyrovel.video.adapter.CountryAdapter;
import com.cyrovel.video.http.xianlu.ILine;
import com.cyrovel.video.model.CountryModel;
import com.cyrovel.video.model.URLModel;
import com.cyrovel.video.utils.SPUtil;
import com.cyrovel.video.utils.T;
import com.cyrovel.video.utils.Util;
import com.cyrovel.video.widget.AlertView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectorCountryActivity extends BaseActivity {

    private ListView lv_country;
    /**
     * Positions in this list match ListView positions because the adapter is built from this same
     * list.
     */
    private ArrayList<CountryModel.ContentBeanX> arrayList;
    private CountryAdapter adapter;
    /**
     * Passed as the resultCode argument of setResult, so the caller receives 199 as the result
     * code, not as a request code.
     */
    private int COUNTRYREQUESTCODE = 199;
    private AlertView mAlertView;

    private TextView tv_wifi1, tv_wifi2, tv_wifi3, tv_understand, tv_title_des;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country);
        String lines = ILine.getXianluTxt();
        // Created before initView because the item click handler uses it; not cancelable, so the
        // user has to press one of its buttons.
        mAlertView = new AlertView(this);
        mAlertView.setCancelable(false);
        // initView must run before initData, which sets the adapter on lv_country, and before
        // setLang, which needs the tv_* fields bound.
        initView();
        initData(lines);
    }

    @Override
    protected void changeLanguageEvent() {
        // Refreshes only the texts set in setLang; the back label and title set in initView are
        // left as they are.
        setLang();
    }

    private void initView() {
        TextView tv_back = (TextView) findViewById(R.id.tv_back);
        tv_back.setText(GTCLang.getString("lan_a3"));
        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(GTCLang.getString("lan_c7"));

        lv_country = (ListView) findViewById(R.id.lv_country);
        lv_country.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps on disabled items are ignored before any state is saved.
                if (!arrayList.get(position).isEnabled()) {
                    return;
                }
                // The flag defaults to false, so the selection is saved at once unless
                // key.vpnstate was stored as true.
                if (SPUtil.getBoolean("key.vpnstate", false)) {
                    mAlertView.setTitle(GTCLang.getString("lan_d18"));
                    mAlertView.setMessage(GTCLang.getString("lan_d19"));
                    mAlertView.setBtn_cancel(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Cancel only closes the dialog; the current selection and saved keys
                            // stay unchanged.
                            mAlertView.dismiss();
                        }
                    }, GTCLang.getString("lan_b3"));
                    mAlertView.setBtn_ok(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mAlertView.dismiss();
                            // position is the parameter of the outer click, captured when the
                            // dialog is set up.
                            adapter.setCheckBac(position);
                            SPUtil.putString("key.xianluid", arrayList.get(position).getId());
                            SPUtil.putString("key.countryname", arrayList.get(position).getName());
                            Intent intent = new Intent();
                            intent.putExtra("country", arrayList.get(position).getName());
                            setResult(COUNTRYREQUESTCODE, intent);
                            finish();
                        }
                    }, GTCLang.getString("lan_b4"));
                    mAlertView.show();
                } else {
                    adapter.setCheckBac(position);
                    SPUtil.putString("key.xianluid", arrayList.get(position).getId());
                    SPUtil.putString("key.countryname", arrayList.get(position).getName());
                    Intent intent = new Intent();
                    intent.putExtra("country", arrayList.get(position).getName());
                    setResult(COUNTRYREQUESTCODE, intent);
                    finish();
                }

            }
        });

        tv_wifi1 = (TextView) findViewById(R.id.tv_wifi1);
        tv_wifi2 = (TextView) findViewById(R.id.tv_wifi2);
        tv_wifi3 = (TextView) findViewById(R.id.tv_wifi3);
        tv_title_des = (TextView) findViewById(R.id.tv_title_describe);
        tv_understand = (TextView) findViewById(R.id.tv_understand);
        tv_understand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The language defaults to "CN"; with a user id of 42 the appended query reads
                // "?lang=CN&userid=42".
                String lang = SPUtil.getString("key.lang", "CN");
                String userid = SPUtil.getString("key.userid");
                URLModel um = Util.getModel("linedetail");
                if (um != null) {
                    Intent intent = new Intent();
                    intent.putExtra("webtitle", GTCLang.getString("lan_d14"));
                    intent.putExtra("weburl", um.getUrl() + "?lang=" + lang + "&userid=" + userid);
                    intent.setClass(SelectorCountryActivity.this, WebActivity.class);
                    startActivity(intent);
                } else {
                    T.showShort(SelectorCountryActivity.this, GTCLang.getString("url_empty"));
                }
            }
        });
        // Runs last, after every tv_* field used by setLang has been bound.
        setLang();

    }

    private void initData(String lines) {
        Log.e("线路列表  :", lines);
        // The list is created before parsing, so the adapter always gets a list, even an empty one
        // when the text is not valid JSON.
        arrayList = new ArrayList<>();
        try {
            JSONObject jsonall = new JSONObject(lines);
            JSONArray array = jsonall.getJSONArray("content");
            for (int i = 0; i < array.length(); i++) {
                // Each entry needs id, name, content and list; a missing key throws, ends the loop
                // and keeps the earlier entries, so if the third entry lacks "list" only the first
                // two are shown.
                CountryModel.ContentBeanX contentBeanX = new CountryModel.ContentBeanX();
                JSONObject jsonObject = array.getJSONObject(i);
                contentBeanX.setId(jsonObject.getString("id"));
                contentBeanX.setName(jsonObject.getString("name"));
                contentBeanX.setContent(jsonObject.getString("content"));
                contentBeanX.setList(jsonObject.getString("list"));
                arrayList.add(contentBeanX);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        adapter = new CountryAdapter(arrayList, this);
        lv_country.setAdapter(adapter);
        // The ping starts only after the adapter is attached to the list view.
        adapter.beginPing();
    }

    private void setLang() {
        tv_wifi1.setText(GTCLang.getString("lan_d15"));
        tv_wifi2.setText(GTCLang.getString("lan_d16"));
        tv_wifi3.setText(GTCLang.getString("lan_d17"));
        tv_understand.setText(GTCLang.getString("lan_d14"));
        tv_title_des.setText(GTCLang.getString("lan_d13"));
    }
}
