/*
 * Declares a strategy that tests an ActionHolder and selects a value from it.
 */
package unnamed

abstract class PredicateStrategy {
    abstract fun matches(actionHolder: ActionHolder): Boolean
    abstract fun select(actionHolder: ActionHolder): Any?
}
