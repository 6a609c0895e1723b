/*
 * Implements DeviceSetupApi by forwarding each call to a use case fetched lazily from Koin. Each
 * method wraps its arguments in that use case's request-value type and returns whatever its run
 * call returns. Apart from the cached dependencies, no state is kept, so calls need no particular
 * order. A dependency is only resolved the first time a method that uses it is called, not when
 * the object is constructed.
 */
package unnamed

import com.daldevio.base.entities.DiffuserVersion
import com.daldevio.homeonboarding.homesetup.api.SetupDiffuserConfigUseCase
import com.daldevio.homeonboarding.regularsetup.api.RegularDeviceConfigUseCase

class DeviceSetupUseCases: DeviceSetupApi, KoinComponent {
    // Dependencies resolved lazily from the root scope
    private val sessionRepository: BleManager by lazy(KoinPlatformTools.b()) { getKoin().j().d().e(BleManager::class, null, null) }
    private val deviceStatusUseCase: DeviceStatusUseCase by lazy(KoinPlatformTools.b()) { getKoin().j().d().e(DeviceStatusUseCase::class, null, null) }
    private val deviceRequestUseCase: DeviceRequestUseCase by lazy(KoinPlatformTools.b()) { getKoin().j().d().e(DeviceRequestUseCase::class, null, null) }
    private val macLookupUseCase: DeviceDetailsUseCase by lazy(KoinPlatformTools.b()) { getKoin().j().d().e(DeviceDetailsUseCase::class, null, null) }
    private val firmwareUseCase: FirmwareUseCase by lazy(KoinPlatformTools.b()) { getKoin().j().d().e(FirmwareUseCase::class, null, null) }
    private val regularSetupUseCase: RegularDeviceConfigUseCase by lazy(KoinPlatformTools.b()) { getKoin().j().d().e(RegularDeviceConfigUseCase::class, null, null) }
    private val homeSetupUseCase: SetupDiffuserConfigUseCase by lazy(KoinPlatformTools.b()) { getKoin().j().d().e(SetupDiffuserConfigUseCase::class, null, null) }

    /**
     * Status needs no input, so a fresh empty RequestValues is built on every call.
     */
    override fun fetchStatus() = deviceStatusUseCase.run(DeviceStatusUseCase.RequestValues())

    override fun runRequest(requestValue: DeviceRequestUseCase.RequestValues) = deviceRequestUseCase.run(requestValue)

    /**
     * The six arguments are passed positionally, so their order here must match the
     * RegularDeviceConfigRequestValues constructor, and currentTaskId may be null.
     */
    override fun startRegularSetup(
        deviceBleMacAddress: String,
        userId: String,
        deviceDetailsEntity: DeviceDetails,
        wifiAccessPoint: WifiAccessPoint,
        addToExisting: Boolean,
        currentTaskId: ConfigStep?
    ) = regularSetupUseCase.run(
        RegularDeviceConfigUseCase.RegularDeviceConfigRequestValues(
            deviceBleMacAddress, userId, deviceDetailsEntity, wifiAccessPoint, addToExisting, currentTaskId
        )
    )

    /**
     * Only the MAC address is wrapped in DeviceRequestValues for the details lookup.
     */
    override fun lookupMacAddress(deviceMacAddress: String) = macLookupUseCase.run(
        DeviceDetailsUseCase.DeviceRequestValues(deviceMacAddress)
    )

    /**
     * Named arguments map these values onto ConfigRequestValues, so hardwareData arrives there as
     * hardwareDetails, and reordering parameters here cannot misroute them.
     */
    override fun startHomeSetup(
        userId: String,
        hardwareData: DiffuserSetupContext,
        accessPoint: WifiAccessPoint,
        isHomeWifi: Boolean,
        currentTaskId: ConfigStep?
    ) = homeSetupUseCase.run(
        SetupDiffuserConfigUseCase.ConfigRequestValues(
            userId = userId, hardwareDetails = hardwareData, accessPoint = accessPoint, isHomeWifi = isHomeWifi, currentTaskId = currentTaskId
        )
    )

    /**
     * Both the BLE MAC and the device MAC are forwarded alongside the target firmware version.
     */
    override fun updateFirmware(
        deviceBleMacAddress: String,
        deviceMacAddress: String,
        fwVersion: DiffuserVersion
    ) = firmwareUseCase.run(
        FirmwareUseCase.RequestValues(
            deviceBleMacAddress = deviceBleMacAddress,
            deviceMacAddress = deviceMacAddress, fwVersion = fwVersion
        )
    )

}
