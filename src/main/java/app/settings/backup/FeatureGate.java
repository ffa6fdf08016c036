package app.settings.backup;

/**
 * The premium key that is exempt from locking on the settings screens; null when none is.
 */
public final class FeatureGate {
    public static String lockedKey;
}
