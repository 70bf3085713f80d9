/*
 * Lists the languages described by GTCLang's configuration text and switches the app language when
 * one is tapped. A tap records the key, asks GTCLang to load that language and closes the screen.
 * The result callback then saves the key under "key.lang" and posts a CHANGELANG event, or shows a
 * failure message.
 */
package com.cyrovel.video.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrovel.video.GTCLang;
import com.cyrovel.video.R;
import com.cyrovel.video.activity.parent.BaseActivity;
import com.cyrovel.video.adapter.LangAdapter;
import com.cyrovel.video.model.LangModel;
import com.cyrovel.video.utils.ClassEvent;
import com.cyrovel.video.utils.SPUtil;
import com.cyrovel.video.utils.T;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LangActivity extends BaseActivity {
    private LangAdapter langAdapter;
    private String selectLang;
    private TextView tv_back, tv_title;
    private ListView lv_lang;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lang);
        initViews();
    }

    @Override
    protected void changeLanguageEvent() {

    }

    private void initViews() {
        tv_back = (TextView) findViewById(R.id.tv_back);
        tv_back.setText(GTCLang.getString("lan_a3"));
        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(GTCLang.getString("lan_a41"));
        lv_lang = (ListView) findViewById(R.id.lv_language);
        lv_lang.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                LangModel item = langAdapter.getItem(i);
                // selectLang is stored before setLang because initLangInterface reads it when the
                // result arrives.
                selectLang = item.getLangKey();
                GTCLang.getInstance().setLang(selectLang, initLangInterface);
                // The screen closes without waiting for the result; the callback uses
                // LangActivity.this only for the failure toast.
                finish();
            }
        });
        // This is reached from onCreate on the UI thread, so runOnUiThread runs initData
        // immediately.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initData();
            }
        });
    }

    /**
     * Parses a JSON array of objects with "langname" and "langkey". For example,
     * [{"langname":"Chinese","langkey":"CN"}] gives one row showing Chinese with key CN.
     */
    private void initData(){
        String data=GTCLang.getInstance().getConfigTxt();
        List<LangModel> langData=new ArrayList<LangModel>();
        // With empty config text or a JSON error no adapter is set, so the list stays empty and no
        // item click can reach langAdapter; a parse error also drops rows already read.
        if(!TextUtils.isEmpty(data)){
            try {
                JSONArray jsonArray=new JSONArray(data);
                for(int i=0;i<jsonArray.length();i++){
                    JSONObject jsonObject=jsonArray.getJSONObject(i);
                    LangModel langModel=new LangModel();
                    langModel.setLangName(jsonObject.getString("langname"));
                    langModel.setLangKey(jsonObject.getString("langkey"));
                    langData.add(langModel);
                }
                langAdapter=new LangAdapter(langData);
                lv_lang.setAdapter(langAdapter);
            } catch (JSONException e) {

            }
        }
    }

    private GTCLang.InitLangInterface initLangInterface = new GTCLang.InitLangInterface() {

        @Override
        public void setLangResult(boolean b) {
            // b reports whether GTCLang applied the requested language.
            if (b) {
                // 保存设置成功的语言版本
                SPUtil.putString("key.lang", selectLang);
                EventBus.getDefault().post(new ClassEvent(ClassEvent.EventType.CHANGELANG));
            } else {
                T.showLong(LangActivity.this, GTCLang.getString("set_lang_failed"));
            }
        }
    };
}
