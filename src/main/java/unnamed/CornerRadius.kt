/*
 * Packs two float radii into one Long, with x's float bits in the high 32 bits and y's in the low
 * 32, and decodes them on each read.
 */
package unnamed

@JvmInline
value class CornerRadius(val packedValue: Long) {
   val x: Float
      get() = Float.fromBits((packedValue shr 32).toInt())

   val y: Float
      get() = Float.fromBits((packedValue and 0xFFFFFFFFL).toInt())

   override fun toString(): String {
      // Equal radii print as circular with a single value; otherwise both are printed as
      // elliptical, each to one decimal place.
      return if (x == y) {
         "CornerRadius.circular(" + FloatFormat.format(x, 1) + ")"
      } else {
         "CornerRadius.elliptical(" + FloatFormat.format(
            x,
            1
         ) + ", " + FloatFormat.format(y, 1) + ")"
      }
   }

   companion object {
      private val Zero: Long = packBits(0.0f)

      fun getZero(): Long {
         return Zero
      }
   }
}
