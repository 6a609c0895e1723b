/*
 * Declares one contract that exposes a read-only property for each backend service type, from
 * authentication through device setup, control and smart-home integration, plus a reset operation.
 */
package com.daldevio.rest.apiprovider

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

interface ApiProvider {

    /**
     * Each property is only declared val, so an implementation may still use a custom getter that
     * returns a different object on each access.
     */
    val authService: AuthService

    val userService: UserService
    val referFriendService: ReferFriendService
    val subscriptionsService: SubscriptionsService
    val userSubsystemService: UserSubsystemService

    val schedulesService: SchedulesService

    val onboardingService: OnboardingService

    val productListsService: ProductListsService
    val fragranceService: FragranceService

    val deviceDataService: DeviceDataService

    val deviceControlService: DeviceControlService

    val deviceSetupService: DeviceSetupService
    val carDiffuserSetUpService: CarDiffuserSetUpService

    val geofenceService: GeofenceService

    val gettingStartedWithPuraService: GettingStartedWithPuraService
    val roomProfileService: RoomProfileService

    val smartHomeService: SmartHomeService

    /**
     * Takes no arguments and returns nothing, so any effect of resetting is defined entirely by
     * the implementing class.
     */
    fun reset()

}
