package com.telmelio.honeycombtimer;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("true");
}
