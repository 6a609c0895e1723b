/*
 * Exercises the edit-address sheet from the Subscriptions tab host. The test signs up, subscribes,
 * and writes a complete shipping address for the order through the repository. It then opens the
 * sheet by its title, sets a new city through the input's SetText action and presses update. Two
 * outcomes are checked: the host no longer holds a sheet, and the only customer order's address
 * carries the new city.
 */
package com.daldevio.subscriptions.editaddress

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import com.daldevio.android.ComposeScreen
import com.daldevio.android.StartRunner
import com.daldevio.datasources.entity.subscriptions.ShippingAddress
import com.daldevio.datasources.repositories.SubscriptionRepository
import com.daldevio.subscriptions.R
import com.daldevio.subscriptions.SubscriptionsTabHost
import com.daldevio.subscriptions.customerOrders
import com.daldevio.subscriptions.subscribeToLavender
import com.daldevio.usersession.UserSessionScope
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import standin.signUpAndClaimOfficeDiffuser
import com.daldevio.android.semantics
import com.daldevio.android.subtree

/** An upcoming order's Address action (as the main screen routes it): a new city updated stands on the order's address and closes the sheet. */
@RunWith(StartRunner::class)
class EditAddressJobTest {

    /**
     * The global Koin context is stopped after each test so it does not carry over into the next
     * test in the same JVM.
     */
    @After
    fun stop() = stopKoin()

    @Test
    fun aNewCityStandsOnTheOrdersAddress() {
        signUpAndClaimOfficeDiffuser("subs-address")
        val order = subscribeToLavender()
        // The known address is stored before the host is built, so the sheet opens on "Provo" and
        // typing "Orem" is a real change that must reach the order.
        runBlocking {
            UserSessionScope.getOrCreateScope().get<SubscriptionRepository>()
                .updateShippingAddress(ShippingAddress("1 Elm St", null, "Provo", "UT", "84601", "US", "Ada", "Lovelace", null), order.addressId)
        }
        // The host owns the activity and exposes the current sheet, which the assertion below
        // expects to be null once the update closes it.
        val host = SubscriptionsTabHost()
        val activity = host.activity
        ComposeScreen.tap(activity, activity.getString(R.string.edit_address_title))
        // This string is matched against content descriptions rather than visible text.
        val city = activity.getString(R.string.cd_edit_address_city_input)
        // The city field's input, inside the field its description names.
        activity.window.decorView.semantics().single { city in it.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() }.subtree()
            .first { it.config.getOrNull(SemanticsActions.SetText) != null }
            .config[SemanticsActions.SetText].action!!.invoke(AnnotatedString("Orem"))
        // Lets the SetText change recompose before Update is tapped, so the update reads "Orem"
        // rather than the earlier city.
        ComposeScreen.settle()
        ComposeScreen.tap(activity, activity.getString(R.string.global_update))
        // The screen's texts are the failure message, so a sheet left open shows what it
        // displayed.
        assertNull(ComposeScreen.texts(activity).toString(), host.sheet)
        // single() also fails unless exactly one order exists; the city is re-read from the
        // repository, not from the screen.
        assertEquals("Orem", customerOrders().single().shippingAddress.city)
    }
}
