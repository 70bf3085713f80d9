/*
 * Builds a V2Ray JSON configuration string from a template read from the app's assets. The
 * constructor parses the template once into rootJson. create then appends a vmess outbound and a
 * freedom outbound to the template's outbounds array and replaces its routing rules, choosing the
 * outbound order and rule by network mode. The helper builders return fresh JSON objects and
 * swallow JSON errors, so a failed put yields a partly built object, not an exception.
 */
package com.cyrovel.video.model;

import com.cyrovel.video.cscenter.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class V2rayConfig {
    private JSONObject rootJson;

    public V2rayConfig() {
        // If the template is not valid JSON, the error is only printed and rootJson stays null.
        try {
            String configJsonString = Utils.readTextFromAssets("v2ray_config.json");
            rootJson = new JSONObject(configJsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Changes the shared rootJson in place. In modes 1 to 3 each call appends two outbounds, so
     * the returned string also carries outbounds added by earlier calls on this instance. Any
     * other network_mode leaves outbounds and rules as loaded and returns the template unchanged.
     */
    public String create(String address, int port, String userID, int aid, int network_mode) {
        try {
            JSONArray outboundsJson = rootJson.getJSONArray("outbounds");
            JSONObject vmessobj = buildVmess(address, port, userID, aid);

            JSONObject routingJson = rootJson.getJSONObject("routing");
            JSONObject direct_ = buildFreedom();

            // V2Ray sends traffic that matches no rule to the first outbound. Here that is direct,
            // so only IPs in the geoip cn list go to the vmess outbound tagged redirect.
            if (network_mode == 1) {
                outboundsJson.put(direct_);
                outboundsJson.put(vmessobj);
                JSONArray routesArray = buildRules(new String[]{}, new String[]{"ext:../../data/data/com.cyrovel.video/files/geoip.dat:cn"}, "redirect");
                routingJson.put("rules", routesArray);
            } else if (network_mode == 2) {
                outboundsJson.put(vmessobj);
                outboundsJson.put(direct_);
                JSONArray routesArray = buildRules(new String[]{}, new String[]{"ext:../../data/data/com.cyrovel.video/files/geoip.dat:cn"}, "direct");
                routingJson.put("rules", routesArray);
            } else if (network_mode == 3) {
                //部分代理
                outboundsJson.put(vmessobj);
                // Same order as mode 2, but only the geoip private ranges go direct; all other
                // traffic, cn included, goes through vmess.
                outboundsJson.put(direct_);

                JSONArray routesArray = buildRules(new String[]{}, new String[]{"ext:../../data/data/com.cyrovel.video/files/geoip.dat:private"}, "direct");
                routingJson.put("rules", routesArray);
            }
            return rootJson.toString();
        } catch (JSONException e) {
            // A template lacking an outbounds array or a routing object ends here with an empty
            // string.
            return "";
        }
    }

    /**
     * One vmess outbound with one server and one user, security auto and mux disabled. Its tag
     * redirect is the outboundTag that the mode 1 rule targets.
     */
    public JSONObject buildVmess(String address, int port, String userID, int aid) {
        JSONObject vmess = new JSONObject();
        try {
            vmess.put("protocol", "vmess");
            vmess.put("tag", "redirect");
            JSONObject settings = new JSONObject();
            JSONArray vnext = new JSONArray();
            JSONObject vnext_ = new JSONObject();
            vnext_.put("address", address);
            vnext_.put("port", port);
            JSONArray users = new JSONArray();
            JSONObject users_ = new JSONObject();
            users_.put("id", userID);
            users_.put("alterId", aid);
            users_.put("security", "auto");
            users.put(users_);
            vnext_.put("users", users);
            vnext.put(vnext_);
            settings.put("vnext", vnext);
            vmess.put("settings", settings);

            JSONObject muxObj = new JSONObject();
            muxObj.put("enabled", false);
            vmess.put("mux", muxObj);
        } catch (Exception ignore) {
        }
        return vmess;
    }

    /**
     * Freedom outbound with empty settings, tagged direct to match the rules built in modes 2 and
     * 3.
     */
    public JSONObject buildFreedom() {
        JSONObject direct_ = new JSONObject();
        try {
            direct_.put("protocol", "freedom");
            direct_.put("settings", new JSONObject());
            direct_.put("tag", "direct");
        } catch (Exception ignore) {
        }
        return direct_;
    }

    /**
     * Returns an array holding exactly one field rule; the domain or ip key is added only when its
     * array is non-empty. For example, buildRules(new String[]{}, new String[]{"a"}, "direct")
     * gives one rule with type field, outboundTag direct and ip ["a"], and no domain key.
     */
    public JSONArray buildRules(String domain[],String ip[],String outboundTag) {
        JSONArray rulesArray = new JSONArray();
        try {
            JSONObject rules_ = new JSONObject();
            rules_.put("type", "field");
            rules_.put("outboundTag", outboundTag);
            if (domain.length > 0) {
                JSONArray domainJSONArray = new JSONArray();
                for (String str:domain) {
                    domainJSONArray.put(str);
                }
                rules_.put("domain", domainJSONArray);
            }
            if(ip.length>0){
                JSONArray ipJSONArray = new JSONArray();
                for (String id:ip) {
                    ipJSONArray.put(id);
                }
                rules_.put("ip",ipJSONArray);
            }
            rulesArray.put(rules_);

        } catch (JSONException ignored) {
        }
        return rulesArray;
    }
}
