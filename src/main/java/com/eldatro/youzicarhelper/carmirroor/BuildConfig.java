package com.eldatro.youzicarhelper.carmirroor;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
