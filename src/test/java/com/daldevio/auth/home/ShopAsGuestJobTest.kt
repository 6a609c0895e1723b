package com.daldevio.auth.home

import android.app.Application
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.daldevio.auth.R
import com.daldevio.auth.common.showAuthContainer
import com.daldevio.auth.common.startSignedOutAuth
import com.daldevio.auth.common.stopSignedOutAuth
import com.daldevio.auth.common.waitFor
import org.junit.After
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The welcome screen (opened by the auth container when signed out): "Shop as guest" opens the shop in a web sheet. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ShopAsGuestJobTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = startSignedOutAuth()

    @After
    fun tearDown() = stopSignedOutAuth()

    @Test
    fun shopAsGuestOpensTheShopInAWebSheet() {
        val activity = showAuthContainer()

        val shopAsGuest = app.getString(R.string.cd_shop_as_guest_btn)
        val button = waitFor(activity) { it.config.getOrNull(SemanticsProperties.ContentDescription)?.contains(shopAsGuest) == true }
        assertNotNull("welcome screen with Shop as guest", button)
        button!!.config[SemanticsActions.OnClick].action!!.invoke()

        // The web sheet opens over the welcome screen with its top bar's back button.
        val back = app.getString(R.string.cd_global_btn_back)
        assertNotNull("shop web sheet", waitFor(activity) { it.config.getOrNull(SemanticsProperties.ContentDescription)?.contains(back) == true })
    }
}
