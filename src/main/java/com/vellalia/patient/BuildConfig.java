package com.vellalia.patient;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
