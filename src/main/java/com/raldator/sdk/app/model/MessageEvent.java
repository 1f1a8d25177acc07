package com.raldator.sdk.app.model;

import android.content.Intent;

/**
 * An event posted on the EventBus: the result intent and a tag telling what happened.
 */
public class MessageEvent {
    private Intent intent;
    private int tag;

    public MessageEvent(Intent intent, int tag) {
        this.intent = intent;
        this.tag = tag;
    }
}
