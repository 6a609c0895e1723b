/*
 * Signs up and claims a diffuser, then hosts AccountSettingsScreen with a Koin-built view model
 * given the signed-in email. It taps the delete entry twice and checks AccountStore after each
 * tap. The first tap must leave the account in place, and the second must remove it.
 */
package com.daldevio.android.settings.account

import com.daldevio.android.ComposeScreen
import com.daldevio.android.R
import com.daldevio.android.StartRunner
import org.junit.After
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.context.stopKoin
import org.koin.core.parameter.parametersOf
import standin.AccountStore
import standin.signUpAndClaimOfficeDiffuser

/** Settings -> account, as main's graph shows it: deleting the account (after the confirmation) removes it at the back end. */
@RunWith(StartRunner::class)
class AccountSettingsJobTest {

    @After
    fun stop() = stopKoin()

    @Test
    fun confirmedDeletionRemovesTheAccount() {
        signUpAndClaimOfficeDiffuser("delete")
        val email = ComposeScreen.signedInEmail()
        val screen = ComposeScreen.host {
            // parametersOf(email) hands the signed-in address to the view model's definition, so
            // the deletion targets the account made above.
            AccountSettingsScreen(onBackPressed = {}, onUrlClick = {}, viewModel = koinViewModel<AccountSettingsViewModel> { parametersOf(email) })
        }

        ComposeScreen.tap(screen, screen.getString(R.string.delete_account))
        assertNotNull(AccountStore.accountFor(email))
        // The same label is tapped a second time. Only after this tap is the account gone, which
        // shows the first tap only asked for confirmation.
        ComposeScreen.tap(screen, screen.getString(R.string.delete_account))
        assertNull(AccountStore.accountFor(email))
    }
}
