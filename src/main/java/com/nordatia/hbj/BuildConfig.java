package com.nordatia.hbj;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
