/*
 * Serializes Kotlin's Unit by routing deserialize, serialize and descriptor through a single
 * holder, which is built once with the name "kotlin.Unit" and the Unit value.
 */
package unnamed

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object UnitSerializer : KSerializer<Unit> {
  private val unitDescriptorHolder = UnitSerialDescriptorHolder("kotlin.Unit", Unit)

  override fun deserialize(decoder: Decoder) = unitDescriptorHolder.deserialize(decoder)

  public override fun serialize(encoder: Encoder, value: kotlin.Unit) = unitDescriptorHolder.serialize(encoder, value)

  public override val descriptor: SerialDescriptor
    get() = unitDescriptorHolder.descriptor
}
