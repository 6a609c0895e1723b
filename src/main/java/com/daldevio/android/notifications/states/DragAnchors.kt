/*
 * Declares three constants, Start, Pause and Delete, with no other data.
 */
package com.daldevio.android.notifications.states

enum class DragAnchors { Start, Pause, Delete }
