package com.elvodex.livewallpaper.balloonsfree;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
