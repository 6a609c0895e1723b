/*
 * Renders a bottom sheet that tells the user a diffuser's fragrance is running low, driven
 * entirely by one FragranceLowEducationBottomSheetData value. The template stacks three parts in
 * one vertically scrolling column: a tinted top block holding a card and a banner, a heading, and
 * replacement instructions. The diffuserModel is checked again in each part, so car, mini and
 * other models get different icons, bay counts and texts. No state is held here; every value comes
 * from the data object, theme values and resources, so the output changes only when the data does.
 */
package com.daldevio.designsystem.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.theme.apercuPro
import com.daldevio.designsystem.utility.fontDimenResource
import com.skydoves.landscapist.glide.GlideImage
import com.daldevio.base.R
import com.skydoves.landscapist.ImageOptions as ImageDisplayOptions
import com.skydoves.landscapist.placeholder.placeholder.PlaceholderPlugin as ImageLayer
import com.skydoves.landscapist.components.rememberImageComponent

/**
 * Preview entry point with sample data for PURA_PLUS, a model that takes the two-bay path. It
 * shows two thumbnails labelled with 2 hrs and 4 hrs, the vial swap icon, the both-fragrances-low
 * banner and the pura_plus replacement text.
 */
@Composable
@Preview
fun FragranceLowEducationBottomSheetPreview() {
    // The template reads PuraTheme colors and global dimensions, so the preview wraps it in
    // PuraTheme to supply them.
    PuraTheme {
        // Only some fields are filled here. Bay one's name feeds the banner only for car and mini
        // models, so in this PURA_PLUS preview it is not displayed.
        FragranceLowEducationBottomSheetTemplate(
            fragranceLowEducationBottomSheetData = FragranceLowEducationBottomSheetData(
                diffuserModel = DiffuserModel.PURA_PLUS,
                diffuserName = "Living Room Diffuser",
                fragranceBayOneName = "Cassis Noir",
                fragranceBayOneExpectedLifeHours = "2 hrs",
                fragranceBayTwoExpectedLifeHours = "4 hrs",
                fragranceBayOneSquareImageURL = "https://images.example/fragrance.png",
                fragranceBayTwoSquareImageURL = "https://images.example/fragrance.png"
            )
        )
    }
}

/**
 * Builds the whole sheet from one data object and holds no state of its own. The column scrolls
 * because the sheet can be taller than the screen. Order from top to bottom is the card and banner
 * block, a spacer, the replacement information, and a closing spacer.
 */
