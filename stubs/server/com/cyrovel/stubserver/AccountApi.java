// Part of the stand-in for the app's API server (see StubServer).
package com.cyrovel.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The stub API server's account endpoints: the location module, device and account sign-in,
 * registration, user info, binding an account, and the ad slots. A user is a JSONObject in
 * s.users: userid, username, password, macid (users made by device sign-in), uuid, usertype (0 device user,
 * 1 account), isbind, receive, expire (VIP until, epoch ms; 0 when never paid).
 */
public class AccountApi {

    /** The area code the location module gives every client (this server serves one area). */
    private final String region = "US";
    /** Ad slots by sign: {show, param}; all off unless a test turns one on. */
    public final Map<String, JSONObject> advs = new LinkedHashMap<>();
    /** How many requests each account module has answered. */
    private final Map<String, Integer> calls = new ConcurrentHashMap<>();
    private final AtomicInteger nextId = new AtomicInteger(10001);
    private final StubServer s;

    private AccountApi(StubServer s) throws Exception {
        this.s = s;
        for (String sign : new String[]{"index_open", "login_bottom", "reg_bottom", "index_bottom",
                "index_free", "index_conn", "buy_bottom"}) {
            advs.put(sign, new JSONObject().put("show", "0").put("param", ""));
        }
    }

    static void register(StubServer s) {
        AccountApi a;
        try {
            a = s.attach(AccountApi.class, new AccountApi(s));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        a.module("local", req -> StubServer.ok().put("code", a.region));
        a.module("login", a::login);
        a.module("reg", a::reg);
        a.module("getuserinfo", a::userInfo);
        a.module("bindusername", a::bind);
        a.module("bindusername1", a::bindConfirm);
        a.module("adv", a::adv);
    }

    private void module(String name, StubServer.Module m) {
        s.module(name, req -> {
            calls.merge(name, 1, Integer::sum);
            return m.handle(req);
        });
    }

    public int calls(String module) {
        return calls.getOrDefault(module, 0);
    }

    /** The expiry text the app shows, in each language. */
    static String daoqi(JSONObject user) throws Exception {
        long expire = user.optLong("expire");
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(expire));
        JSONObject text = new JSONObject();
        if (expire == 0) {
            text.put("US", "Not a member").put("CN", "未开通会员");
        } else if (expire > System.currentTimeMillis()) {
            text.put("US", "Expires " + date).put("CN", "到期时间 " + date);
        } else {
            text.put("US", "Expired " + date).put("CN", "已于 " + date + " 到期");
        }
        return text.toString();
    }

    synchronized JSONObject byName(String username) {
        for (JSONObject u : s.users.values()) {
            if (u.optInt("usertype") == 1 && u.optString("username").equalsIgnoreCase(username)) {
                return u;
            }
        }
        return null;
    }

    private synchronized JSONObject newUser(int usertype) throws Exception {
        String id = String.valueOf(nextId.getAndIncrement());
        JSONObject u = new JSONObject().put("userid", id).put("uuid", UUID.randomUUID().toString())
                .put("usertype", usertype).put("isbind", usertype).put("receive", "0").put("expire", 0L);
        s.users.put(id, u);
        return u;
    }

    private JSONObject signedIn(JSONObject u) throws Exception {
        String session = UUID.randomUUID().toString().replace("-", "");
        s.sessions.put(session, u.getString("userid"));
        return StubServer.ok().put("userid", u.getString("userid")).put("sessionid", session)
                .put("uuid", u.getString("uuid")).put("usertype", u.getInt("usertype"))
                .put("username", u.getString("username"));
    }

    /** An account, as registering one makes it. */
    public synchronized JSONObject addUser(String username, String password) throws Exception {
        return newUser(1).put("username", username).put("password", password);
    }

