/*
 * Wraps a list of notifications, whose entries may be null, as one value.
 */
package unnamed

class NotificationsHolder(val notifications: List<Any?>)
