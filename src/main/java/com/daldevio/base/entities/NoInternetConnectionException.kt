package com.daldevio.base.entities

/**
 * Thrown when the phone isn't connected to the Internet.
 */
class NoInternetConnectionException : Exception("The phone isn't connected to the Internet.")
