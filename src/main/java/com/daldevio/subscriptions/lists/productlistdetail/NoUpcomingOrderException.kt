/*
 * Declares an exception with no message or cause, so callers tell it apart only by its type.
 */
package com.daldevio.subscriptions.lists.productlistdetail

class NoUpcomingOrderException : Exception()
