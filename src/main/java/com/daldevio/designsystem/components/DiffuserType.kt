/*
 * Two-value enum that tells home diffusers apart from car diffusers.
 */
package com.daldevio.designsystem.components

enum class DiffuserType {
    HOME,
    CAR,
}
