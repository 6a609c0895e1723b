package unnamed;

/**
 * An interface that transforms a floating point input to a floating point output.
 */
public interface FloatTransform {
    /** Returns a transformed output value */
    float apply(float interpolatedFraction);
}
