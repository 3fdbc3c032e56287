package mirerix.apps.tracker;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
