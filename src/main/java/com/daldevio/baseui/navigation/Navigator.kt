/*
 * Marker interface with no members for types to implement.
 */
package com.daldevio.baseui.navigation

interface Navigator
