/*
 * Signals that a notification was not found; carries no message.
 */
package com.daldevio.datasources.entity

class NotificationNotFoundException : Exception()
