/*
 * Converts a remote TextInput primitive response into an EmbedContent.TextInputField, normalizing
 * its data type string and supplying defaults for missing flags.
 */
package unnamed

import com.seldevel.data.remote.seldevel.response.step.primitive.PrimitiveResponse

/**
 * Matching is exact and case-sensitive, so null, unknown values or a variant such as "Email" all
 * fall back to TEXT.
 */
fun parseDataType(dataType: String?): TextInputDataType {
    return when (dataType) {
        "address" -> TextInputDataType.ADDRESS
        "url" -> TextInputDataType.URL
        "phone" -> TextInputDataType.PHONE
        "name" -> TextInputDataType.NAME
        "number" -> TextInputDataType.NUMBER
        "email" -> TextInputDataType.EMAIL
        "text" -> TextInputDataType.TEXT
        else -> TextInputDataType.TEXT
    }
}

/**
 * Maps a TextInput primitive into an [EmbedContent.TextInputField] object
 */
fun PrimitiveResponse.TextInputPrimitiveResponse.toTextInputField(): EmbedContent.TextInputField {
    // A missing required becomes false and a missing numberOfLines becomes 1. errorLabel,
    // placeholder and cursorColor stay null when absent, while label and both styles are converted
    // without a null check.
    return EmbedContent.TextInputField(
        id = id,
        style = style.toStyle(),
        label = label.toTextContent(),
        errorLabel = errorLabel?.toTextContent(),
        placeholder = placeholder?.toTextContent(),
        defaultValue = defaultValue,
        required = required ?: false,
        numberOfLines = numberOfLines ?: 1,
        maxLength = maxLength,
        dataType = parseDataType(dataType),
        textFieldStyle = textFieldStyle.toStyle(),
        cursorColor = cursorColor?.toColorPair(),
        attributeName = attributeName
    )
}
