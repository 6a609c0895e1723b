/*
 * Declares an empty abstract base class with no members.
 */
package unnamed

internal abstract class BaseLevelHolder
