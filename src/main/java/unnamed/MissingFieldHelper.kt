package unnamed

import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.descriptors.SerialDescriptor

/** Throws a [MissingFieldException] naming every element whose bit is set in
 *  [total] but not in [seen]. */
internal object MissingFieldHelper {
    fun throwMissingFields(seen: Int, total: Int, descriptor: SerialDescriptor): Nothing {
        val indices = ArrayList<Int>()
        // Bits set in total but clear in seen, e.g. seen 0b101 and total 0b111 leave only index 1.
        var ix = seen.inv() and total
        for (j in 0 until 32) {
            if ((ix and 1) != 0) indices.add(j)
            ix = ix ushr 1
        }
        throw MissingFieldException(indices.map(descriptor::getElementName), descriptor.serialName)
    }
}
