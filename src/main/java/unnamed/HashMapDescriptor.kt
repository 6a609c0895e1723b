/*
 * Describes a HashMap's serial form from its key and value descriptors.
 */
package unnamed

import kotlinx.serialization.descriptors.SerialDescriptor

public class HashMapDescriptor(keyDesc: SerialDescriptor, valueDesc: SerialDescriptor) :
    wha("kotlin.collections.HashMap", keyDesc, valueDesc)
