package unnamed

import com.daldevio.rest.services.cardiffusersetup.OnboardCarDiffuserRequestEntity

/**
 * Arguments are positional, so their order must match the entity's constructor.
 */
fun OnboardCarDiffuser.toOnboardRequestEntity() =
    OnboardCarDiffuserRequestEntity(
        deviceId, name, serialNumber, macAddress,
        timeZone, firmwareVersion, hardwareVersion, cartridgeId
    )
