package com.daldevio.base.analytics

/**
 * Screen view event for the permissions screen, named by a fixed string.
 */
class PermissionsScreenEvent : DefaultScreenViewedEvent("Permissions Screen")
