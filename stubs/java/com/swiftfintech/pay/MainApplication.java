package com.swiftfintech.pay;

/**
 * Stand-in for the SwiftPass SDK's trade types: only the one the SDK uses.
 */
public class MainApplication {
    public static final String PAY_MINI_PROGRAM = "pay.weixin.miniprogram";
}
