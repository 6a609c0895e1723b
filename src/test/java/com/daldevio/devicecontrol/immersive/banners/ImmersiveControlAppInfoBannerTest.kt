/*
 * Checks the priority that ImmersiveControlAppInfoBanner.resolve applies, using one state: an
 * offline Pura 4 whose only bay reports INVALID_DATA. With a CONNECTED observer the
 * invalid-fragrance banner beats the offline one; with FAILED the connection timeout wins; once
 * the bay's error is cleared, the offline banner shows.
 */
package com.daldevio.devicecontrol.immersive.banners

import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.datasources.entity.diffuser.BayDataStatus
import com.daldevio.datasources.utility.DeviceStateObserverConnectionStatus
import org.junit.Assert.assertEquals
import org.junit.Test
import unnamed.ImmersiveFlags
import unnamed.ImmersiveFragrance
import unnamed.ImmersiveUiState

/** The immersive control screen shows one banner: a lost connection first, then an invalid fragrance even while offline. */
class ImmersiveControlAppInfoBannerTest {

    /**
     * Offline and invalid at once, so a single state can show which of the two conditions resolve
     * ranks higher.
     */
    private val offlineWithInvalidFragrance = ImmersiveUiState(
        diffuserModel = DiffuserModel.PURA_4,
        diffuserId = "d1",
        selectedBayType = DiffuserBayType.FIRST_BAY,
        bayStates = mapOf(DiffuserBayType.FIRST_BAY to ImmersiveFragrance(validationError = BayDataStatus.INVALID_DATA)),
        flags = ImmersiveFlags(),
        isOnline = false
    )

    @Test
    fun anInvalidFragranceOutranksOfflineButNotALostConnection() {
        assertEquals(
            ImmersiveControlAppInfoBanner.INVALID_FRAGRANCE,
            ImmersiveControlAppInfoBanner.resolve(offlineWithInvalidFragrance, DeviceStateObserverConnectionStatus.CONNECTED)
        )
        assertEquals(
            ImmersiveControlAppInfoBanner.CONNECTION_TIMED_OUT,
            ImmersiveControlAppInfoBanner.resolve(offlineWithInvalidFragrance, DeviceStateObserverConnectionStatus.FAILED)
        )
        // copy replaces only bayStates, so isOnline stays false and only the offline condition is
        // left.
        assertEquals(
            ImmersiveControlAppInfoBanner.DIFFUSER_OFFLINE,
            ImmersiveControlAppInfoBanner.resolve(
                offlineWithInvalidFragrance.copy(bayStates = mapOf(DiffuserBayType.FIRST_BAY to ImmersiveFragrance())),
                DeviceStateObserverConnectionStatus.CONNECTED
            )
        )
    }
}
