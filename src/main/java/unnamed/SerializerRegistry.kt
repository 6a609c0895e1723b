package unnamed

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.KSerializer
import kotlin.reflect.KClass

public interface SerializerRegistry {
    /**
     * Registers a polymorphic serializer for the [baseClass] and [actualClass].
     */
    public fun registerPolymorphicSerializer(
        baseClass: KClass<*>,
        actualClass: KClass<*>,
        serializer: KSerializer<*>
    )

    /**
     * Registers a default polymorphic deserializer for [baseClass].
     */
    public fun registerPolymorphicDefault(
        baseClass: KClass<*>,
        defaultProvider: (String?) -> DeserializationStrategy<*>?
    )

    /**
     * Registers a contextual serializer for a given [kClass] using a constant serializer instance.
     */
    public fun registerContextualSerializer(kClass: KClass<*>, serializer: KSerializer<*>) {
        // The constant serializer is wrapped as a provider that ignores the serializers list and
        // always returns the same instance.
        registerContextualProvider(kClass) { serializer }
    }

    /**
     * Registers a factory for [kClass].
     */
    public fun registerContextualFactory(kClass: KClass<*>, factory: (Any?) -> Any?)

    /**
     * Provides contextual serializers based on a list of serializers.
     */
    public fun registerContextualProvider(kClass: KClass<*>, provider: (List<KSerializer<*>>) -> KSerializer<*>?)
}
