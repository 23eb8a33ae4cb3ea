package telsalin.droidtocad;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
