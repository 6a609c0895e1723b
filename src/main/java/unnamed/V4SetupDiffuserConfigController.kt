/*
 * Builds V4 diffuser onboarding as one RxJava Observable of ConfigStep values. setupDevice chains
 * the provisioning data fetch, device configuration, and the preclaim and shadow-registration
 * network calls in that order, and each emitted step advances the shared configState. Which stages
 * join the chain depends on configState, the retry flag and firmware support, and is decided when
 * the chain is assembled, so a resumed setup starts after the steps it has already passed. Both
 * network stages race their request against a timer of about one minute and turn any failure into
 * a BleDeviceConfigException tagged with the step that failed.
 */
package unnamed

import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.rx.RxSchedulers
import com.daldevio.bluetoothapi.common.entity.exception.BleDeviceConfigException
import io.reactivex.rxjava3.core.Observable
import kotlinx.coroutines.rx3.rxSingle
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

/**
 * [BleDeviceConfigController] that runs the V4 diffuser setup steps.
 */
class V4SetupDiffuserConfigController(
    bleManager: BleManager,
    deviceOnboardingRepository: DeviceSetupApi,
    private val deviceSetupRepository: DeviceSetupRepository
) : BleDeviceConfigController(
    bleManager, deviceOnboardingRepository
), Loggable {

    /**
     * Appends the preclaim request and then shadow registration, skipping each one whose step
     * configState has already passed; preclaim is also skipped on retry. Because the chain starts
     * from an empty Observable, it completes with no items when both are skipped.
     */
    fun buildPreclaimFlow(
        hardwareData: DiffuserSetupContext,
        userId: String,
        retry: Boolean
    ) =
        Observable
            .empty<ConfigStep>()
            .run {
                val step = this
                if (!retry && configState <= ConfigStep.PRECLAIM_DEVICE) step
                    .concatWith(
                        requestModelInfo(
                            hardwareData.deviceId,
                            hardwareData.model
                        )
                    )
                else step
            }
            .run {
                val step = this
                if (configState <= ConfigStep.INIT_SHADOW) step
                    .concatWith(
                        sendDeviceRegistration(
                            userId,
                            hardwareData
                        )
                    )
                else step
            }

    /**
     * Runs the suspending claim-info fetch, discards its result and emits PRECLAIM_DEVICE once the
     * fetch succeeds.
     */
    fun requestModelInfo(deviceId: String, model: DiffuserModel) =
        rxSingle {
            deviceOnboardingRepository.fetchClaimInfo(
                deviceId,
                model.modelCode
            )
        }
            .compose(RxSchedulers.applySingleIoSchedulers())
            .flatMapObservable {
                Observable.just(ConfigStep.PRECLAIM_DEVICE)
            }
            .onErrorResumeNext { error: Throwable ->
                Observable.error(
                    BleDeviceConfigException(
                        ConfigStep.PRECLAIM_DEVICE,
                        error
                    )
                )
            }.run {
                // Merging the request with the timer means whichever fires first decides the
                // outcome: an emitted PRECLAIM_DEVICE ends the stream through takeUntil and
                // disposes the timer, while a request error surfaces at once.
                val preclaimRequest = this
                // Fails with a timeout on the 50th tick, about 59 seconds in
                Observable.intervalRange(
                    0L, 50L, 0L, 1200L, TimeUnit.MILLISECONDS
                )
                    .compose(RxSchedulers.applyObservableIoSchedulers())
                    .skip(49)
                    .flatMap {
                        Observable.error<ConfigStep>(
                            BleDeviceConfigException(
                                ConfigStep.PRECLAIM_DEVICE,
                                TimeoutException()
                            )
                        )
                    }
                    .mergeWith(preclaimRequest)
            }
            .takeUntil { step: ConfigStep ->
                step == ConfigStep
                    .PRECLAIM_DEVICE
            }

    /**
     * Follows the same pattern as requestModelInfo for the shadow step: the first argument goes to
     * initShadow after the device id, and setupDevice passes the access point's ssid here through
     * buildPreclaimFlow.
     */
    fun sendDeviceRegistration(ssid: String, hardwareData: DiffuserSetupContext) =
        rxSingle {
            deviceSetupRepository.initShadow(
                hardwareData.deviceId,
                ssid
            )
        }
            .compose(RxSchedulers.applySingleIoSchedulers())
            .flatMapObservable {
                Observable.just(ConfigStep.INIT_SHADOW)
            }
            .onErrorResumeNext { error: Throwable ->
                Observable.error(
                    BleDeviceConfigException(
                        ConfigStep.INIT_SHADOW,
                        error
                    )
                )
            }.run {
                val registrationRequest = this
                // Fails with a timeout on the 50th tick, about 59 seconds in
                Observable.intervalRange(
                    0L, 50L, 0L, 1200L, TimeUnit.MILLISECONDS
                )
                    .compose(RxSchedulers.applyObservableIoSchedulers())
                    .skip(49)
                    .flatMap {
                        Observable.error<ConfigStep>(
                            BleDeviceConfigException(
                                ConfigStep.INIT_SHADOW,
                                TimeoutException()
                            )
                        )
                    }
                    .mergeWith(registrationRequest)
            }
            .takeUntil { step: ConfigStep ->
                step == ConfigStep
                    .INIT_SHADOW
            }

    /**
     * The order of calls matters. configState is reset to startAtStep before any of the stage
     * conditions below read it, and those conditions are checked once here rather than on
     * subscription, so later changes to configState do not alter which stages run.
     */
    fun setupDevice(
        userId: String,
        hardwareData: DiffuserSetupContext,
        wifiAccessPoint: WifiAccessPoint,
        retry: Boolean,
        startAtStep: ConfigStep
    ): Observable<ConfigStep> {
        resetConfigState(startAtStep)
        // INITIAL is emitted first, so doOnNext updates configState from it before any stage runs.
        val initial = Observable.just(ConfigStep.INITIAL)
        applyOnboardingConfig(
            hardwareData.hardwareVersion,
            hardwareData.model
        )

        // Selects the newer firmware path: it gates the provisioning fetch and is also passed to
        // configureDevice and incrementRegular.
        val isRevamp4 = DeviceCrypto.isFirmwareSupported(
            hardwareData.firmwareVersion,
            hardwareData.hardwareVersion
        )
        setSsid(hardwareData.deviceId)

        return initial
            .run {
                val source = this
                // Provisioning data is fetched only for supported firmware, with provisioning
                // enabled, on a first attempt, and while configState has not passed
                // GET_PROVISION_DATA.
                if (isRevamp4 && provisioningEnabled && !retry && configState <= ConfigStep
                        .GET_PROVISION_DATA
                ) source
                    .concatWith(fetchProvisionData(hardwareData.deviceId))
                else source
            }
            .run {
                val source = this
                if (configState <= ConfigStep.GET_WIFI_STATUS) {
                    source.concatWith(
                        configureDevice(
                            hardwareData.device,
                            hardwareData.deviceId,
                            userId,
                            hardwareData.firmwareVersion,
                            wifiAccessPoint,
                            retry,
                            isRevamp4
                        )
                    )
                } else source
            }
            .concatWith(buildPreclaimFlow(hardwareData, wifiAccessPoint.ssid, retry))
            .doOnNext { step ->
                configState = step.incrementRegular(
                    isRevamp4,
                    retry,
                    provisioningEnabled
                )
            }
    }

    /**
     * Domain and file name reported through Loggable.
     */
    override val domain: Domain = Domain.V4SETUP

    override val fileName: String = "V4SetupDiffuserConfigController"
}
