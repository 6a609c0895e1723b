/*
 * Declares an empty class with no members, bindings or behaviour.
 */
package com.daldevio.bleapi.base.di

class BleApiKoinModule
