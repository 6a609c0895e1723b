/*
 * Serializes a Sequence by passing value.E() and the generator to provider.F. f is the override,
 * and it delegates to serializeSequence.
 */
package unnamed

import kotlin.sequences.E
import kotlin.sequences.Sequence

internal object SequenceSerializer : gbg<Sequence<*>>(Sequence::class.java) {
    override fun f(value: Sequence<*>, gen: ta9, provider: fef) {
        serializeSequence(value, gen, provider)
    }

    fun serializeSequence(
        value: Sequence<*>,
        gen: ta9,
        provider: fef
    ) {
        provider.F(value.E(), gen)
    }
}
