package unnamed

/** An FAQ answer's feedback link: the answer with the link markup replaced by its phrase, the phrase and the link target. */
data class FeedbackLink(val textWithoutLink: String, val linkPhrase: String, val url: String)

private val feedbackLinkPattern = Regex("""\[([^\]]+)]\(([^)\s]+)\)""")

/** The first `[phrase](url)` link of [text], or null when the text has none. */
fun extractFeedbackLink(text: String): FeedbackLink? {
    val match = feedbackLinkPattern.find(text) ?: return null
    val (phrase, url) = match.destructured
    return FeedbackLink(text.replaceRange(match.range, phrase), phrase, url)
}
