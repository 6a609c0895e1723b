/*
 * Jackson serializer for Kotlin value classes: reflection calls unbox-impl, and the unwrapped
 * value is written by the provider's serializer for its runtime class.
 */
package unnamed

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.SerializerProvider
import com.fasterxml.jackson.databind.ser.std.StdSerializer

object InlineValueSerializer : StdSerializer<Any>(Any::class.java) {

    override fun serialize(value: Any, gen: JsonGenerator, provider: SerializerProvider) {
        val getter = value.javaClass.getMethod("unbox-impl")
        val v = getter.invoke(value)

        // A null inner value uses the null serializer.
        if (v == null) {
            provider.findNullValueSerializer(null).serialize(null, gen, provider)
            return
        }

        provider
            .findValueSerializer(v.javaClass)
            .serialize(v, gen, provider)
    }
}
