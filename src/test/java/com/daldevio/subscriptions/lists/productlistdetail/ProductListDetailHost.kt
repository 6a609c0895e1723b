package com.daldevio.subscriptions.lists.productlistdetail

import android.app.Activity
import android.view.View
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.daldevio.android.ComposeScreen
import com.daldevio.datasources.entity.productlists.ProductListOverview
import com.daldevio.datasources.entity.productlists.ProductListType
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.subscriptions.lists.ProductListInfoDto
import com.daldevio.subscriptions.lists.productlistdetail.navigation.ProductListDetailDestination.ProductListDetailDestinationArgs
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowChoreographer
import com.daldevio.android.composeRoots
import com.daldevio.android.semantics
import com.daldevio.android.subtree

/** A custom list [list] opened in its host (ProductListDetailHostScreen); [left] turns true once back leaves the host. */
class ProductListDetailHost(list: ProductListOverview, itemCount: Int) {
    var left = false
    val activity: ComponentActivity

    init {
        // The overflow menu's popup frames come only as the clock moves on.
        ShadowChoreographer.setPaused(true)
        activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            PuraTheme {
                ProductListDetailHostScreen(
                    ProductListDetailDestinationArgs(ProductListInfoDto(list.listId, list.displayName, ProductListType.CUSTOM, itemCount), null), { left = true },
                )
            }
        }
        settle()
    }

    /** Opens the list's overflow menu and taps the entry [text] ([openListMenu]). */
    fun menu(text: String) = openListMenu(activity, text)
}

/** Lets the frames and work run, then lays out the roots of all windows (Robolectric runs no draw pass, where Compose measures lazy lists). */
private fun settle() {
    ComposeScreen.settle()
    windows().flatMap { it.composeRoots() }.forEach { it.measureAndLayoutForTest() }
}

/** Every window's root view (the activity's and the popups' of its menus). */
@Suppress("UNCHECKED_CAST")
private fun windows(): List<View> = Class.forName("android.view.WindowManagerGlobal").let { global ->
    global.getDeclaredField("mViews").apply { isAccessible = true }.get(global.getMethod("getInstance").invoke(null)) as List<View>
}

private fun SemanticsNode.click() {
    var node: SemanticsNode? = this
    while (node!!.config.getOrNull(SemanticsActions.OnClick) == null) node = node.parent
    node.config[SemanticsActions.OnClick].action!!.invoke()
    settle()
}

/** Opens a list detail's overflow menu in [activity] (the top bar's one clickable without a label; the other is back) and taps the entry [text]. */
fun openListMenu(activity: Activity, text: String) {
    activity.window.decorView.semantics().single { n ->
        n.config.getOrNull(SemanticsActions.OnClick) != null &&
            n.subtree().none { it.config.getOrNull(SemanticsProperties.Text) != null || it.config.getOrNull(SemanticsProperties.ContentDescription) != null }
    }.click()
    windows().flatMap { it.semantics() }.single { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } }.click()
}
