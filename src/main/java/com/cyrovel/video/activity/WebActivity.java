/*
 * Shows a web page inside the app. Callers open it through startWebActivity, which puts the
 * address and title into the intent. init reads them back, shows the title in the header and
 * passes the address to the inherited weburl field. The back label takes its text from the
 * language table and sends its clicks to the activity itself.
 */
package com.cyrovel.video.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.cyrovel.video.GTCLang;
import com.cyrovel.video.R;
import com.cyrovel.video.activity.parent.AbsWebActivity;

public class WebActivity extends AbsWebActivity {


    private TextView tv_back;
    private TextView tv_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setLayoutId(R.layout.activity_web);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void init() {
        tv_back = findViewById(R.id.tv_back);
        tv_back.setText(GTCLang.getString("lan_a3"));
        tv_back.setOnClickListener(this);
        tv_title = findViewById(R.id.tv_title);

        // Uses the same extra keys that startWebActivity writes. Either value is null when the
        // activity is started without them.
        String url = getIntent().getStringExtra("weburl");
        String title = getIntent().getStringExtra("webtitle");
        tv_title.setText(title);
        weburl = url;
    }

    @Override
    protected void changeLanguageEvent() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the whole process after the normal teardown, so closing this page ends the app as
        // well.
        System.exit(0);
    }

    /**
     * The single place that builds the launch intent, which keeps the extra keys in step with
     * init.
     */
    public static void startWebActivity(Context context, String url, String title){
        Intent intent=new Intent(context, WebActivity.class);
        intent.putExtra("weburl",url);
        intent.putExtra("webtitle",title);
        context.startActivity(intent);
    }
}
