package com.daldevio.devicecontrol.diffusercontrol

import android.os.Bundle
import com.daldevio.android.StartRunner
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.datasources.entity.diffuser.AutoAlternateFragrances
import com.daldevio.datasources.entity.diffuser.DiffuserLightSettings
import com.daldevio.datasources.repositories.DeviceStateRepository
import com.daldevio.devicecontrol.immersive.actions.DiffuserControlAction
import com.daldevio.devicecontrol.immersive.actions.LightSettingsAction
import com.daldevio.devicecontrol.immersive.actions.StartStopAction
import com.daldevio.devicesetup.diffusersettings.DiffuserSettingsScreenUiState
import com.daldevio.devicesetup.diffusersettings.DiffusionModeViewModel
import com.daldevio.devicesetup.selectfragrance.common.SetFragranceFragmentArgs
import com.daldevio.devicesetup.selectfragrance.common.SetFragranceHomeViewModel
import com.daldevio.devicesetup.selectfragrance.common.SetFragranceScreenAction
import com.daldevio.devicesetup.viewmodel.DiffuserSettingsViewModel
import com.daldevio.usersession.UserSessionScope
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.parameter.parametersOf
import org.koin.mp.KoinPlatform
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import standin.server.State
import standin.signUpAndClaimOfficeDiffuser
import standin.closeSession
import standin.stopSessionAndKoin
import unnamed.FragranceState
import unnamed.handleDiffuserControlAction

/**
 * A claimed home diffuser's control screen and the settings and fragrance screens it opens, through the view models the
 * screens get from the app's Koin (FragranceControlNav's, the settings screen's, the set-fragrance screen's),
 * signed in to the stand-in back end: the diffuser there holds each change.
 */
@RunWith(StartRunner::class)
class HomeDiffuserStandInJobsTest {

    @After
    fun stop() {
        control?.stopDataObservation()
        stopSessionAndKoin()
    }

    private var control: FragranceControlViewModel? = null
    private lateinit var mac: String

    /** Signs up, claims the "Office" diffuser (lavender in bay 1) and starts a new session, as the app's next start does. */
    private fun signIn() {
        mac = signUpAndClaimOfficeDiffuser("home")
        // The claim's first list load may be answered before its finish: the screens open in a new session.
        closeSession()
        UserSessionScope.getOrCreateScope()
    }

    /** The diffuser's control screen, loaded from the back end. */
    private fun openControlScreen(): FragranceControlViewModel {
        signIn()
        val model = KoinPlatform.getKoin().get<FragranceControlViewModel> { parametersOf(mac, DiffuserModel.PURA_4, DiffuserBayType.FIRST_BAY) }
        control = model
        model.startDataObservation()
        waitFor("the diffuser") { model.fragranceMapState.value[DiffuserBayType.FIRST_BAY]?.fragrance?.name == "Lavender Fields" }
        return model
    }

    /** A tap on the control screen, as its action handler passes it on. */
    private fun tap(action: DiffuserControlAction) {
        val app = RuntimeEnvironment.getApplication()
        val model = control!!
        handleDiffuserControlAction(
            action, {}, {}, { _, _ -> }, DiffuserBayType.FIRST_BAY, AutoAlternateFragrances(), model, mac,
            DiffuserModel.PURA_4, {}, model.immersiveUiState.value, { _, _, _ -> }, {}, app, {}, DiffusionModeViewModel(app),
        )
    }

    /** The diffuser's settings screen, loaded from the back end. */
    private fun openSettings(): DiffuserSettingsViewModel {
        signIn()
        val model = KoinPlatform.getKoin().get<DiffuserSettingsViewModel>()
        model.startDiffuserObservation(mac)
        waitFor("the settings") { model.uiState.value is DiffuserSettingsScreenUiState.Loaded }
        return model
    }

    /** The set-fragrance screen for [action], as the settings' bay row opens it, with the diffuser's bays loaded. */
    private fun openSetFragrance(action: (String) -> SetFragranceScreenAction): SetFragranceHomeViewModel {
        signIn()
        val model = KoinPlatform.getKoin().get<SetFragranceHomeViewModel>()
        val args = SetFragranceFragmentArgs(action(mac), null, null, DiffuserModel.PURA_4)
        model.handleArguments(Bundle().apply { putParcelable("com.daldevio.android.key.bundle_args", args) })
        waitFor("the bays") { model.bayData.value.isNotEmpty() }
        return model
    }

    /** The diffuser as the stand-in back end holds it for its account; null once no account holds it. */
    private fun server(): JsonObject? = State.owners[mac]?.let { State.userByUid(it)?.devices?.get(mac) }

    @Test
    fun theStartStopTapStartsTheBayAndASecondTapStopsIt() {
        val model = openControlScreen()

        tap(StartStopAction.StartStopTap)
        waitFor("the bay to run") { server()!!.getAsJsonObject("deviceDefaults")?.get("bay")?.asInt == 1 }
        waitFor("the screen to show it") { model.baseDiffuserUiState.value.activeBay == DiffuserBayType.FIRST_BAY }

        tap(StartStopAction.StartStopTap)
        waitFor("the bay to stop") { server()!!.getAsJsonObject("deviceDefaults").get("bay").asInt == 0 }
    }

    @Test
    fun aTapTheBackEndRefusesShowsTheError() {
        val model = openControlScreen()
        // The back end no longer holds the diffuser (forgotten elsewhere, before the feed tells this phone).
        State.userByUid(State.owners[mac]!!)!!.devices.remove(mac)

        tap(StartStopAction.StartStopTap)

        waitFor("the error") { model.infoMessage.value != null || model.restErrorDialogInfo.value != null }
    }

    @Test
    fun aNightlightColourAndBrightnessReachTheDiffuser() {
        openControlScreen()

        tap(LightSettingsAction.SettingsChanged(DiffuserLightSettings(isActive = true, color = 0xFF8800, brightness = 40)))

        waitFor("the nightlight") { server()!!.getAsJsonObject("deviceDefaults")?.getAsJsonObject("nightlight")?.get("active")?.asBoolean == true }
        assertEquals(40, server()!!.getAsJsonObject("deviceDefaults").getAsJsonObject("nightlight").get("brightness").asInt)
    }

    @Test
    fun theAmbientModeSwitchTurnsItOnAtTheDiffuser() {
        val settings = openSettings()

        settings.toggleAmbientMode(true)

        waitFor("ambient mode") { server()!!.get("ambientMode")?.asBoolean == true }
        waitFor("the screen to show it") {
            (settings.uiState.value as DiffuserSettingsScreenUiState.Loaded).let { it.isAmbientModeEnabled && it.changesWaitingForResponse.isEmpty() }
        }
    }

    @Test
    fun replacingAPlainVialRemovesItFromTheBay() {
        val setFragrance = openSetFragrance { SetFragranceScreenAction.Replace(it, DiffuserBayType.FIRST_BAY) }
        assertEquals(FragranceState.Remove, setFragrance.uiState.value)

        setFragrance.removeDumbVial()

        waitFor("the removal; state ${setFragrance.uiState.value}") { setFragrance.uiState.value is FragranceState.Insert }
        assertEquals(null, server()!!.getAsJsonObject("bay1").get("code"))
    }

    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            ShadowLooper.idleMainLooper()
            Thread.sleep(50)
        }
    }
}
