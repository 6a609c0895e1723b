/*
 * GraphQL error exception: message gives the raw text, while the superclass holds a prefixed copy.
 */
package com.daldevio.rest.utility

class ShopifyException(override val message: String) : RuntimeException("GraphQL Error: $message")
