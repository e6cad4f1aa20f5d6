package ru.belmetix.steampunk2;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
