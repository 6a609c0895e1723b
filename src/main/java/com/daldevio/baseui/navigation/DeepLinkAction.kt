package com.daldevio.baseui.navigation

/**
 * Base of the actions a [DeepLinkParser] reads from a deep link (e.g. MainDLAction).
 */
abstract class DeepLinkAction
