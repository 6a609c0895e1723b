/*
 * Marks a Timber tree whose AppLoggers receive email updates from setUserEmail and
 * removeUserEmail.
 */
package com.daldevio.base.logging

interface TimberTreeWithLoggers {
    val appLoggers: List<AppLogger>
}
