/*
 * Serializes a CharArray char by char: writing emits each of the first size elements at its own
 * index, and reading appends each decoded char to a j62 builder.
 */
package unnamed

import kotlinx.serialization.KSerializer

public object CharArraySerializer : wwc<CharArray, Char, j62>(
    ti1.B(Char.Companion)
), KSerializer<CharArray> {
    override fun r(): CharArray = CharArray(0)

    override fun CharArray.e() = size

    override fun u(encoder: kotlinx.serialization.encoding.d, content: CharArray, size: Int) {
        // Element indices match array positions.
        for (i1 in 0 until size) encoder.m(descriptor, i1, content[i1])
    }

    override fun h(
        decoder: kotlinx.serialization.encoding.c,
        index: Int,
        builder: j62,
        checkIndex: Boolean
    ) {
        builder.e(decoder.B(descriptor, index))
    }

    override fun CharArray.k(): j62 = j62(this)
}
