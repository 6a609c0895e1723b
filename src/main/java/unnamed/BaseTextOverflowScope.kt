/*
 * Declares an internal, member-less abstract scope type extending BaseScope.
 */
package unnamed

internal abstract class BaseTextOverflowScope : BaseScope()