    private synchronized JSONObject login(JSONObject req) throws Exception {
        if (!req.has("username")) {
            String macid = req.optString("macid");
            if (macid.isEmpty()) return StubServer.fail("Unknown device");
            for (JSONObject u : s.users.values()) {
                if (macid.equals(u.optString("macid"))) return signedIn(u);
            }
            JSONObject u = newUser(0).put("macid", macid);
            String no = u.getString("userid");
            u.put("username", new JSONObject().put("US", "Guest " + no).put("CN", "游客 " + no).toString());
            return signedIn(u);
        }
        JSONObject u = byName(req.getString("username"));
        if (u == null) return StubServer.fail("This account does not exist");
        if (!u.getString("password").equals(req.optString("password"))) {
            return StubServer.fail("Wrong password");
        }
        return signedIn(u);
    }

    private synchronized JSONObject reg(JSONObject req) throws Exception {
        String username = req.optString("username").trim();
        String password = req.optString("password");
        if (username.isEmpty() || password.isEmpty()) return StubServer.fail("Account and password are required");
        if (byName(username) != null) return StubServer.fail("This account already exists");
        return signedIn(addUser(username, password));
    }

    private JSONObject userInfo(JSONObject req) throws Exception {
        JSONObject u = s.userFor(req);
        if (u == null) return StubServer.fail("Please sign in");
        return StubServer.ok().put("daoqi", daoqi(u)).put("usertype", u.getInt("usertype"))
                .put("receive", u.getString("receive")).put("isbind", u.getInt("isbind"))
                .put("is_vip", u.optLong("expire") > System.currentTimeMillis() ? 1 : 0);
    }

    /** Step one: checks the account and says which user the device will be bound to. */
    private synchronized JSONObject bind(JSONObject req) throws Exception {
        JSONObject me = s.userFor(req);
        String username = req.optString("username").trim();
        String password = req.optString("password", req.optString("pas"));
        if (me == null) return StubServer.fail("Please sign in");
        if (me.getInt("isbind") == 1) return StubServer.fail("This user already has an account");
        if (username.isEmpty() || password.isEmpty()) return StubServer.fail("Account and password are required");
        JSONObject other = byName(username);
        JSONObject msg = new JSONObject();
        if (other == null) {
            msg.put("US", "Bind this device to " + username + "?").put("CN", "将本设备绑定到 " + username + "？");
            return StubServer.ok().put("msg", msg.toString()).put("binduserid", me.getString("userid"));
        }
        if (!other.getString("password").equals(password)) return StubServer.fail("Wrong password");
        msg.put("US", username + " exists: move this device and its time to it?")
                .put("CN", username + " 已存在：将本设备及其时长并入该账号？");
        return StubServer.ok().put("msg", msg.toString()).put("binduserid", other.getString("userid"));
    }

    /** Step two: binds the device user, or merges it into the existing account. */
    private synchronized JSONObject bindConfirm(JSONObject req) throws Exception {
        JSONObject me = s.userFor(req);
        String username = req.optString("username").trim();
        String password = req.optString("password");
        JSONObject target = s.users.get(req.optString("binduserid"));
        if (me == null || target == null || me.getInt("isbind") == 1) return StubServer.fail("Binding failed");
        if (target == me) {
            if (byName(username) != null) return StubServer.fail("This account already exists");
            me.put("username", username).put("password", password).put("usertype", 1).put("isbind", 1);
        } else {
            if (!target.getString("username").equalsIgnoreCase(username)
                    || !target.getString("password").equals(password)) {
                return StubServer.fail("Wrong password");
            }
            long now = System.currentTimeMillis();
            long left = Math.max(0, me.optLong("expire") - now);
            if (left > 0) target.put("expire", Math.max(target.optLong("expire"), now) + left);
            target.put("macid", me.optString("macid"));
            s.users.remove(me.getString("userid"));
            s.sessions.values().removeIf(id -> id.equals(me.optString("userid")));
        }
        return signedIn(target).put("password", target.getString("password"))
                .put("isbind", target.getInt("isbind")).put("daoqi", daoqi(target));
    }

    private JSONObject adv(JSONObject req) throws Exception {
        JSONArray list = new JSONArray();
        for (Map.Entry<String, JSONObject> e : advs.entrySet()) {
            list.put(new JSONObject(e.getValue().toString()).put("sign", e.getKey()));
        }
        return StubServer.ok().put("list", list);
    }
}
