/*
 * Maps an info message string to one of two failure reasons, returning null for any other text.
 */
package unnamed

/**
 * The reason for failure to retrieve fragrance data.
 */
public enum class FragranceError {
    INVALID_DATA,

    DATA_NOT_FOUND,;

    public companion object {
        private const val INFO_INVALID_DATA = "fragranceApi error"
        private const val INFO_FRAGRANCE_NOT_FOUND = "fragrance not found"

        /**
         * Matching is exact and case-sensitive, and a null message falls to the else branch.
         */
        fun fromInfoMessage(infoMessage: String?): FragranceError? = when {
            infoMessage == INFO_INVALID_DATA -> INVALID_DATA
            infoMessage == INFO_FRAGRANCE_NOT_FOUND -> DATA_NOT_FOUND
            else -> null
        }
    }
}
