package com.oblelio.fusionsdk.entity;

import java.util.HashMap;

/**
 * Stand-in for the aggregator host's login record: the uid and the fields the adapter hands on.
 */
public class ApiLoginAccount {
    private final String uid;
    private final HashMap<String, String> extra;

    public ApiLoginAccount(String uid, HashMap<String, String> extra) {
        this.uid = uid;
        this.extra = extra;
    }

    public String getUid() {
        return uid;
    }

    public HashMap<String, String> getExtra() {
        return extra;
    }
}
