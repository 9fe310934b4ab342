package jp.ixratra.tap.housecat;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
