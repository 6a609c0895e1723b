/*
 * Returns a fixed adapter object when type.q() equals Sequence, Regex or one of the unsigned
 * integer classes, and null for every other type.
 */
package unnamed

class CustomTypeAdapterFactory : lt4.a() {
  override fun h(type: u79, gson: vr4?, reflector: l21?): ea9<*>? {
    return when {
      // The Sequence match also requires type.H() to be true. Otherwise Sequence falls through and
      // gets null.
      type.H() && type.q() == Sequence::class.java -> {
        SequenceAdapter
      }
      type.q() == Regex::class.java -> {
        RegexAdapter
      }
      type.q() == UByte::class.java -> {
        UByteDeserializer
      }
      type.q() == UShort::class.java -> {
        UShortDeserializer
      }
      type.q() == UInt::class.java -> {
        UIntDeserializer
      }
      type.q() == ULong::class.java -> {
        ULongDeserializer
      }
      else -> {
        null
      }
    }
  }
}
