/*
 * Compares and hashes the key through the Equivalence's key-taking equals and hashCode, and also
 * requires equal DecoderHints.
 */
package unnamed

class KeyedValue(val key: Any?, val value: Equivalence, val equivalence: DecoderHints) {
    override fun equals(other: Any?): Boolean {
        return (this === other) || (other is KeyedValue) && value.equals(
            key,
            other.key
        ) && equivalence == other.equivalence
    }

    override fun hashCode(): Int {
        return 31 * value.hashCode(key) + equivalence.hashCode()
    }
}
