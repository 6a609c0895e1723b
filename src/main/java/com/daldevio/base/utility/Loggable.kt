package com.daldevio.base.utility

/**
 * Interface that can be implemented by classes whose log records
 * carry a fixed domain and file name.
 */
interface Loggable {
    /** Logging domain name */
    val domain: Domain

    /** Logging file name */
    val fileName: String
}
