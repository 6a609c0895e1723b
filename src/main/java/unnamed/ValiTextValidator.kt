/*
 * Pairs an error message with a predicate on a String.
 */
package unnamed

data class ValiTextValidator(
    val error: String,
    val validator: (String) -> Boolean
)
