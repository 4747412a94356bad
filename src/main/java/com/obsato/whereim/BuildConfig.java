package com.obsato.whereim;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
