package unnamed

import kotlinx.serialization.KSerializer
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder

/**
 * Abstract [KSerializer] implementation that handles common deserialization for builders.
 */
internal sealed class CollectionLikeSerializer<Element : Any, Collection : Any?, Builder>  : KSerializer<Collection> {

    /** Create a new Builder object starting from this collection. */
    abstract fun Collection.toBuilder(): Builder

    /** Create a new empty Builder. */
    abstract fun emptyBuilder(): Builder

    /** Extract the content of a builder to a collection of [Element]s. */
    abstract fun Builder.build(): Collection

    /** Get the current number of elements stored in a [Builder]. */
    abstract fun Builder.builderSize(): Int

    /** Set the number of elements stored in a [Builder]. */
    abstract fun Builder.setBuilderSize(size: Int)

    /** Get the current size of a [Collection]. */
    abstract fun Collection.size(): Int

    /** Get an iterator iterating over all elements of a [Collection]. */
    abstract fun Collection.iterator(): Iterator<Element>

    /**
     * Read element from given [decoder] and set it to given [builder] at given [index].
     *
     * [checkIndex] defines if [index] should be checked for being in the bounds of the collection.
     */
    abstract fun readElement(decoder: CompositeDecoder, index: Int, builder: Builder, checkIndex: Boolean = true)

    /**
     * Read all elements from given [decoder] using structure decoding mode to the given [builder].
     * [startIndex] is index from which decoding should start and [size] is the total number of elements we will be
     * decoding.
     */
    abstract fun readAll(decoder: CompositeDecoder, builder: Builder, startIndex: Int, size: Int)

    /** Read size of the collection that needs to be decoded and update [builder] to hold that amount of elements. */
    private fun CompositeDecoder.readSize(builder: Builder) = decodeCollectionSize(descriptor).also {
        // The builder is grown by the announced count before any element is read.
        builder.setBuilderSize(builder.builderSize() + it)
    }

    /**
     * Plain deserialization starts from a new empty builder; decodeInto with a previous collection
     * appends to its contents instead.
     */
    override fun deserialize(decoder: Decoder): Collection = decodeInto(decoder, previous = null)

    internal fun decodeInto(decoder: Decoder, previous: Collection?): Collection {
        val builder = previous?.toBuilder() ?: emptyBuilder()
        // Decoded indices are offset by the size already in the builder, so merging into 3
        // existing elements sends decoded index 0 to slot 3.
        val startIndex = builder.builderSize()
        decoder.decodeStructure(descriptor) {
            // Sequential decoders give the count up front and then the elements in order;
            // otherwise indices are read one by one until DECODE_DONE.
            if (!decodeSequentially()) {
                while (true) {
                    val index = decodeElementIndex(descriptor)
                    if (index == CompositeDecoder.DECODE_DONE) break
                    readElement(this, startIndex + index, builder)
                }
            } else {
                readAll(this, builder, startIndex, readSize(builder))
            }
        }
        return builder.build()
    }
}
