/*
 * Animation spec that turns a two-way converter into a vectorized spec.
 */
package unnamed;

public interface Converter2 extends AnimationSpec2 {
    VectorizedSpec convert(TwoWayConverter converter);
}
