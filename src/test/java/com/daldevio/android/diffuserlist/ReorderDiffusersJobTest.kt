package com.daldevio.android.diffuserlist

import com.daldevio.android.ComposeScreen
import com.daldevio.android.StartRunner
import com.daldevio.datasources.entity.OnboardCarDiffuser
import com.daldevio.datasources.repositories.CarDiffuserRepository
import com.daldevio.datasources.repositories.DeviceStateRepository
import com.daldevio.usersession.UserSessionScope
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import standin.server.StandInServer
import standin.signUpAndClaimOfficeDiffuser

/** Dragging a diffuser to the top of the list: the new position is saved on the stand-in server and the list follows it. */
@RunWith(StartRunner::class)
class ReorderDiffusersJobTest {

    @After
    fun stop() {
        if (!UserSessionScope.isClosed()) UserSessionScope.getOrCreateScope().get<DeviceStateRepository>().stopDataObserver()
        stopKoin()
    }

    @Test
    fun aDiffuserDraggedToTheTopIsSavedAndListedFirst() {
        val office = signUpAndClaimOfficeDiffuser("reorder")
        val car = "C0FFEE" + UUID.randomUUID().toString().takeLast(6).uppercase()
        runBlocking {
            UserSessionScope.getOrCreateScope().get<CarDiffuserRepository>().onboardCarDiffuser(
                OnboardCarDiffuser("1", car, "9.2.0", "2.0.0", "Road Trip", System.currentTimeMillis(), 0, "LAV", "R-7", "PC$car"),
            )
        }
        val list = openDiffusersTab(office)
        fun order() = list.uiState.value.items.map { it.diffuserId }
        waitFor("both listed in claim order") { order() == listOf(office, car) }
        waitFor("the device-state feed") { StandInServer.isFeedOpen(ComposeScreen.signedInEmail()) }

        // The car is dropped on the first row, as the list's drag ends (onMoveFinished with index 0).
        UpdateDiffuserPositionAction(list)(list.uiState.value.items.single { it.diffuserId == car }.diffuser, 0)
        waitFor("the car listed first") { order() == listOf(car, office) }
    }
}
