/*
 * Exception signalling an invalid shipping address, with a fixed message.
 */
package com.daldevio.datasources.entity

class InvalidShippingAddressException : Exception("The provided shipping address is invalid")
