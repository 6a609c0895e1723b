/*
 * Builds the Compose screen of Wi-Fi setup tips as one vertically scrolling column. The column
 * holds a header, four numbered tips, the diffuser's details and three action buttons. The caller
 * supplies every action as a callback. The support-article callback is reached from two places:
 * the first tip's tappable text and the bottom text button. The only state the screen reads is the
 * setup flow from a composition local. It uses that value to pick the wording of the third tip.
 */
package unnamed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.daldevio.homeonboarding.homesetup.LocalSetupFlow

@Composable
fun WifiSetupTipsV4Screen(
    diffuserInfo: DiffuserInfo,
    onCloseClick: () -> Unit,
    onEnterNetworkManuallyClick: () -> Unit,
    onReadSupportArticleClick: () -> Unit
) {
    // Read from the composition local, so an ancestor must provide it. Here it only decides which
    // text the third tip shows.
    val setupFlow = LocalSetupFlow.current

    val largePadding = AppTheme.dimens.paddingLarge
    val smallPadding = AppTheme.dimens.paddingSmall
    val mediumPadding = AppTheme.dimens.paddingMedium

    // The padding modifiers come before verticalScroll, so the padding sits outside the scrolling
    // area. The top inset therefore stays in place while the content scrolls beneath it.
    Column(
        modifier = Modifier
            .padding(horizontal = mediumPadding)
            .padding(top = AppTheme.dimens.paddingXLarge)
            .verticalScroll(rememberScrollState())
    ) {
        Text(
            text = stringResource(R.string.wifi_setup_tips_header),
            textAlign = TextAlign.Center,
            style = AppTheme.typography.title
        )

        Spacer(modifier = Modifier.height(smallPadding))

        // This is the only tip with tappable text. It shares onReadSupportArticleClick with the
        // text button at the bottom, so both open the same handler.
        StepTextWithClickable(
            tipNumber = stringResource(R.string.wifi_setup_tip_number_text, 1),
            tipDescriptionText = stringResource(R.string.wifi_setup_tip_one_text),
            tipClickableText = stringResource(R.string.wifi_setup_tip_one_clickable_text),
            tipOnClick = onReadSupportArticleClick,
            modifier = Modifier.fillMaxWidth()
        )

        Spacer(modifier = Modifier.height(mediumPadding))

        StepText(
            tipNumber = stringResource(R.string.wifi_setup_tip_number_text, 2),
            tipDescriptionText = stringResource(R.string.wifi_setup_tip_two_text),
            modifier = Modifier.fillMaxWidth()
        )

        Spacer(modifier = Modifier.height(mediumPadding))

        // The third tip has its own wording for the Pura Plus diffuser
        val tip3Text = if (setupFlow.deviceModel == DiffuserModel.PURA_PLUS) {
            stringResource(R.string.wifi_setup_tip_three_plus_text)
        } else {
            stringResource(R.string.wifi_setup_tip_three_text)
        }

        StepText(
            tipNumber = stringResource(R.string.wifi_setup_tip_number_text, 3),
            tipDescriptionText = tip3Text,
            modifier = Modifier.fillMaxWidth()
        )

        Spacer(modifier = Modifier.height(mediumPadding))

        StepText(
            tipNumber = stringResource(R.string.wifi_setup_tip_number_text, 4),
            tipDescriptionText = stringResource(R.string.wifi_setup_tip_four_text),
            modifier = Modifier.fillMaxWidth()
        )

        Spacer(modifier = Modifier.height(mediumPadding))

        // DiffuserInfoSection has no container of its own. Its texts, rows and spacers become
        // direct children of this Column and stack vertically with the tips.
        DiffuserInfoSection(diffuserInfo = diffuserInfo)

        Spacer(modifier = Modifier.height(mediumPadding))

        // Each button passes horizontalPadding = 0.dp. The Column's mediumPadding already insets
        // the buttons from the sides.
        filledButton(
            onClick = onCloseClick,
            horizontalPadding = 0.dp
        ) {
            Text(text = stringResource(R.string.close))
        }

        Spacer(modifier = Modifier.height(smallPadding))

        outlinedButton(
            onClick = onEnterNetworkManuallyClick,
            horizontalPadding = 0.dp,
            colors = AppButtonDefaults.outlinedButtonColors()
        ) {
            Text(text = stringResource(R.string.wifi_setup_tips_enter_network_manually))
        }

        // This gap uses the large padding, so the support-article text button sits further from
        // the two buttons above it.
        Spacer(modifier = Modifier.height(largePadding))

        textButton(
            onClick = onReadSupportArticleClick,
            horizontalPadding = 0.dp
        ) {
            Text(text = stringResource(R.string.wifi_setup_tips_read_support_article))
        }
        Spacer(modifier = Modifier.height(mediumPadding))
    }
}

@Composable
fun DiffuserInfoSection(diffuserInfo: DiffuserInfo) {
    // This value comes from a dimension resource rather than AppTheme. Each row adds it as top
    // padding after a spacer of the same height. The gap before each row is therefore twice this
    // value, for example 4dp plus 4dp gives 8dp.
    val smallPadding = dimensionResource(R.dimen.padding_xsmall)

    Text(
        modifier = Modifier.padding(top = smallPadding),
        text = stringResource(R.string.wifi_setup_tips_diffuser_info_text),
        style = AppTheme.typography.content.copy(fontWeight = FontWeight.Bold),
    )

    Spacer(modifier = Modifier.height(smallPadding))

    // SpaceBetween places the label at the start edge and the value at the end edge of the
    // full-width row.
    Row(
        modifier = Modifier.fillMaxWidth().padding(top = smallPadding),
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        Text(
            text = stringResource(R.string.wifi_setup_tips_mac_address_text),
            style = AppTheme.typography.content
        )
        Text(
            text = diffuserInfo.macAddress,
            style = AppTheme.typography.content
        )
    }

    Spacer(modifier = Modifier.height(smallPadding))

    Row(
        modifier = Modifier.fillMaxWidth().padding(top = smallPadding),
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        Text(
            text = stringResource(R.string.wifi_setup_tips_hw_fw_version_text),
            style = AppTheme.typography.content
        )
        // The hardware and firmware versions are joined with a slash. For example, hardware "2"
        // and firmware "1.4" display as "2/1.4".
        Text(
            text = "${diffuserInfo.hardwareVersion}/${diffuserInfo.firmwareVersion}",
            style = AppTheme.typography.content
        )
    }

    Spacer(modifier = Modifier.height(smallPadding))
}

@Composable
fun StepText(
    tipNumber: String,
    tipDescriptionText: String,
    modifier: Modifier
) {
    // Both tip variants pass the same three colors in the same order, so plain and tappable tips
    // look alike.
    tipText(
        tipNumber,
        tipDescriptionText,
        modifier,
        colorResource(R.color.white),
        colorResource(R.color.black),
        colorResource(R.color.black)
    )
}

@Composable
fun StepTextWithClickable(
    tipNumber: String,
    tipDescriptionText: String,
    tipClickableText: String,
    tipOnClick: () -> Unit,
    modifier: Modifier
) {
    // tipTextContent takes the modifier first, unlike tipText. The trailing lambda supplies the
    // description body in place of a plain string.
    tipTextContent(
        modifier,
        tipNumber,
        colorResource(R.color.white),
        colorResource(R.color.black),
        colorResource(R.color.black)
    ) {
        // Only the clickableText part of the description responds to taps. A tap calls tipOnClick.
        textWithClickableSubstring(
            text = tipDescriptionText,
            clickableText = tipClickableText,
            onClick = tipOnClick
        )
    }
}
