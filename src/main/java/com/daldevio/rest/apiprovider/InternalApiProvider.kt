/*
 * Gathers seventeen service types behind one object so callers can reach any of them through a
 * single instance, with Koin supplying each one on demand.
 */
package com.daldevio.rest.apiprovider

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import unnamed.AuthService
import unnamed.CarDiffuserSetUpService
import unnamed.DeviceControlService
import unnamed.DeviceDataService
import unnamed.DeviceSetupService
import unnamed.FragranceService
import unnamed.GeofenceService
import unnamed.GettingStartedWithPuraService
import unnamed.OnboardingService
import unnamed.ProductListsService
import unnamed.ReferFriendService
import unnamed.RoomProfileService
import unnamed.SchedulesService
import unnamed.SmartHomeService
import unnamed.SubscriptionsService
import unnamed.UserService
import unnamed.UserSubsystemService

/**
 * Implementing KoinComponent lets inject resolve from the global Koin context, so Koin must be
 * started with modules defining these types before any property is read.
 */
class InternalApiProvider : KoinComponent {
    /**
     * Each property is a lazy delegate: the lookup runs on first read, not at construction, so a
     * missing definition throws only when that property is first used.
     */
    val authService by inject<AuthService>()
    val userService by inject<UserService>()
    val referFriendService by inject<ReferFriendService>()
    val onboardingService by inject<OnboardingService>()
    val geofenceService by inject<GeofenceService>()
    val fragranceService by inject<FragranceService>()
    val deviceSetupService by inject<DeviceSetupService>()
    val deviceControlService by inject<DeviceControlService>()
    val schedulesService by inject<SchedulesService>()
    val carDiffuserSetUpService by inject<CarDiffuserSetUpService>()
    val smartHomeService by inject<SmartHomeService>()
    val deviceDataService by inject<DeviceDataService>()
    val userSubsystemService by inject<UserSubsystemService>()
    val gettingStartedWithPuraService by inject<GettingStartedWithPuraService>()
    val roomProfileService by inject<RoomProfileService>()
    val subscriptionsService by inject<SubscriptionsService>()
    val productListsService by inject<ProductListsService>()
}
