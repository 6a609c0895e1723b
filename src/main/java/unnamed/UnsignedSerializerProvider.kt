/*
 * Returns a fixed ri9 for each of the four Kotlin unsigned classes, found via type.q(), and null
 * for any other type.
 */
package unnamed

object UnsignedSerializerProvider : bbg() {
    override fun a(
        type: u79,
        annotations: vr4?,
        context: l21?,
    ): ri9<*>? =
        when (type.q()) {
            UByte::class.java -> hih.d
            UShort::class.java -> rjh.d
            UInt::class.java -> pih.d
            ULong::class.java -> wih.d
            else -> null
        }
}
