/*
 * Exception subclass with a fixed message and no cause, so callers can only tell it apart by its
 * type.
 */
package com.daldevio.datasources.entity.subscriptions

class InvalidPromoCodeException : Exception("Invalid promo code")
