/*
 * Callback that receives a pair of float values in one call.
 */
package unnamed;

public interface FloatPairConsumer {

    void accept(float r, float g);

}
