/*
 * Declares RouteArgs as an empty interface with no members to implement.
 */
package com.daldevio.baseui.utility

interface RouteArgs
