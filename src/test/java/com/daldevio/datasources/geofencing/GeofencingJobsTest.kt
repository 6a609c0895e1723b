package com.daldevio.datasources.geofencing

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.BatteryManager
import android.os.Parcel
import android.os.Parcelable
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.daldevio.android.StartRunner
import com.daldevio.awaymode.settings.AwayModeSettingsViewModel
import com.daldevio.datasources.entity.Coordinates
import com.daldevio.datasources.entity.LocationRadius
import com.daldevio.datasources.entity.diffuser.AwayModeController
import com.daldevio.datasources.entity.diffuser.DiffuserLocation
import com.daldevio.datasources.entity.diffuser.HomeDiffuser
import com.daldevio.datasources.repositories.DeviceStateRepository
import com.daldevio.usersession.UserSessionScope
import com.google.android.gms.location.Geofence
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.koin.mp.KoinPlatform
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities
import standin.signUpAndClaimOfficeDiffuser
import unnamed.GeofencingManager

/**
 * The geofencing background jobs as Android fires them: the boot broadcast, Play services' geofence transition (through the
 * PendingIntent the app registered), the workers WorkManager runs; the effect is read back from the stand-in server's feed.
 */
@RunWith(StartRunner::class)
class GeofencingJobsTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun phone() {
        // As on a phone: the app runs in its default process (named after the package; Robolectric leaves the name unset, and
        // WorkManager runs work in-process only in the default process), on a validated network, with a charged battery.
        app.applicationInfo.processName = app.packageName
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80)
            .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING))
        apps().forEach { shadowOf(it).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION) }
    }

    /**
     * The Applications the app's code checks permissions on: this test's, and WorkManager's (a JVM-wide singleton made with the
     * first test's Application; on a phone both are the one Application).
     */
    private fun apps(): List<Application> = listOf(app, WorkManagerImpl.getInstance(app).applicationContext as Application)

    @After
    fun stop() {
        WorkManager.getInstance(app).cancelAllWork().result.get()
        stopKoin()
    }

    private fun diffuser(mac: String): HomeDiffuser =
        UserSessionScope.getOrCreateScope().get<DeviceStateRepository>().getHomeDiffuser(mac).blockingGet().get()

    /** Signs in with the office diffuser and turns its away mode on at a home location, as the away mode screen does. */
    private fun awayModeDiffuser(): String {
        val mac = signUpAndClaimOfficeDiffuser("geo")
        // The diffusers screen has the device-state feed running before away mode is set.
        UserSessionScope.getOrCreateScope().get<DeviceStateRepository>().startDataObserver()
        waitFor("the diffuser in the feed") { UserSessionScope.getOrCreateScope().get<DeviceStateRepository>().getHomeDiffuser(mac).blockingGet().isEmpty().not() }
        val location = DiffuserLocation(Coordinates(40.0, -105.0), LocationRadius.FIVE_HUNDRED_FT)
        runBlocking {
            KoinPlatform.getKoin().get<ChangeGeofencingStateUseCase>()
                .run(ChangeGeofencingStateUseCase.RequestValues(mac, true, location)).drop(1).first()
        }
        waitFor("away mode on") { diffuser(mac).awayMode.isActive }
        return mac
    }

    private fun workState(tag: String): WorkInfo.State? =
        WorkManager.getInstance(app).getWorkInfosByTag(tag).get().lastOrNull()?.state

    @Test
    fun bootReRegistersTheGeofencesThroughTheSetupWorker() {
        awayModeDiffuser()

        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))

        waitFor("the set-up worker") { workState("GeofenceSetupWorker") == WorkInfo.State.SUCCEEDED }
    }

    @Test
    fun leavingTheHomeGeofenceSendsTheDiffuserAway() {
        val mac = awayModeDiffuser()
        // What Play services sends to the registered PendingIntent: the transition and the triggering geofences.
        val geofence = Geofence.Builder().setRequestId("outer_$mac").setCircularRegion(40.0, -105.0, 195f)
            .setExpirationDuration(Geofence.NEVER_EXPIRE).setTransitionTypes(Geofence.GEOFENCE_TRANSITION_EXIT).build()
        val bytes = Parcel.obtain().run { (geofence as Parcelable).writeToParcel(this, 0); marshall().also { recycle() } }
        val event = Intent()
            .putExtra("com.google.android.location.intent.extra.transition", Geofence.GEOFENCE_TRANSITION_EXIT)
            .putExtra("com.google.android.location.intent.extra.geofence_list", arrayListOf(bytes))

        KoinPlatform.getKoin().get<GeofencingManager>().getGeofenceEventPendingIntent().send(app, 0, event)

        waitFor("the diffuser sent away") { diffuser(mac).activeController == AwayModeController }
        assertEquals(WorkInfo.State.SUCCEEDED, workState("GeofenceEventWorker"))
    }

    @Test
    fun aRevokedBackgroundLocationTurnsAwayModeOff() {
        val mac = awayModeDiffuser()
        val settings = AwayModeSettingsViewModel(app)
        apps().forEach { shadowOf(it).denyPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION) }

        // The settings screen's permission watch finds the permission gone.
        settings.verifyLocationPermission(clearGeofences = true, force = true)

        waitFor("away mode off") { !diffuser(mac).awayMode.isActive }
        waitFor("the revoke worker") { workState("GeofencePermissionsRevokeWorker") == WorkInfo.State.SUCCEEDED }
    }

    @Test
    fun awayModeOnStartsTheLocationRefreshWhichRetriesWithoutAFix() {
        awayModeDiffuser()

        // Turning away mode on starts the refresh at once. No fix comes here (Play services' fused location is not on this
        // host), so the run asks WorkManager for its back-off retry instead of queueing the next run 15 minutes on.
        val refresh = { WorkManager.getInstance(app).getWorkInfosByTag("LocationRefreshWorker").get().single() }
        waitFor("the location refresh's first run") { refresh().let { it.runAttemptCount == 1 && it.state != WorkInfo.State.RUNNING } }
        assertEquals(WorkInfo.State.ENQUEUED, refresh().state)
    }

    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            ShadowLooper.idleMainLooper()
            Thread.sleep(50)
        }
    }
}
