/*
 * Severity labels; LogUtils writes each name lowercased into the log header.
 */
package com.daldevio.base.utility

enum class LogLevel {
    VERBOSE,
    ERROR,
    WARNING,
    INFO,
    DEBUG,
    ASSERT
}
