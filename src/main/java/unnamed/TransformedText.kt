/*
 * Immutable holder pairing text with its offsetMapping, compared by both.
 */
package unnamed

data class TransformedText(val text: zs, val offsetMapping: azb)
