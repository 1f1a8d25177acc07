/*
 * Splits a raw payment answer on ';' and keeps only the resultStatus value, with its '=' and
 * surrounding braces stripped. Any other parts are ignored.
 */
package com.raldator.sdk.app.util;

/**
 * A payment answer of the form resultStatus={9000};result={...};memo={...}.
 */
public class PayResult {
    private String resultStatus;

    public PayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        for (String part : rawResult.split(";")) {
            if (part.startsWith("resultStatus")) {
                // If several parts start with resultStatus, the last one wins.
                resultStatus = valueOf(part, "resultStatus");
            }
        }
    }

    /**
     * Worked example: "resultStatus={9000}" loses the key to give "={9000}", then the '=' to give
     * "{9000}", then the braces to give "9000". A value without braces is returned as it is.
     */
    private static String valueOf(String part, String key) {
        String value = part.substring(key.length()).trim();
        if (value.startsWith("=")) {
            value = value.substring(1).trim();
        }
        if (value.startsWith("{") && value.endsWith("}")) {
            value = value.substring(1, value.length() - 1);
        }
        return value;
    }

    /**
     * Null when the answer holds no resultStatus.
     */
    public String getResultStatus() {
        return resultStatus;
    }
}
