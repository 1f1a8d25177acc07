package com.raldator.sdk.app.model;

/**
 * A saved login: its token, account name and user id.
 */
public class Account {
    private String token;
    private String account;
    private String userid;

    public Account(String token, String account, String userid) {
        this.token = token;
        this.account = account;
        this.userid = userid;
    }

    public String getToken() {
        return token;
    }

    public String getAccount() {
        return account;
    }

    public String getUserid() {
        return userid;
    }
}
