/*
 * Empty sealed base class; any subclass must be declared in this same package and module.
 */
package unnamed

sealed class StableComposeBase
