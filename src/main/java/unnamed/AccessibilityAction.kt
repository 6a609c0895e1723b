/*
 * Holds an optional text label paired with an optional function returning Unit; either may be
 * null.
 */
package unnamed

data class AccessibilityAction (
  val label : String?,
  val action : Function<Unit>?
)
