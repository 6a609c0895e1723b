/*
 * Static wrappers that forward to a PropertyLong's getters and setters.
 */
package unnamed;

public abstract class ValueAccessors {

    public static Long getLongValue(PropertyLong prop) {
        return prop.getLongValue();
    }

    public static Object getValue(PropertyLong prop) {
        return prop.getValue();
    }

    public static void setValue(PropertyLong prop, Object value) {
        // Any Number is narrowed by longValue, so a Double 2.9 is stored as 2.
        prop.setValue(((Number) value).longValue());
    }

    public static void setLongValue(PropertyLong prop, long value) {
        prop.setLongValue(value);
    }
}
