package com.daldevio.rest.apiprovider

/**
 * The app's ApiProvider. Each service is taken from the current InternalApiProvider, which resolves
 * it from Koin on first read; reset drops that instance, so services are resolved again from the
 * API module installed last (e.g. after the mobile API base URL changed).
 */
object DefaultApiProvider : ApiProvider {

    @Volatile
    private var services = InternalApiProvider()

    override val authService get() = services.authService
    override val userService get() = services.userService
    override val referFriendService get() = services.referFriendService
    override val subscriptionsService get() = services.subscriptionsService
    override val userSubsystemService get() = services.userSubsystemService
    override val schedulesService get() = services.schedulesService
    override val onboardingService get() = services.onboardingService
    override val productListsService get() = services.productListsService
    override val fragranceService get() = services.fragranceService
    override val deviceDataService get() = services.deviceDataService
    override val deviceControlService get() = services.deviceControlService
    override val deviceSetupService get() = services.deviceSetupService
    override val carDiffuserSetUpService get() = services.carDiffuserSetUpService
    override val geofenceService get() = services.geofenceService
    override val gettingStartedWithPuraService get() = services.gettingStartedWithPuraService
    override val roomProfileService get() = services.roomProfileService
    override val smartHomeService get() = services.smartHomeService

    override fun reset() {
        services = InternalApiProvider()
    }
}
