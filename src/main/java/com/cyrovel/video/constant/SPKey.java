/*
 * Declares the string keys used with SPUtil to store and read saved values; CSCenterActivity, for
 * one, reads KEY_USERID both to tag saved chat rows and to select which rows to load. The final
 * class holds only constants.
 */
package com.cyrovel.video.constant;

public final class SPKey {
    public static final String KEY_USERID = "key.userid";
    public static final String KEY_USERNAME = "key.username";
    public static final String KEY_USERTYPE = "key.usertype";
    public static final String KEY_PASSWORD = "key.password";
    public static final String KEY_SESSION = "key.session";
    public static final String KEY_UUID = "key.uuid";
    public static final String KEY_EXPIRE = "key.expire";
    public static final String KEY_UPDATE_TYPE = "key.updatetype";
    public static final String KEY_UPDATE_URL = "key.updateurl";
    public static final String KEY_UPDATE_TIPS = "key.updatetips";


    /**
     * Each ad placement has two keys, one ending in _TYPE and one in _PARAM, and their stored
     * strings follow no single naming pattern. A key is identified by its exact string, so
     * changing one leaves values saved under the old string unreachable through the new one.
     */
    public static final String KEY_ADV_INDEX_FREE_TYPE = "key.advindexfree";
    public static final String KEY_ADV_INDEX_FREE_PARAM = "key.adv_index_free_param";
    public static final String KEY_ADV_INDEX_CONN_TYPE = "key.advindexconn";
    public static final String KEY_ADV_INDEX_CONN_PARAM = "key.adv_index_conn_param";
    public static final String KEY_ADV_INDEX_BOTTOM_TYPE = "key.advindexbottom";
    public static final String KEY_ADV_INDEX_BOTTOM_PARAM = "key.adv_index_bottom_param";
    public static final String KEY_ADV_BUY_BOTTOM_TYPE = "key.advbuybottom";
    public static final String KEY_ADV_BUY_BOTTOM_PARAM = "key.adv_buy_bottom_param";

    public static final String KEY_ADV_SPLASH_TYPE = "key.adv_splash";
    public static final String KEY_ADV_SPLASH_PARAM = "key.adv_splash_param";
    public static final String KEY_ADV_LOGIN_BOTTOM_TYPE = "key.advloginbottom";
    public static final String KEY_ADV_LOGIN_BOTTOM_PARAM = "key.adv_login_bottom_param";
    public static final String KEY_ADV_REG_BOTTOM_TYPE = "key.advregbottom";
    public static final String KEY_ADV_REG_BOTTOM_PARAM = "key.adv_reg_bottom_param";

    public static final String KEY_RECEIVE = "key.receive";
}
