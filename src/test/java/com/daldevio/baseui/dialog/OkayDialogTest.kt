/*
 * Shows OkayDialog in a plain FragmentActivity, then checks its title, its hidden message and the
 * fragment result it posts on confirm.
 */
package com.daldevio.baseui.dialog

import android.app.Application
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.daldevio.base.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/** The okay dialog inflates its data-binding layout (app mapper -> base UI mapper), shows its title, hides a missing message and posts its result on confirm. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class OkayDialogTest {

    @Test
    fun showsTitleAndPostsResultOnConfirm() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val results = mutableListOf<String>()
        // Records only the request key; the result bundle is ignored.
        activity.supportFragmentManager.setFragmentResultListener("okay_key", activity) { key, _ -> results += key }

        val dialog = OkayDialog.newInstance(title = "Saved", message = null, requestKey = "okay_key")
        dialog.show(activity.supportFragmentManager, "okay")
        // Runs the show transaction now, so requireView returns the dialog's view.
        activity.supportFragmentManager.executePendingTransactions()
        val view = dialog.requireView()

        assertEquals("Saved", view.findViewById<TextView>(R.id.title_text)!!.text.toString())
        // A null message hides the message view rather than showing empty text.
        assertEquals(View.GONE, view.findViewById<TextView>(R.id.message_text)!!.visibility)

        view.findViewById<Button>(R.id.confirm_button)!!.performClick()
        // Runs the tasks the click posted to the main looper before the result list is checked.
        ShadowLooper.idleMainLooper()
        assertEquals(listOf("okay_key"), results)
    }
}
