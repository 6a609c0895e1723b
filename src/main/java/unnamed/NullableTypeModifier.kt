/*
 * Jackson serializer lookup that returns the shared CustomTypeSerializer for any type whose raw
 * class passes isCustomSerializable; otherwise it returns null so Jackson keeps searching.
 */
package unnamed

import com.fasterxml.jackson.databind.BeanDescription
import com.fasterxml.jackson.databind.JavaType
import com.fasterxml.jackson.databind.JsonSerializer
import com.fasterxml.jackson.databind.SerializationConfig
import com.fasterxml.jackson.databind.ser.Serializers

class NullableTypeModifier() : Serializers.Base() {

    override fun findSerializer(
        config: SerializationConfig,
        type: JavaType,
        beanDesc: BeanDescription
    ): JsonSerializer<*>? {
        val rawClass: Class<*> = type.rawClass
        if (isCustomSerializable(rawClass)) {
            return CustomTypeSerializer.INSTANCE
        }
        return null
    }
}
