/*
 * Setters only store values; toString joins them, printing null for any never set.
 */
package com.swiftfintech.pay.bean;

/**
 * Stand-in for the SwiftPass SDK's payment request: the fields the SDK sets.
 */
public class RequestMsg {
    private String tokenId;
    private String appId;
    private String miniProgramId;
    private int miniProgramType;
    private String tradeType;

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setMiniProgramId(String miniProgramId) {
        this.miniProgramId = miniProgramId;
    }

    public void setMiniProgramType(int miniProgramType) {
        this.miniProgramType = miniProgramType;
    }

    public void setTradeType(String tradeType) {
        this.tradeType = tradeType;
    }

    @Override
    public String toString() {
        return tradeType + " token " + tokenId + " app " + appId + " program " + miniProgramId + "/" + miniProgramType;
    }
}
