/*
 * Pairs a name with an enabled flag, and equality is by reference, not by fields.
 */
package unnamed

class NamedToggle(val name: String, val enabled: Boolean)
