package com.daldevio.baseui.utility

/**
 * Default arguments that can be used as a placeholder when there are no arguments.
 */
object EmptyArgs: RouteArgs
