/*
 * Wraps a Material text input inflated from a layout and configures it from XML attributes: input
 * type, hint, caps, whitespace trimming, a length counter and a password toggle. Construction runs
 * in a fixed order: inflate and find the child views, read the attributes into fields, turn those
 * fields into filters and layout settings, then attach the focus listener. Callers receive text
 * changes through onTextChangedListener or added watchers. The text and error properties only
 * write to the children when the value differs.
 */
package com.daldevio.baseui.widget

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.Spanned
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

import com.daldevio.base.R.drawable as DrawableIds
import com.daldevio.base.R.font as FontIds
import com.daldevio.base.R.layout as LayoutIds
import com.daldevio.base.R.styleable as StyleableIds
import com.daldevio.base.R.id as ViewIds

class CustomTextInputV2 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private lateinit var inputLayout: TextInputLayout

    private lateinit var inputText: TextInputEditText

    /**
     * Only assigned when attributes are present, so applyConfiguration checks isInitialized before
     * using it.
     */
    private lateinit var hintText: CharSequence

    private var inputType = 0

    private var allCaps = false

    private var allowWhitespace = true

    private var passwordMode = false

    private var passwordToggleEnabled = false

    private var counterEnabled = false

    /**
     * -1 means no limit: no LengthFilter is added, and the layout's own counter maximum is left
     * untouched.
     */
    private var counterMaxLength = -1

    private var focused = false

    var onTextChangedListener: OnTextChangedListener? = null

    /**
     * Order matters: the child views must exist before applyConfiguration touches them, and the
     * fields must be read from XML first, or only the defaults are applied.
     */
    init {
        initViews()
        attrs?.let { readAttributes(context, it) }
        applyConfiguration()
        setupFocusListener()
    }

    fun readAttributes(context: Context, attrs: AttributeSet) {
        context.obtainStyledAttributes(
            attrs,
            StyleableIds.CustomTextInput
        ).apply {
            inputType = getInt(StyleableIds.CustomTextInput_android_inputType, 0)
            passwordToggleEnabled =
                getBoolean(StyleableIds.CustomTextInput_passwordToggleEnabled, false)
            hintText = getText(StyleableIds.CustomTextInput_android_hint) ?: ""
            allCaps = getBoolean(StyleableIds.CustomTextInput_android_textAllCaps, false)
            allowWhitespace = getBoolean(StyleableIds.CustomTextInput_allowWhitespace, true)
            counterEnabled = getBoolean(StyleableIds.CustomTextInput_counterEnabled, false)
            counterMaxLength = getInt(StyleableIds.CustomTextInput_counterMaxLength, -1)
            recycle()
        }
    }

    fun initViews() {
        LayoutInflater
            .from(context)
            .inflate(LayoutIds.custom_text_input_v2, this, true)
        layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        )
        inputLayout = findViewById(ViewIds.input_layout)
        inputText = findViewById(ViewIds.input_text)
    }

    fun setupFocusListener() {
        inputText.onFocusChangeListener = View.OnFocusChangeListener { view, focused ->
            this.onFocusChanged(view, focused)
        }
    }

    /**
     * The password toggle icon appears on focus. On losing focus it is removed only when the field
     * is empty or blank, so a typed password keeps its toggle.
     */
    private fun onFocusChanged(view: View, focused: Boolean) {
        this.focused = focused

        if (focused) {

            if (passwordMode && passwordToggleEnabled) {

                inputLayout.endIconMode = TextInputLayout.END_ICON_PASSWORD_TOGGLE
                inputLayout.endIconDrawable = ContextCompat.getDrawable(
                    context,
                    DrawableIds.show_password_selector
                )
            }
        } else {

            if (inputText.text.isNullOrBlank()) {

                if (passwordMode && passwordToggleEnabled) {
                    inputLayout.endIconMode = TextInputLayout.END_ICON_NONE
                }
            }
        }
    }

    // Strips leading and trailing whitespace from the inserted text.
    private fun filterWhitespace(
        source: CharSequence,
        start: Int,
        end: Int,
        dest: Spanned,
        dstart: Int,
        dend: Int
    ): CharSequence {
        // Each insertion is trimmed on its own. Typing a space inserts nothing, and pasting " a b
        // " inserts "a b", because spaces inside the pasted text stay.
        return source.trim()
    }

    fun applyConfiguration() {
        inputText.inputType = inputType

        if (!inputText.isInEditMode) {
            inputText.typeface = ResourcesCompat.getFont(
                inputText.context,
                FontIds.hkgrotesk_medium
            )
        }

        if (allCaps) {
            // Adding to filters builds a new array, so the filters run in the order added: caps,
            // then whitespace trimming, then the length limit.
            inputText.filters += InputFilter.AllCaps()
        }

        if (!allowWhitespace) {
            inputText.filters += InputFilter { source, start, end, dest, dstart, dend ->

                filterWhitespace(
                    source,
                    start,
                    end,
                    dest,
                    dstart,
                    dend
                )
            }
        }

        // The listener is read on every change, so it can be set or replaced after construction.
        inputText.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) = Unit

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {

                onTextChangedListener?.onTextChanged(s)
            }

            override fun afterTextChanged(s: Editable?) = Unit
        })

        if (counterMaxLength != -1) {
            inputText.filters += InputFilter.LengthFilter(counterMaxLength)
        }

        inputLayout.endIconMode = TextInputLayout.END_ICON_NONE
        inputLayout.errorIconDrawable = null
        if (::hintText.isInitialized) inputLayout.hint = hintText
        inputLayout.isCounterEnabled = counterEnabled
        if (counterMaxLength != -1) {
            inputLayout.counterMaxLength = counterMaxLength
        }

        // Tests the text password variation bit, so an inputType such as textPassword turns on
        // password mode. The focus handler reads this flag.
        passwordMode = inputType and InputType.TYPE_TEXT_VARIATION_PASSWORD ==
            InputType.TYPE_TEXT_VARIATION_PASSWORD
    }

    fun getCounterMaxLength() = inputLayout.counterMaxLength

    /**
     * Drops any existing LengthFilter before adding the new one, so only one limit applies, and
     * keeps all other filters. This adds a limit even when none was configured from XML.
     */
    fun setCounterMaxLength(maxLength: Int) {
        inputLayout.counterMaxLength = maxLength
        inputText.filters = inputText.filters
            .filterNot { it is InputFilter.LengthFilter }
            .toTypedArray() + InputFilter.LengthFilter(maxLength)
    }

    var error: String?
        get() = inputLayout.error?.toString()
        set(error) {
            if (error != inputLayout.error) {
                inputLayout.error = error
            }
        }

    var text: String?
        get() = inputText.text?.toString()
        set(text) {
            // A null value is compared as an empty string, so clearing an already empty field does
            // nothing. Skipping equal text avoids setText, which would fire the text watchers, and
            // so keeps binding updates from looping.
            if ((text ?: "") != inputText.text?.toString()) {
                inputText.setText(text)
            }
        }

    fun setSelection(index: Int) {
        inputText.setSelection(index)
    }

    fun addTextWatcher(watcher: TextWatcher) {
        inputText.addTextChangedListener(watcher)
    }

    /**
     * Declared as a fun interface, so callers such as the binding helpers can pass a lambda.
     */
    fun interface OnTextChangedListener {
        fun onTextChanged(text: CharSequence?)
    }
}
