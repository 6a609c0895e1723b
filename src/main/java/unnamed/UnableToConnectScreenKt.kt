/*
 * Shows a full-screen Compose error view for when a diffuser can't be connected. It has a
 * model-specific illustration, a heading with the diffuser's name, a scrollable numbered list of
 * tips and two actions. The screen holds no state, and every user action goes out through the
 * three callbacks. The outer Column stacks four parts: the top bar, an image block capped at 44%
 * of the height available to it, a weighted text block that takes the leftover height, and a
 * bottom button group. buildTipsList fills the tip list from inside the LazyColumn's scope.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringArrayResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import com.daldevio.base.R
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.designsystem.components.ButtonText
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.components.TextButton
import com.daldevio.designsystem.components.TipText
import com.daldevio.designsystem.components.UnderlinedButtonTextNew
import com.daldevio.designsystem.components.topbar.TopNavigationBar
import com.daldevio.designsystem.theme.PuraTheme

@Composable
fun UnableToConnectToDiffuserScreen(
    diffuserName: String,
    diffuserModel: DiffuserModel,
    onTryAgainClick: () -> Unit,
    onContactSupportClick: () -> Unit,
    onBackClick: () -> Unit
) {
    // Image and its content description depend on the diffuser model
    val diffuserImageRes = when(diffuserModel) {
        // Only PURA_CAR gets the v1 image, and any other model value falls to the pro image. The
        // pair carries the drawable in first and the content-description string in second.
        DiffuserModel.PURA_CAR -> R.drawable.ic_no_diffusers_found_pura_car_v1 to R.string.cd_car_v1_diffuser_image
        else ->  R.drawable.ic_no_diffusers_found_pura_car_pro to R.string.cd_car_pro_diffuser_image
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(color = colorResource(R.color.background)),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        TopNavigationBar(
            onBackClick = onBackClick
        )
        Column(
            modifier = Modifier
                .padding(vertical = PuraTheme.globalDimens.paddingLarge)
                .fillMaxHeight(0.44f),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Image(
                painter = painterResource(diffuserImageRes.first),
                contentDescription = stringResource(diffuserImageRes.second),
                modifier = Modifier,
                contentScale = ContentScale.Fit
            )
        }
        // Weighted children of a Column are measured after the unweighted ones, so this block gets
        // only the height left over after the bar, image and buttons. That keeps the buttons on
        // screen however many tips there are.
        Column(
            modifier = Modifier
                .weight(1f, fill = true)
                .padding(horizontal = PuraTheme.globalDimens.paddingLarge),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // diffuserName is passed as the format argument of the string resource, so the heading
            // always names the specific diffuser.
            Text(
                text = stringResource(R.string.car_unable_to_connect_to_diffuser, diffuserName),
                textAlign = TextAlign.Center,
                style = PuraTheme.typography.headerSmall.copy(fontWeight = FontWeight.Medium)
            )
            val tipsArray = stringArrayResource(R.array.car_unable_to_connect_diffuser_tips)
            // The weight gives the list a bounded height below the heading, which a LazyColumn
            // needs. Long tip lists therefore scroll inside it instead of pushing the heading
            // away.
            LazyColumn(
                modifier = Modifier
                    .weight(1f)
                    .padding(vertical = PuraTheme.globalDimens.paddingNormal),
                userScrollEnabled = true
            ) {
                // buildTipsList is a plain function rather than a LazyListScope extension, so the
                // list's receiver has to be passed in explicitly.
                buildTipsList(tipsArray, this)
            }
        }
        Column(
            modifier = Modifier.padding(vertical = PuraTheme.globalDimens.paddingLarge),
            verticalArrangement = Arrangement.Bottom,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Pressing either button only invokes its callback; retrying the connection and
            // opening support are left to the caller.
            FilledButton(onClick = onTryAgainClick, content = { ButtonText(stringResource(R.string.car_try_again_body)) })
            Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingNormal))
            TextButton(
                onClick = onContactSupportClick,
                content = { UnderlinedButtonTextNew(stringResource(R.string.car_contact_support_body)) }
            )
        }
    }
}

/**
 * Adds one leading spacer item and then one item per tip string, in array order. An empty array
 * leaves a list holding just the spacer.
 */
private fun buildTipsList(tipsArray: Array<String>, scope: LazyListScope) {
    with(scope) {
        item {
            Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingNormal))
        }
        // Tips are numbered starting from 1
        itemsIndexed(tipsArray) { index, item ->
            Box(
                modifier = Modifier.padding(
                    top = PuraTheme.globalDimens.paddingSmall,
                    bottom = PuraTheme.globalDimens.paddingSmall
                )
            ) {
                // The displayed number is the zero-based index plus one, so the third tip (index
                // 2) shows "3". Numbers are drawn in white on a black circle, aligned to the top
                // of multi-line descriptions.
                TipText(
                    tipNumber = (index + 1).toString(),
                    tipDescriptionText = item,
                    textColor = colorResource(R.color.white),
                    circleColor = colorResource(R.color.black),
                    verticalAlignment = Alignment.Top
                )
            }
        }
    }
}
