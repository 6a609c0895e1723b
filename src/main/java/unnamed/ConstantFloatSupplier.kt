/*
 * Zero-argument function that returns the Float given at construction on every call.
 */
package unnamed

internal class ConstantFloatSupplier(private val value: Float) : () -> Float {
    override fun invoke(): Float = value
}
