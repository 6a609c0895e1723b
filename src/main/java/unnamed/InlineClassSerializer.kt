/*
 * Reboxes a raw inline-class value through the outer class's static box-impl method, then encodes
 * it with the outer class's serializer.
 */
package unnamed

class InlineClassSerializer(private val outerClazz: Class<*>, innerClazz: Class<*>) : BaseSerializer(innerClazz) {

    private val boxMethod = outerClazz.getMethod("box-impl", innerClazz)

    override fun encode(value: Any?, gen: OutputGenerator, provider: SerializerLookup) {
        provider.serializerFor(outerClazz).encode(boxMethod.invoke(null, value), gen, provider)
    }

}
