package com.talledor.zswf.activity;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
