/*
 * Contract for building typed API service proxies and decoding a raw response body into an object.
 */
package com.daldevio.rest.client

import java.io.IOException
import java.lang.reflect.Type

import okhttp3.ResponseBody

import unnamed.HttpClientConfig

interface HttpClient {
    val config: HttpClientConfig

    fun <T> createService(service: Class<T>): T

    @Throws(IOException::class)
    fun <T> convert(type: Type, responseBody: ResponseBody): T?

}
