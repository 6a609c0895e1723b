/*
 * Declares one AccessibilityKey from a name, false and SelectFirstLambda.
 */
package unnamed

internal object TestFlags {
    val testTagsFlag = AccessibilityKey(
        "TestTagsAsResourceId",
        false,
        SelectFirstLambda
    )
}
