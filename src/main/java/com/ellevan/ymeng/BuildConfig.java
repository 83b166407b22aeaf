package com.ellevan.ymeng;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
