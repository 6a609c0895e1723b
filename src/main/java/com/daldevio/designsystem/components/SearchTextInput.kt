/*
 * Renders a single-line search box: a bordered container holding a controlled text field whose
 * text always comes from the caller's query. The field reports each edit through onQueryChanges
 * and tracks its own focus in local state. That focus state drives the border colour, whether the
 * floating hint appears, and whether the trailing slot shows a search icon or a clear button. The
 * Search key only clears focus, and the clear button sends an empty string back through the same
 * edit callback.
 */
package com.daldevio.designsystem.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Text
import androidx.compose.material.TextFieldColors
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.VisualTransformation

import com.daldevio.designsystem.theme.PuraTheme

import com.daldevio.base.R

/**
 * Stateless over the text: the caller must store the value passed to onQueryChanges and pass it
 * back as query, or typed characters and the clear action have no visible effect.
 */
@Composable
fun SearchTextInput(
    query: String,
    onQueryChanges: (String) -> Unit,
    modifier: Modifier = Modifier,
    onFocusChange: ((Boolean) -> Unit)? = null,
    hint: String? = null,
    placeholder: String? = null,
    contentDescription: String? = null,
    showHint: Boolean = false,
) {
    // The same source is passed to both BasicTextField and the decoration box, so the decoration
    // reacts to the field's real focus and press state.
    val interactionSource = remember { MutableInteractionSource() }

    // Captured during composition so the keyboard's Search action can drop focus from outside the
    // composable scope.
    val forceClearFocus = LocalFocusManager.current

    // Mirrors the inner field's focus and feeds the border colour, the label condition and the
    // trailing-icon choice.
    var hasFocus by remember { mutableStateOf(false) }

    val borderColor = if (hasFocus) {
        colorResource(id = R.color.text_input_border_focused)
    } else {
        colorResource(id = R.color.text_input_border)
    }

    // One colour set supplies the background, the cursor and the decoration box, so all three
    // match.
    val textFieldColors: TextFieldColors = textFieldDefaultFieldColors()
    val shape = RoundedCornerShape(PuraTheme.globalDimens.cornerRadiusSmall)

    // The border is applied before the padding, so it sits on the outer edge and the padding goes
    // inside it; there is no end padding, so the trailing slot reaches the border.
    Box(
        modifier = modifier
            .border(
                width = dimensionResource(R.dimen.search_text_input_border_width),
                color = borderColor,
                shape = shape
            )
            .padding(
                start = PuraTheme.globalDimens.paddingNormal,
                top = PuraTheme.globalDimens.paddingXsmall,
                bottom = PuraTheme.globalDimens.paddingNone
            ),
        contentAlignment = Alignment.TopStart,
    ) {
        // Single-line with ImeAction.Search, so pressing Enter triggers onSearch instead of
        // inserting a newline.
        BasicTextField(
            value = query,
            onValueChange = onQueryChanges,
            modifier = Modifier
                .semantics(mergeDescendants = false) {
                    // With a null description, nothing is written to semantics, so the node keeps
                    // whatever the text field itself reports.
                    if (contentDescription != null) {
                        this.contentDescription = contentDescription
                    }
                }
                .background(
                    textFieldColors.backgroundColor(true).value,
                    TextFieldDefaults.TextFieldShape
                )
                .defaultMinSize(
                    minWidth = TextFieldDefaults.MinWidth,
                    minHeight = dimensionResource(R.dimen.search_text_input_height)
                )
                .fillMaxWidth()
                .onFocusChanged {
                    // The caller is notified first and the local flag updated second; both get the
                    // same value, so the outside listener and the internal styling stay in step.
                    onFocusChange?.invoke(it.hasFocus)
                    hasFocus = it.hasFocus
                },
            textStyle = PuraTheme.typography.body,
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Text,
                imeAction = ImeAction.Search
            ),
            // The search action only dismisses focus; the query is already delivered through onQueryChanges
            keyboardActions = KeyboardActions(
                onSearch = { forceClearFocus.clearFocus() }
            ),
            singleLine = true,
            interactionSource = interactionSource,
            cursorBrush = SolidColor(textFieldColors.cursorColor(false).value)
        ) {
            // Uses the Material text-field layout for the label, placeholder and trailing icon,
            // while the plain BasicTextField underneath keeps full control of the modifiers.
            TextFieldDefaults.TextFieldDecorationBox(
                value = query,
                innerTextField = {
                    Box(
                        modifier = Modifier.padding(
                            start = PuraTheme.globalDimens.paddingNone,
                            top = PuraTheme.globalDimens.paddingXsmall,
                            end = PuraTheme.globalDimens.paddingXsmall,
                            bottom = PuraTheme.globalDimens.paddingNone
                        ),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        // The inner text field must be invoked here exactly once, or the editable
                        // text is not drawn.
                        it()
                    }
                },
                singleLine = true,
                enabled = true,
                interactionSource = interactionSource,
                visualTransformation = VisualTransformation.None,
                label = if (hint != null && hasFocus && showHint) {
                    {
                        // Shown only when all three hold: a hint is given, the field is focused,
                        // and showHint is true. With showHint false, no label ever appears.
                        Text(text = hint)
                    }
                } else {
                    null
                },

                placeholder = if (placeholder != null) {
                    {
                        // Passed to the decoration box, which shows it only while the query is
                        // empty.
                        Text(text = placeholder)
                    }
                } else {
                    null
                },
                trailingIcon = {
                    val iconSize = dimensionResource(id = R.dimen.search_text_input_icon_size)
                    val clearBtnSize =
                        dimensionResource(id = R.dimen.search_text_input_clear_btn_size)

                    if (hasFocus) {
                        // While focused, a clear button is shown; its click is disabled for an
                        // empty query, so tapping it then does nothing, and otherwise it sends ""
                        // through onQueryChanges.
                        Box(
                            modifier = Modifier
                                .size(clearBtnSize)
                                .clickable(
                                    enabled = query.isNotEmpty(),
                                    onClick = { onQueryChanges.invoke("") }
                                ),
                            contentAlignment = Alignment.Center,
                        ) {
                            Image(
                                imageVector = ImageVector.vectorResource(R.drawable.ic_close),
                                contentDescription = stringResource(R.string.cd_search_text_input_clear_button),
                                modifier = Modifier.size(iconSize)
                            )
                        }
                    } else {
                        // While unfocused, the search icon is shown whatever the query holds, so
                        // the clear button is reachable only after the field gains focus.
                        Image(
                            imageVector = ImageVector.vectorResource(R.drawable.ic_search),
                            contentDescription = "",
                            modifier = Modifier.size(iconSize)
                        )
                    }
                },
                colors = textFieldColors,
                contentPadding = PaddingValues(
                    top = PuraTheme.globalDimens.paddingNone
                )
            )
        }
    }
}
