package com.dratanex.suite.apps.organizer;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
