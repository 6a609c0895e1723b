/*
 * Serializes a value indirectly. A static method found on a class converts it, and the result is
 * written with a serializer chosen for the result's runtime class.
 */
package unnamed

import java.lang.reflect.Method

class StaticMethodGenerator(
    outerType: Class<*>,
    val _method: Method
) : ValueSerializerBase(outerType) {
    override fun serialize(value: Any?, gen: JsonOutputGenerator, provider: SerializerSource) {
        // invoke with a null receiver works only for a static method, and the value is its only
        // argument.
        val nested = _method.invoke(null, value)
        if (nested == null) {
            provider.findNullValueSerializer(null).serialize(null, gen, provider)
        } else {
            provider.findValueSerializer(nested.javaClass)
                .serialize(nested, gen, provider)
        }
    }

    companion object {
        fun create(
            outerClazz: Class<*>,
            innerClazz: Class<*>
        ): StaticMethodGenerator? {
            // Returns null when no such method is found on outerClazz.
            val m = StaticValueMethods.findStaticValueMethod(outerClazz) ?: return null
            return StaticMethodGenerator(innerClazz, m)
        }
    }
}
