/*
 * Draws a rounded, full-width banner row with an optional leading icon slot, a text column holding
 * the title, the description and an underlined action label, and an optional close button at the
 * top-right. The whole row sends taps to onActionClick; the close box has its own clickable, so
 * taps inside it go to onCloseClick instead. All spacing, corner radius and text styles come from
 * PuraTheme, so the banner must be composed under a PuraTheme, as the previews do. The four
 * previews cover each mix of leadingIcon and onCloseClick being present or absent.
 */
package com.daldevio.designsystem.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.base.R

/**
 * Composable que renderiza um banner informativo/promocional.
 *
 * Exibe uma mensagem com título, descrição e um botão de ação.
 * Permite ícone opcional à esquerda e botão de fechar opcional à direita.
 *
 * @param title Título/headline do banner.
 * @param description Texto descritivo do banner.
 * @param actionButtonText Texto do botão de ação.
 * @param onActionClick Callback para ação principal do banner.
 * @param backgroundColor Cor de fundo do banner.
 * @param modifier Modifier opcional para customização do layout.
 * @param leadingIcon Slot opcional para ícone à esquerda do conteúdo principal.
 * @param onCloseClick Callback opcional para botão de fechar (se null, não renderiza).
 * @param actionButtonContentDescription CD customizado para acessibilidade do botão de ação.
 *
 * Exemplo de uso:
 * ```
 * PuraBanner(
 *     title = "Novas condições na sua conta",
 *     description = "Confira benefícios, regras de tarifas e muito mais",
 *     actionButtonText = "Ver novas condições",
 *     onActionClick = { ... },
 *     backgroundColor = PuraTheme.globalColors.surfaceLightBlue,
 *     onCloseClick = { ... },
 *     leadingIcon = { PuraIcon(R.drawable.ic_info_large, size = DesignSystemIconUtils.BannerIcon.XXLARGE) }
 * )
 * ```
 *
 */
@Composable
fun PuraBanner(
    title: String,
    description: String,
    actionButtonText: String,
    onActionClick: () -> Unit,
    backgroundColor: Color,
    modifier: Modifier = Modifier,
    leadingIcon: @Composable (() -> Unit)? = null,
    onCloseClick: (() -> Unit)? = null,
    actionButtonContentDescription: String? = null
) {
    // The one shape drives the clip below, so both the background fill and the click ripple stay
    // inside the rounded corners.
    val bannerShape =
        RoundedCornerShape(PuraTheme.globalDimens.cornerRadiusLarge)

    // Modifier order matters here: clip comes before background and clickable so neither spills
    // past the corners. Padding comes after clickable, so the padded area is still tappable. Only
    // start padding is set at row level; each child adds its own top, end and bottom padding so
    // the close button can sit nearer the corner than the text.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(bannerShape)
            .background(backgroundColor)
            .clickable(onClick = onActionClick)
            .padding(
                start = PuraTheme.globalDimens.paddingNormal
            ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // The icon box gets the same top padding as the column, so the icon's top lines up with
        // the title's top.
        if (leadingIcon != null) {
            Box(
                modifier = Modifier.padding(
                    top = PuraTheme.globalDimens.paddingNormal,
                    end = PuraTheme.globalDimens.paddingNormal
                ),
                contentAlignment = Alignment.TopStart
            ) {
                leadingIcon()
            }
        }
        // weight(1f) gives the column whatever width is left after the icon and close box are
        // measured. Its end padding depends on the close button: without one, the column adds
        // paddingNormal against the banner edge; with one, the close box supplies the edge spacing
        // and the column uses paddingNone.
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(
                    start = 0.dp,
                    top = PuraTheme.globalDimens.paddingNormal,
                    end = if (onCloseClick == null) PuraTheme.globalDimens.paddingNormal else PuraTheme.globalDimens.paddingNone,
                    bottom = PuraTheme.globalDimens.paddingNormal
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The bottom padding on the title is the only spacing between the title and the
            // description.
            Text(
                text = title,
                modifier = Modifier
                    .padding(bottom = PuraTheme.globalDimens.defaultVerticalPaddingBody),
                style = PuraTheme.typography.bodySemiBold
            )
            Text(
                text = description,
                style = PuraTheme.typography.bodySmall
            )

            // This box gives the action label a fixed height of buttonMediumHeight, with the label
            // centred vertically. It has no click handler, so a tap here reaches the row's
            // onActionClick.
            Box(
                modifier = Modifier
                    .padding(
                        top = PuraTheme.globalDimens.paddingSmall,
                        end = PuraTheme.globalDimens.paddingNormal
                    )
                    .height(PuraButtonDefaults.buttonMediumHeight)
                    .semantics {
                        // The contentDescription is only set when a custom text is passed; when it
                        // is null, the box keeps the default semantics from its text.
                        actionButtonContentDescription?.let {
                            contentDescription = it
                        }
                    },
                contentAlignment = Alignment.CenterStart
            ) {
                // The label gets no onClick of its own, so it only shows the action while the row
                // handles the tap.
                UnderlinedButtonTextNew(
                    text = actionButtonText,
                    style = PuraTheme.typography.bodySmallSemiBold,
                    gap = PuraButtonDefaults.underlinedButtonGapSmall
                )
            }
        }
        // The outer xsmall padding sits outside the clickable and only moves the button away from
        // the corner. The padding12 comes after clickable, so it lies inside the touch area: the
        // target is the icon plus padding12 on every side.
        if (onCloseClick != null) {
            Box(
                modifier = Modifier.padding(
                    top = PuraTheme.globalDimens.paddingXsmall,
                    end = PuraTheme.globalDimens.paddingXsmall
                ).clickable(onClick = onCloseClick).padding(PuraTheme.globalDimens.padding12),
                contentAlignment = Alignment.TopStart
            ) {

                // The close icon's content description comes from a string resource, so screen
                // readers announce it in the app's language.
                Icon(
                    imageVector = ImageVector.vectorResource(R.drawable.ic_close_small),
                    contentDescription = stringResource(R.string.cd_global_btn_close)
                )
            }
        }
    }
}

