package app.settings.backup;

public final class CachedValues {
    /**
     * Process-wide and mutable, null until assigned, and not synchronized.
     */
    public static String value = null;
}
