/*
 * Stores and reads login strings (uuid, username, account, token, user id) through a ConfigUtil
 * passed in by each caller, under the fixed keys below. Every setter writes its values and then
 * calls commit once, and exitLogin blanks the session values while keeping uuid and account.
 */
package com.raldator.sdk.app.util;

public class UserInfo {


    private static final String UUID = "uuid";
    private static final String USERNAME = "username";
    private static final String ACCOUNT = "account";
    private static final String TOKEN = "token";
    private static final String USERID = "userid";
    /**
     * A null uuid writes nothing, so the previously stored uuid is kept, but commit still runs.
     */
    public static void setUuid(ConfigUtil cfg, String uuid) {
        if (uuid != null)
            cfg.storeShareDataWithCommit(UUID, uuid);
        cfg.commit();
    }


    public static String getUuid(ConfigUtil cfg) {
        return cfg.getStringShareData(UUID);
    }

    public static String getUsername(ConfigUtil cfg) {
        return cfg.getStringShareData(USERNAME);
    }

    public static String getToken(ConfigUtil cfg) {
        return cfg.getStringShareData(TOKEN);
    }

    public static String getUserid(ConfigUtil cfg) {
        return cfg.getStringShareData(USERID);
    }

    /**
     * Each argument is stored only when non-null, so a caller can update just the token by passing
     * null for the others; commit runs once at the end either way.
     */
    public static void setUserInfo(ConfigUtil cfg , String username, String token, String userid){
        if (username != null)
            cfg.storeShareDataWithCommit(USERNAME, username);
        if (token != null)
            cfg.storeShareDataWithCommit(TOKEN, token);
        if (userid != null)
            cfg.storeShareDataWithCommit(USERID, userid);
        cfg.commit();
    }

    /**
     * Overwrites username, token and user id with empty strings; uuid and account are left in
     * place, so they outlive a logout.
     */
    public static void exitLogin(ConfigUtil cfg) {
        cfg.storeShareDataWithCommit(USERNAME, "");
        cfg.storeShareDataWithCommit(TOKEN, "");
        cfg.storeShareDataWithCommit(USERID, "");
        cfg.commit();
    }

    public static void setAccount(ConfigUtil cfg, String account) {
        cfg.storeShareDataWithCommit(ACCOUNT, account);
        cfg.commit();
    }

    public static String getAccount(ConfigUtil cfg) {
        return cfg.getStringShareData(ACCOUNT);
    }
}
