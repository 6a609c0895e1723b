/*
 * Signals a GraphQL response that has neither data nor errors.
 */
package com.daldevio.rest.utility

class ShopifyNoDataException : IllegalStateException(
    "GraphQL call succeeded but returned no data and no GraphQL errors."
)
