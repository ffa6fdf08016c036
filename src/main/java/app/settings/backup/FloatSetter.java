package app.settings.backup;

/**
 * Setter taking a target and a boxed Float value.
 */
@FunctionalInterface
public interface FloatSetter<T, V> {
    void setValue(Object target, Float value);
}
