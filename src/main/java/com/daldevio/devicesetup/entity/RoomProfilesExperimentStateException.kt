/*
 * An exception with a fixed retry message, built with no arguments.
 */
package com.daldevio.devicesetup.entity

class RoomProfilesExperimentStateException: Exception("Something went wrong, please try again.")
