/*
 * Exception whose message property returns the string given at construction.
 */
package com.daldevio.bleapi.base.entities.exception

class BLEDiffuserCommunicationException(override val message: String) : Exception()
