/*
 * Marks experiment kinds; this file defines one implementation, a room-profiles object.
 */
package com.daldevio.devicesetup.experiment

interface DynamicExperimentType {
    data object RoomProfilesExperiment : DynamicExperimentType
}
