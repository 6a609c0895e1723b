/*
 * Encodes a FeedbackMap as a bare nested map from string keys to string-to-boolean maps, with no
 * userFeedback wrapper field, by handing both directions to one built-in map serializer.
 */
package com.daldevio.base.entities

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object FeedbackMapSerializer : KSerializer<FeedbackMap> {

    private val booleanMapSerializer = MapSerializer(String.serializer(), Boolean.serializer())
    private val nestedMapSerializer = MapSerializer(String.serializer(), booleanMapSerializer)

    /**
     * Reusing the map descriptor makes formats treat the value as a map rather than a class.
     */
    override val descriptor: SerialDescriptor = nestedMapSerializer.descriptor

    override fun deserialize(decoder: Decoder): FeedbackMap {
        val nestedMap = nestedMapSerializer.deserialize(decoder)
        return FeedbackMap(nestedMap.toMap())
    }

    override fun serialize(encoder: Encoder, value: FeedbackMap) {
        nestedMapSerializer.serialize(encoder, value.userFeedback)
    }
}
