/*
 * Launches the signed-in main screen and waits for the lavender bay. It then runs the click action
 * of the add-fragrance bay through its Compose semantics and expects the last fragment to be the
 * fragrance step, opened for the second bay.
 */
package com.daldevio.android.diffuserlist

import androidx.compose.ui.semantics.SemanticsActions
import com.daldevio.android.StartRunner
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.devicesetup.selectfragrance.common.SetFragranceFragmentArgs
import com.daldevio.devicesetup.selectfragrance.common.SetFragranceHomeFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import standin.idle
import standin.launchSignedInMain
import unnamed.R

/** Each diffuser of the list shows its bays, each with its fragrance or as empty; an empty bay tapped opens its add-fragrance step. */
@RunWith(StartRunner::class)
class DiffuserListBaysJobTest {

    @After
    fun stop() = stopKoin()

    @Test
    fun theItemShowsItsBaysAndAnEmptyOneTappedOpensItsAddFragranceStep() {
        val (main, _) = launchSignedInMain("bays")
        main.bay("Lavender Fields")
        // Invoking OnClick runs the bay's handler without a simulated touch; bay() has already
        // walked up to the node that holds the click actions.
        main.bay(main.getString(R.string.cd_global_add_fragrance_btn)).config[SemanticsActions.OnClick].action!!.invoke()
        waitFor("the add-fragrance step") { main.idle(); main.supportFragmentManager.fragments.last() is SetFragranceHomeFragment }
        val step = main.supportFragmentManager.fragments.last().requireArguments()
        // The step's arguments sit under this bundle key, and their action's bayType must name the
        // empty bay, the second.
        assertEquals(DiffuserBayType.SECOND_BAY, step.getParcelable<SetFragranceFragmentArgs>("com.daldevio.android.key.bundle_args")!!.action.bayType)
    }
}
