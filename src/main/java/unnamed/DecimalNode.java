/*
 * Wraps a BigDecimal as a numeric tree node that writes its value through JsonWriter.writeNumber,
 * reports its text with BigDecimal.toString and compares by numeric value rather than by scale.
 */
package unnamed;

import java.math.BigDecimal;

/**
 * Numeric node that holds an arbitrary-precision {@link BigDecimal} value.
 */
public class DecimalNode extends NumberNode
{
    /**
     * Value held by this node.
     */
    public final BigDecimal value;

    public DecimalNode(BigDecimal v) {
        value = v;
    }

    public static DecimalNode of(BigDecimal d) { return new DecimalNode(d); }

    @Override
    public final void serialize(JsonWriter g, SerializerContext provider) {
        g.writeNumber(value);
    }

    @Override
    public boolean equals(Object o)
    {
        if (o == this) return true;
        if (o == null) return false;
        // compareTo ignores scale, so nodes holding 1.0 and 1.00 are equal here, while
        // BigDecimal.equals would call them different.
        if (o instanceof DecimalNode) {
            // Must ignore scale for numeric equality
            return ((DecimalNode) o).value.compareTo(value) == 0;
        }

        return false;
    }

    @Override
    public int hashCode()
    {
        // Hashing the double form keeps equal nodes hash-equal, since 1.0 and 1.00 both convert to
        // the double 1.0. Distinct values that round to the same double share a hash, which the
        // hashCode contract allows.
        return Double.valueOf(asDouble()).hashCode();
    }

    @Override
    public String asText()
    {
        // toString may use exponent notation: a value with unscaled value 1 and scale -3 prints as
        // 1E+3.
        return value.toString();
    }

    @Override
    public NodeType getNodeType() {
        return NodeType.VALUE_NUMBER_FLOAT;
    }

    public double asDouble() {
        return value.doubleValue();
    }

    /**
     * The int and long range bounds are kept as BigDecimal so they can be compared with value
     * through compareTo.
     */
    public static final DecimalNode ZERO = new DecimalNode(BigDecimal.ZERO);
    public static final BigDecimal MIN_INT_VALUE = BigDecimal.valueOf(Integer.MIN_VALUE);
    public static final BigDecimal MAX_INT_VALUE = BigDecimal.valueOf(Integer.MAX_VALUE);
    public static final BigDecimal MIN_LONG_VALUE = BigDecimal.valueOf(Long.MIN_VALUE);
    public static final BigDecimal MAX_LONG_VALUE = BigDecimal.valueOf(Long.MAX_VALUE);
}
