/*
 * Wraps a single ItemId in an immutable holder exposed as id.
 */
package unnamed

class IdHolder(val id: ItemId)
