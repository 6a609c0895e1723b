/*
 * Converts a bj8 into its toString() text; the options argument is ignored.
 */
package unnamed;

public final class ToStringConverter implements zja {
    @Override
    public Object a(Object obj, v4c options) {
        return format((bj8) obj, options);
    }

    public String format(bj8 input, v4c options) {
        return input.toString();
    }
}
