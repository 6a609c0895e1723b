/*
 * Maps an onboarded car diffuser to its onboarding request entity by passing nine fields
 * positionally, so their order must match that entity's constructor.
 */
package unnamed

import com.daldevio.datasources.entity.OnboardCarDiffuser
import com.daldevio.rest.services.cardiffusersetup.OnboardCarDiffuserRequestEntity

fun OnboardCarDiffuser.toOnboardRequestEntity() =
    OnboardCarDiffuserRequestEntity(
        deviceVersion, firmwareVersion, hardwareVersion, deviceName,
        informationSynthesizedTime, fragranceWeartime, fragranceCode, fragranceCartridgeId, serialId
    )