@Composable
fun FragranceLowEducationBottomSheetTemplate(
    fragranceLowEducationBottomSheetData: FragranceLowEducationBottomSheetData
) {

    // Scrollable container using the 'background' color from the theme
    Column(
        modifier = Modifier
            .verticalScroll(rememberScrollState())
            .wrapContentHeight()
            .fillMaxWidth()
            .background(
                color = PuraTheme.colors.background
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Block 1 wrapping top section of sheet -  Card + Banner
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight()
                .background(color = colorResource(id = R.color.fragrance_low_education_card_container_color))
                .padding(horizontal = PuraTheme.globalDimens.padding32)
                .padding(bottom = PuraTheme.globalDimens.padding32),
            contentAlignment = Alignment.TopStart

        ) {


            // Block 2 wrapping cards and banner
            Column(
                modifier = Modifier
                    .clip(RoundedCornerShape(PuraTheme.globalDimens.cornerRadiusLarge))
                    .background(color = colorResource(id = R.color.fragrance_low_education_card_banner_color)),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {

                // Card
                Card(
                    modifier = Modifier
                        .height(IntrinsicSize.Max)
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(PuraTheme.globalDimens.cornerRadiusLarge)),
                    shape = RoundedCornerShape(PuraTheme.globalDimens.cornerRadiusLarge),
                    colors = CardDefaults.cardColors(Color.White),
                    elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
                ) {
                    // Only end padding is applied, so the diffuser thumbnail sits flush against
                    // the card's start edge. The right-hand column gets its own top padding and
                    // spacers instead.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(end = PuraTheme.globalDimens.paddingLarge),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        // Diffuser Card Thumbnail
                        Column(
                            modifier = Modifier
                                .fillMaxHeight(),
                            verticalArrangement = Arrangement.Center,
                            horizontalAlignment = Alignment.Start
                        ) {
                            // Diffuser Thumbnail Image
                            DiffuserCardThumbnailImage(model = fragranceLowEducationBottomSheetData.diffuserModel)
                        }
                        // Diffuser + Fragrance Card Thumbnails
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .weight(1f),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            //--- Diffuser Name + Chevron -----
                            Row(
                                modifier = Modifier
                                    .padding(top = PuraTheme.globalDimens.padding20)
                                    .fillMaxWidth(),
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // Diffuser Name
                                Text(
                                    text = fragranceLowEducationBottomSheetData.diffuserName ?: "",
                                    modifier = Modifier
                                        .weight(1f)
                                        .fillMaxWidth()
                                        .padding(start = PuraTheme.globalDimens.paddingLarge),
                                    style = TextStyle(
                                        color = colorResource(R.color.diffuser_status_banner_default_text_color),
                                        fontSize = fontDimenResource(R.dimen.font_size_body),
                                        fontWeight = FontWeight.Normal,
                                        fontFamily = apercuPro,
                                        lineHeight = fontDimenResource(R.dimen.line_height_body_v3)
                                    ),
                                    textAlign = TextAlign.Start,
                                    overflow = TextOverflow.Ellipsis,
                                    maxLines = 1,
                                )

                                // Diffuser Chevron Arrow / Connect Icon
                                Box(
                                    modifier = Modifier
                                        .weight(0.5f)
                                        .fillMaxWidth(),
                                    contentAlignment = Alignment.CenterEnd
                                ) {
                                    // Car and car pro models show a bluetooth-connected icon in
                                    // the chevron slot; every other model shows a thin right
                                    // chevron. The name says ImageVector, but the value is a
                                    // Painter, which is what Image takes below.
                                    val chevronImageVector =
                                        if (fragranceLowEducationBottomSheetData.diffuserModel == DiffuserModel.PURA_CAR || fragranceLowEducationBottomSheetData.diffuserModel == DiffuserModel.PURA_CAR_PRO) {
                                            // Show bluetooth connected icon
                                            painterResource(id = R.drawable.ic_bluetooth_connected)
                                        } else {
                                            // Show chevron right arrow icon
                                            painterResource(id = R.drawable.ic_chevron_right_thin)
                                        }

                                    // Either icon is tinted charcoal and sized to the extra-small
                                    // button height, so switching icons does not change the row's
                                    // height.
                                    Image(
                                        painter = chevronImageVector,
                                        contentDescription = stringResource(R.string.cd_right_arrow_image),
                                        modifier = Modifier.size(PuraButtonDefaults.buttonXSmallHeight),
                                        colorFilter = ColorFilter.tint(
                                            color = colorResource(id = R.color.grey_charcoal)
                                        )
                                    )
                                }
                            }

                            // Vertical gap between the name row and the fragrance thumbnails.
                            Spacer(modifier = Modifier.height(PuraTheme.globalDimens.padding12))

                            //--- Fragrance Thumbnails -----
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(start = PuraTheme.globalDimens.paddingLarge),
                                horizontalArrangement = Arrangement.spacedBy(PuraTheme.globalDimens.padding12),
                                verticalAlignment = Alignment.Top
                            ) {
                                //--- Fragrance Left -----
                                FragranceThumbnailContainer(
                                    fragranceLowEducationBottomSheetData.fragranceBayOneSquareImageURL,
                                    fragranceLowEducationBottomSheetData.fragranceBayOneExpectedLifeHours,
                                    modifier = Modifier.weight(1f)
                                )

                                //--- Fragrance Right -----
                                if (fragranceLowEducationBottomSheetData.diffuserModel != DiffuserModel.PURA_CAR && fragranceLowEducationBottomSheetData.diffuserModel != DiffuserModel.PURA_CAR_PRO && fragranceLowEducationBottomSheetData.diffuserModel != DiffuserModel.PURA_MINI)
                                    // The second bay is drawn only for models outside PURA_CAR,
                                    // PURA_CAR_PRO and PURA_MINI. Both thumbnails have weight 1f,
                                    // so with two bays they split the width equally after the 12
                                    // spacing. With one bay, the left thumbnail's container takes
                                    // the whole row width. For example, PURA_MINI shows only bay
                                    // one's image and hours, while PURA_PLUS shows both.
                                    FragranceThumbnailContainer(
                                        fragranceLowEducationBottomSheetData.fragranceBayTwoSquareImageURL,
                                        fragranceLowEducationBottomSheetData.fragranceBayTwoExpectedLifeHours,
                                        modifier = Modifier.weight(1f)
                                    )

                            }

                            // Acts as the bottom padding of the card's right column, since the
                            // surrounding Row pads only its end. Because the card uses
                            // IntrinsicSize.Max height, this also adds to the height that the
                            // diffuser thumbnail column fills and centers within.
                            Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingNormal))
                        }
                    }
                }

                // Banner
                FragranceLowBanner(
                    diffuserModel = fragranceLowEducationBottomSheetData.diffuserModel,
                    fragranceName = fragranceLowEducationBottomSheetData.fragranceBayOneName
                )

            }
        }

        // Separates the tinted top block from the replacement heading below it.
        Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingLarge))

        // Only the model is passed down, because the replacement text depends on the diffuser type
        // alone, not on the fragrance names or hours.
        FragranceReplacementInformation(diffuserModel = fragranceLowEducationBottomSheetData.diffuserModel)

        // Trailing space after the instructions, so the last text line does not touch the bottom
        // of the scrolled content.
        Spacer(modifier = Modifier.height(PuraTheme.globalDimens.padding40))

    }
}

