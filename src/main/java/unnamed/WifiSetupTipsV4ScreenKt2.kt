/*
 * Holds composable lambdas for the Wi-Fi setup tips screen: three button-content blocks that each
 * show a localized label, and two that render the screen for the same sample diffuser. All five
 * are mutable JVM fields, so reassigning one changes what later callers compose.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.daldevio.base.R
import com.daldevio.base.entities.DiffuserVersion

object WifiSetupTipsV4ScreenKt2 {
    @JvmField
    var lambda1: @Composable FilledButtonScope.() -> Unit = {
        ButtonText(stringResource(R.string.global_close))
    }

    @JvmField
    var lambda2: @Composable FilledButtonScope.() -> Unit = {
        ButtonText(stringResource(R.string.wifi_setup_tips_enter_wifi_manually))
    }

    /**
     * Unlike the two blocks above, this one uses the underlined text style for the support-article
     * label.
     */
    @JvmField
    var lambda3: @Composable FilledButtonScope.() -> Unit = {
        UnderlinedButtonTextNew(stringResource(R.string.wifi_read_full_support_article))
    }

    // Screen content for a sample diffuser, with callbacks that do nothing
    @JvmField
    var lambda4: @Composable () -> Unit = {
        val diffuser = DiffuserInfo("AA:12:BB:23:4A:9C", DiffuserVersion(4, 1), DiffuserVersion(6, 2))
        WifiSetupTipsV4Screen(diffuser, {}, {}, {})
    }

    // Screen content for a sample diffuser, with callbacks that do nothing
    @JvmField
    var lambda5: @Composable () -> Unit = {
        val diffuser = DiffuserInfo("AA:12:BB:23:4A:9C", DiffuserVersion(4, 1), DiffuserVersion(6, 2))
        WifiSetupTipsV4Screen(diffuser, {}, {}, {})
    }
}
