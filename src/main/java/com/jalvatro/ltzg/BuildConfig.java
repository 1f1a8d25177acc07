package com.jalvatro.ltzg;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