/**
 * Draws the strip under the card inside the banner-colored rounded column. It has a swap icon, a
 * one-line status message and an underlined SWAP label. Icon and text are chosen on different
 * model sets: PURA_MINI gets the vial icon but the single-fragrance message, while both car models
 * get the cartridge icon and the single-fragrance message.
 */
@Composable
private fun FragranceLowBanner(diffuserModel: DiffuserModel, fragranceName: String) {
    // Swap icon
    val swapImageVector =
        if (diffuserModel == DiffuserModel.PURA_CAR || diffuserModel == DiffuserModel.PURA_CAR_PRO) {
            // Car and car pro models use the cartridge-swap vector.
            ImageVector.vectorResource(id = R.drawable.ic_car_swap_cartridge)
        } else {
            // Every other model, including PURA_MINI, uses the vial-swap vector.
            ImageVector.vectorResource(id = R.drawable.ic_vial_swap_thin)
        }

    // Banner text
    val bannerText =
        if (diffuserModel == DiffuserModel.PURA_CAR || diffuserModel == DiffuserModel.PURA_CAR_PRO || diffuserModel == DiffuserModel.PURA_MINI) {
            // Show fragrance name
            stringResource(
                R.string.fragrance_low,
                fragranceName.ifEmpty { stringResource(R.string.global_unknown) })
        } else {
            // Show both fragrances low
            stringResource(R.string.both_fragrances_low)
        }



    // The outer Row sets the banner's full width and its vertical and horizontal padding. Its
    // SpaceBetween arrangement has a single child, the inner Row.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = PuraTheme.globalDimens.paddingNormal)
            .padding(horizontal = PuraTheme.globalDimens.paddingLarge),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Groups the icon, message and SWAP label. The message's weight lets it take the space the
        // fixed-size icon, spacer and label leave over.
        Row(
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Swap Vial small icon + banner text
            Icon(
                imageVector = swapImageVector,
                contentDescription = stringResource(R.string.cd_swap_image),
                tint = colorResource(id = R.color.fragrance_low_education_card_banner_icon_color)
            )
            // Small gap between the swap icon and the message.
            Spacer(modifier = Modifier.width(PuraTheme.globalDimens.paddingSmall))
            // Weight 1f plus a single line with ellipsis means a long fragrance name truncates the
            // message rather than pushing the SWAP label out of the row. For example, for a car
            // model with an empty bayOne name, the message is fragrance_low formatted with
            // global_unknown.
            Text(
                text = bannerText,
                modifier = Modifier.weight(1f),
                style = TextStyle(
                    color = colorResource(R.color.diffuser_status_banner_default_text_color),
                    fontSize = fontDimenResource(R.dimen.font_size_body_small),
                    fontWeight = FontWeight.Normal,
                    fontFamily = apercuPro,
                    textAlign = TextAlign.Left,
                    lineHeight = fontDimenResource(R.dimen.line_height_body_v3)
                ),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )

            // SWAP text
            Text(
                text = stringResource(R.string.swap),
                style = TextStyle(
                    color = colorResource(R.color.diffuser_status_banner_default_text_color),
                    fontSize = fontDimenResource(R.dimen.font_size_body_small),
                    fontWeight = FontWeight.Normal,
                    fontFamily = apercuPro,
                    textDecoration = TextDecoration.Underline,
                    textAlign = TextAlign.Right,
                    lineHeight = fontDimenResource(R.dimen.line_height_body_v3)
                ),
                maxLines = 1,
            )
        }
    }
}

