/*
 * A mutable holder for an order's token id, agent id and bill number. Each field is filled through
 * its setter and stays null until it is set.
 */
package com.raldator.sdk.app.model;

/**
 * The Heepay order the server made for a payment.
 */
public class PaymentInfo {
    private String tokenID;
    private String agentId;
    private String billNo;

    public String getTokenID() {
        return tokenID;
    }

    public void setTokenID(String tokenID) {
        this.tokenID = tokenID;
    }

    public String getAgentId() {
        return agentId;
    }

    public void setAgentId(String agentId) {
        this.agentId = agentId;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }
}
