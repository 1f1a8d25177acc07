package com.oblelio.fusionsdk.entity;

/**
 * Stand-in for the aggregator host's order: what the game asks the SDK to bill.
 */
public class FsOrderInfo {
    private final String goodsFullName;
    private final String payMoneyString;
    private final String fsBillNo;

    public FsOrderInfo(String goodsFullName, String payMoneyString, String fsBillNo) {
        this.goodsFullName = goodsFullName;
        this.payMoneyString = payMoneyString;
        this.fsBillNo = fsBillNo;
    }

    public String getGoodsFullName() {
        return goodsFullName;
    }

    public String getPayMoneyString() {
        return payMoneyString;
    }

    public String getFsBillNo() {
        return fsBillNo;
    }
}
