/*
 * Exception carrying a fixed message for a diffuser that could not be loaded.
 */
package com.daldevio.base.entities

class FailedToLoadDiffuserException : Exception("Failed to load diffuser.")