/**
 * Shows the when-to-replace heading followed by model-specific instructions rendered through
 * HtmlTextView. The resource string is chosen once per call by matching diffuserModel.
 */
@Composable
private fun FragranceReplacementInformation(diffuserModel: DiffuserModel) {

    // Replacement Information Text
    val replacementInformationText: String = when (diffuserModel) {
        // Both car models share one instruction string.
        DiffuserModel.PURA_CAR_PRO, DiffuserModel.PURA_CAR -> {
            // Car instruction text; the resource is formatted through HtmlTextView below, not
            // plain Text.
            stringResource(R.string.fragrance_low_replacement_information_pura_car)
        }

        // PURA_MINI has its own instructions even though it shares the single-bay layout with the
        // car models.
        DiffuserModel.PURA_MINI -> {
            // Mini instruction text.
            stringResource(R.string.fragrance_low_replacement_information_pura_mini)
        }

        // PURA_3 branch.
        DiffuserModel.PURA_3 -> {
            // PURA_3 instruction text.
            stringResource(R.string.fragrance_low_replacement_information_pura_3)
        }

        // PURA_4 branch.
        DiffuserModel.PURA_4 -> {
            // PURA_4 instruction text.
            stringResource(R.string.fragrance_low_replacement_information_pura_4)
        }

        // PURA_PLUS branch, the model used in the preview.
        DiffuserModel.PURA_PLUS -> {
            // PURA_PLUS instruction text.
            stringResource(R.string.fragrance_low_replacement_information_pura_plus)
        }

        // PURA_5 branch.
        DiffuserModel.PURA_5 -> {
            // PURA_5 instruction text. Any model not listed above falls to the else branch and
            // gets no model-specific instructions.
            stringResource(R.string.fragrance_low_replacement_information_pura_5)
        }

        else -> {
            ""
        }
    }



    // The heading is the same for every model. It is kept to one ellipsized line at the
    // extra-large body size, so a long translation truncates instead of wrapping.
    Text(
        text = stringResource(R.string.when_to_replace_fragrances),
        modifier = Modifier
            .padding(horizontal = PuraTheme.globalDimens.paddingLarge)
            .padding(bottom = PuraTheme.globalDimens.paddingSmall),
        style = TextStyle(
            color = colorResource(R.color.diffuser_status_banner_default_text_color),
            fontSize = fontDimenResource(R.dimen.font_size_body_x_large),
            fontWeight = FontWeight.Normal,
            fontFamily = apercuPro,
            textAlign = TextAlign.Start,
            lineHeight = fontDimenResource(R.dimen.line_height_body)
        ),
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
    )

    // The chosen instruction string goes through HtmlTextView rather than Text, so markup inside
    // the resource is interpreted by that component. It gets the same horizontal padding as the
    // heading so the two stay aligned.
    HtmlTextView(
        htmlString = replacementInformationText, modifier = Modifier.padding(horizontal = PuraTheme.globalDimens.paddingLarge),
        textStyle = TextStyle(
            color = colorResource(R.color.diffuser_low_fragrance_description_default_text_color),
            fontSize = fontDimenResource(R.dimen.font_size_body),
            fontWeight = FontWeight.Normal,
            fontFamily = apercuPro,
            textAlign = TextAlign.Start,
            lineHeight = fontDimenResource(R.dimen.line_height_body_v3)
        )
    )

}

