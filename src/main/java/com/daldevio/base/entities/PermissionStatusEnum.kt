/*
 * The three states a permission can be in: granted, denied or disabled.
 */
package com.daldevio.base.entities

enum class PermissionStatusEnum {
    GRANTED,
    DENIED,
    DISABLED
}
