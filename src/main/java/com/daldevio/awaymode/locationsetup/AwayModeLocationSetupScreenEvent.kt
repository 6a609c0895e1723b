/*
 * Defines the closed set of events for the away-mode location-setup screen under one sealed
 * interface: data classes carry a payload, and data objects are signals with no payload.
 */
package com.daldevio.awaymode.locationsetup

import com.daldevio.datasources.entity.Coordinates
import com.daldevio.datasources.entity.LocationPrediction
import com.daldevio.datasources.entity.LocationRadius
import com.daldevio.datasources.entity.diffuser.DiffuserLocation

/**
 * Because the interface is sealed, a when over these events can be exhaustive without an else
 * branch.
 */
sealed interface AwayModeLocationSetupScreenEvent

data class SearchQueryChanged(val query: String) : AwayModeLocationSetupScreenEvent

data class PredictionSelected(val locationPrediction: LocationPrediction) : AwayModeLocationSetupScreenEvent

data class CoordinatesSelected(val coordinates: Coordinates) : AwayModeLocationSetupScreenEvent

data object EditLocation : AwayModeLocationSetupScreenEvent

data class RadiusChanged(val locationRadius: LocationRadius) : AwayModeLocationSetupScreenEvent

/**
 * Unlike RadiusChanged, this event carries the location together with the radius.
 */
data class RadiusSelected(val location: DiffuserLocation, val radius: LocationRadius) : AwayModeLocationSetupScreenEvent

data object Back : AwayModeLocationSetupScreenEvent

data class Refresh(val location: DiffuserLocation) : AwayModeLocationSetupScreenEvent

data object NoChange : AwayModeLocationSetupScreenEvent

data object Dismissed : AwayModeLocationSetupScreenEvent
