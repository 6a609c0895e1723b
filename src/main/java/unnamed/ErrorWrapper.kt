/*
 * Holds one Throwable, exposed to Java as a public field.
 */
package unnamed

class ErrorWrapper(@JvmField val throwable: Throwable)
