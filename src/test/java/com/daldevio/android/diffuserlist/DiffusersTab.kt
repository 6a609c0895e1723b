package com.daldevio.android.diffuserlist

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.daldevio.android.core.MainActivity
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.entities.FragranceIntensity
import com.daldevio.base.utility.EmojiString
import com.daldevio.base.utility.Value
import com.daldevio.datasources.entity.diffuser.DiffuserLightSettings
import com.daldevio.datasources.entity.diffuser.HomeDiffuser
import com.daldevio.scheduling.intuitiveschedules.setup.ISCreateScheduleV3UseCase
import com.daldevio.scheduling.intuitiveschedules.setup.ScheduleSetupEntity
import com.daldevio.usersession.UserSessionScope
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.temporal.ChronoUnit
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.last
import kotlinx.coroutines.runBlocking
import org.koin.mp.KoinPlatform
import org.robolectric.shadows.ShadowLooper
import standin.idle
import standin.nodes

/**
 * The diffuser list's job tests' start (after standin.signUpAndClaimOfficeDiffuser): the diffusers tab's view model as the main
 * screen gets it from Koin, its list loaded anew as its retry does, once it lists the diffuser [mac] with its fragrance.
 */
internal fun openDiffusersTab(mac: String): DiffuserListViewModel {
    val list = KoinPlatform.getKoin().get<DiffuserListViewModel>()
    list.restartDataLoading()
    waitFor("the diffuser listed") {
        list.homeDiffuser(mac)?.bays?.values?.any { it.fragrance != null } == true
    }
    return list
}

/** The home diffuser [id] as the list shows it. */
internal fun DiffuserListViewModel.homeDiffuser(id: String) =
    uiState.value.items.map { it.diffuser }.filterIsInstance<HomeDiffuser>().singleOrNull { it.diffuserId == id }

/** The bay of the list item that [description] names (its fragrance, or the add-fragrance label of an empty bay), once shown. */
internal fun MainActivity.bay(description: String): SemanticsNode {
    var node: SemanticsNode? = null
    waitFor("the bay \"$description\"") {
        idle()
        node = nodes().firstOrNull { description in it.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() }
        node != null
    }
    while (node!!.config.getOrNull(SemanticsActions.OnLongClick) == null) node = node!!.parent
    return node!!
}

/** Lets the main looper (and its clock) run until [done], for at most 20 s. */
internal fun waitFor(what: String, done: () -> Boolean) {
    val end = System.currentTimeMillis() + 20_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        Thread.sleep(50)
    }
}

/**
 * Creates on the diffuser [mac] (claimed in New York) a first-bay schedule that runs now, through the schedule set-up's use
 * case, as its save does.
 */
internal fun createScheduleRunningNow(mac: String) {
    val start = ZonedDateTime.now(ZoneId.of("America/New_York")).minusMinutes(30).truncatedTo(ChronoUnit.MINUTES)
    val schedule = ScheduleSetupEntity(
        name = EmojiString("Now"), days = listOf(start.dayOfWeek.value % 7), startTime = start.toLocalTime(),
        endTime = start.toLocalTime().plusHours(2), intensity = FragranceIntensity.MEDIUM,
        lightSettings = DiffuserLightSettings.DEFAULT_LIGHT_SETTINGS, bayType = DiffuserBayType.FIRST_BAY,
    )
    val created = runBlocking {
        ISCreateScheduleV3UseCase(UserSessionScope.getOrCreateScope().get())
            .run(ISCreateScheduleV3UseCase.CreateScheduleV3Request(mac, schedule)).last()
    }
    check(created is Value) { "schedule not created: $created" }
}