@Preview(name = "Banner with Icon and Close", showBackground = true)
@Composable
private fun PuraBannerPreviewFull() {
    // Each preview wraps the banner in PuraTheme because the banner reads its dimensions and
    // typography from the theme.
    PuraTheme {
        PuraBanner(
            title = "Título do Banner",
            description = "Descrição do banner",
            actionButtonText = "Ver mais",
            onActionClick = {},
            backgroundColor = colorResource(R.color.system_information_light),
            leadingIcon = {
                Icon(ImageVector.vectorResource(R.drawable.ic_info_large), contentDescription = null)
            },
            onCloseClick = {}
        )
    }
}

@Preview(name = "Banner without Leading Icon", showBackground = true)
@Composable
private fun PuraBannerPreviewNoLeadingIcon() {
    PuraTheme {
        PuraBanner(
            title = "Banner sem ícone",
            description = "Banner com botão de fechar, sem leadingIcon",
            actionButtonText = "Ver mais",
            onActionClick = {},
            backgroundColor = colorResource(R.color.system_information_light),
            onCloseClick = {}
        )
    }
}

@Preview(name = "Banner without Close Button", showBackground = true)
@Composable
private fun PuraBannerPreviewNoCloseButton() {
    PuraTheme {
        PuraBanner(
            title = "Banner sem close",
            description = "Banner com ícone, sem botão de fechar",
            actionButtonText = "Ação",
            onActionClick = {},
            backgroundColor = colorResource(R.color.system_information_light),
            leadingIcon = {
                Icon(ImageVector.vectorResource(R.drawable.ic_info_large), contentDescription = null)
            }
        )
    }
}

@Preview(name = "Banner Minimal", showBackground = true)
@Composable
private fun PuraBannerPreviewMinimal() {
    PuraTheme {
        PuraBanner(
            title = "Minimal",
            description = "Banner sem ícone ou fechar",
            actionButtonText = "Ação",
            onActionClick = {},
            backgroundColor = colorResource(R.color.system_information_light)
        )
    }
}
