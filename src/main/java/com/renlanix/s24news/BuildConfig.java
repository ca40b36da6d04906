package com.renlanix.s24news;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
