package app.settings.backup;

import android.util.Property;

/**
 * Property whose value type is chosen at construction: INT_TYPE uses Integer, any other value uses
 * Float.
 */
public abstract class TypedProperty extends Property {
    public static final int FLOAT_TYPE = 0;
    public static final int INT_TYPE = 1;

    public final int type;

    public TypedProperty(String name, int type) {
        super((type == INT_TYPE) ? Integer.class : Float.class, name);
        this.type = type;
    }

    public abstract void setIntValue(int value, Object object);

    public abstract void setFloatValue(Object object, float value);

    @Override
    public final void set(Object obj, Object value) {
        switch (type) {
            case FLOAT_TYPE:
                setFloatValue(obj, (Float) value);
                return;
            // Every type other than FLOAT_TYPE goes to the int setter, so the value must be an
            // Integer.
            default:
                setIntValue((Integer) value, obj);
                return;
        }
    }

}
