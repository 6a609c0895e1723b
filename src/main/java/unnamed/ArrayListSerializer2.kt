/*
 * Serializes lists of nullable elements by collecting them into an ArrayList builder and returning
 * that list as the List result. The overrides cover each builder step: creating an empty list,
 * reading its size, reserving capacity, inserting elements and returning the result.
 */
package unnamed

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor

internal class ArrayListSerializer2(
    element: KSerializer<Any?>
) : CollectionSerializer<Any?, List<Any?>, ArrayList<Any?>>(element) {
    override val descriptor: SerialDescriptor = ArrayListSerializer(element.descriptor)

    override fun empty(): ArrayList<Any?> = ArrayList()

    /**
     * An existing ArrayList is reused as the builder without copying; any other List is copied
     * into a new ArrayList.
     */
    override fun List<Any?>.toBuilder(): ArrayList<Any?> = this as? ArrayList<Any?> ?: ArrayList(this)

    override fun ArrayList<Any?>.builderSize(): Int = this.size

    override fun ArrayList<Any?>.insertBuilderElement(index: Int, element: Any?) {
        add(index, element)
    }

    override fun ArrayList<Any?>.ensureBuilderCapacity(capacity: Int) {
        ensureCapacity(capacity)
    }

    /**
     * The builder itself is returned, so no extra copy is made.
     */
    override fun ArrayList<Any?>.toResult(): List<Any?> = this
}