/**
 * Shows one fragrance bay as a square remote image with a rounded border, followed by a caption
 * built from the expected-life value. The caller supplies the modifier, which is how the weights
 * from the parent Row reach this Column.
 */
@Composable
private fun FragranceThumbnailContainer(
    imageUrl: String?,
    expectedLifeHours: String,
    modifier: Modifier
) {
    //--- Fragrance Thumbnail Placeholder -----
    val placeHolder = painterResource(R.drawable.ic_fragrance_thubnail_placeholder)
    // Read once and reused for both the clip shape and the border shape, so the image edge and its
    // border always share the same radius.
    val cornerRadiusLarge = PuraTheme.globalDimens.cornerRadiusLarge

    // Fragrance Image rendering component
    val layers = rememberImageComponent {
        +ImageLayer.Loading(
            placeHolder
        )
        +ImageLayer.Failure(
            placeHolder
        )
    }

    // Image above caption, both start-aligned, inside the weighted space the parent gave this bay.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        //--- Fragrance Bay Thumbnail -----
        GlideImage(
            imageModel = { //Image model
                imageUrl
            },

            component = layers, //Layers
            modifier = Modifier
                .size(dimensionResource(R.dimen.fragrance_placeholder_thumbnail_size))
                .clip(
                    RoundedCornerShape(
                        cornerRadiusLarge
                    )
                )
                .border(
                    width = dimensionResource(R.dimen.diffuser_list_item_fragrance_img_border_width),
                    color = colorResource(R.color.diffuser_list_item_fragrance_img_border),
                    shape = RoundedCornerShape(cornerRadiusLarge)
                ),
            // content description and scaling of the image
            imageOptions = ImageDisplayOptions(
                contentDescription = stringResource(R.string.cd_fragrance_image),
                contentScale = ContentScale.Crop,
            ),
            previewPlaceholder = painterResource(R.drawable.ic_fragrance_thubnail_placeholder),
        )

        //Spacer
        Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingSmall))

        //Fragrance Bay Expected Life Hours
        Text(
            text = stringResource(
                R.string.fragrance_expected_life_hours,
                expectedLifeHours
            ),
            modifier = Modifier.padding(start = PuraTheme.globalDimens.paddingXxsmall),
            style = TextStyle(
                color = colorResource(R.color.fragrance_low_text_color),
                fontSize = fontDimenResource(R.dimen.font_size_caption),
                fontWeight = FontWeight.Medium,
                fontFamily = apercuPro,
                textAlign = TextAlign.Right,
                lineHeight = fontDimenResource(R.dimen.line_height_caption_v3)
            ),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,

            )
    }
}
