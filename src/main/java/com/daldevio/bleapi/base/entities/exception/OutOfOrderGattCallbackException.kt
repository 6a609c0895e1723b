/*
 * Exception with no message or cause, so its type alone signals the condition.
 */
package com.daldevio.bleapi.base.entities.exception

class OutOfOrderGattCallbackException : Exception()
