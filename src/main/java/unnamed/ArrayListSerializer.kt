/*
 * Supplies the fixed serial name for a list descriptor whose element descriptor is handed to
 * SerialDescriptorBase.
 */
package unnamed

import kotlinx.serialization.descriptors.SerialDescriptor

class ArrayListSerializer(elementDesc: SerialDescriptor): SerialDescriptorBase(elementDesc)
{
    override val serialName: String
        get() = "kotlin.collections.ArrayList"
}
