package com.cyrovel.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.cyrovel.stubserver.AccountApi;
import com.cyrovel.video.activity.HomeActivity;
import com.cyrovel.video.activity.QuitLoginActivity;
import com.cyrovel.video.http.xianlu.ILine;
import com.cyrovel.video.service.GoToCnService;
import com.cyrovel.video.utils.SPUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

public class HomeJobsTest extends AppTest {
    private GoToCnService service;

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    @Before
    public void bindVpnService() {
        Intent bind = new Intent(app(), GoToCnService.class).setAction("com.cyrovel.video.SERVICE");
        service = Robolectric.buildService(GoToCnService.class, bind).create().get();
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), GoToCnService.class), service.onBind(bind));
    }

    private HomeActivity home() throws Exception {
        server.get(AccountApi.class).addUser("ann@example.com", "secret1");
        QuitLoginActivity login = Robolectric.buildActivity(QuitLoginActivity.class).setup().get();
        waitFor("configuration", () -> !SPUtil.getString("key.location").isEmpty());
        ((EditText) login.findViewById(R.id.et_account)).setText("ann@example.com");
        ((EditText) login.findViewById(R.id.et_password)).setText("secret1");
        login.findViewById(R.id.bt_login).performClick();
        HomeActivity home = started(HomeActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return home;
    }

    @Test
    public void homeOpensAfterSignIn() throws Exception {
        HomeActivity home = home();
        waitFor("line list", () -> !ILine.getXianluTxt().isEmpty());
        System.out.println(texts(home));
        System.out.println(ILine.getXianluTxt());
    }
}
