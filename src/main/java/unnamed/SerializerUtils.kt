/*
 * Helpers for contextual descriptors: wrapWithContext pairs a descriptor with a KClass,
 * getSerialClass recovers that class, and findSerializerDescriptor looks up the registered
 * serializer's descriptor.
 */
package unnamed

import kotlin.reflect.KClass
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor

public fun SerialDescriptor.getSerialClass(): KClass<*>? {
    if (this is ContextAwareDescriptor) {
        return kClass
    }
    // Nullable wrappers are unwrapped recursively, so a nullable context-aware descriptor still
    // yields its class.
    if (this is NullableSerialDescriptor) {
        return original.getSerialClass()
    }
    return null
}

public fun SerializerRegistry.findSerializerDescriptor(descriptor: SerialDescriptor): SerialDescriptor? {
    // The result is null when no class is recorded or when the registry has no serializer for it.
    val clazz: KClass<*>? = descriptor.getSerialClass()
    val serDescriptor: KSerializer<*>? = if (clazz == null) null else findSerializer(clazz)
    return if (serDescriptor == null) {
        null
    } else {
        serDescriptor.descriptor
    }
}

public fun SerialDescriptor.wrapWithContext(context: KClass<*>): SerialDescriptor {
    return ContextAwareDescriptor(this, context)
}
