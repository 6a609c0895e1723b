/*
 * Resolves a typeface for a family, weight, style and synthesis. The font matcher normalises these
 * into one request, which also carries the font loader's cache key, and the request is then loaded
 * through the font cache. Inside the cache's load block, the async loader is tried first and the
 * resource loader second. If both return null, an IllegalStateException is thrown. Both loaders
 * receive a fallback that resolves the same request again with the family cleared.
 */
package unnamed

internal class TypefaceResolver(
    val fontLoader: FontLoader,
    private val fontMatcher: FontMatcher = FontMatcher.create(),
    private val fontCache: FontCache = FontDefaults.fontCache(),
    private val memoryFontLoader: CoroutineRequestRunner = CoroutineRequestRunner(FontDefaults.asyncFontCache()),
    private val resourceFontLoader: TypefaceResolver2 = TypefaceResolver2()
) : TextDecoration.Resolver {
    // Fallback: resolves the same request again with the font family cleared.
    private val resolveLambda: (RequestPayload) -> Any? = { request ->
        resolveFont(request.copy(fontFamily = null)).value
    }

    override fun resolve(family: TextDecoration, weight: FontFamily, style: Int, synthesis: Int): State<Any?> = resolveFont(
        RequestPayload(
            fontFamily = fontMatcher.matchFontFamily(family),
            fontWeight = fontMatcher.matchFontWeight(weight),
            fontStyle = fontMatcher.matchFontStyle(style),
            fontSynthesis = fontMatcher.matchFontSynthesis(synthesis),
            resourceLoaderCacheKey = fontLoader.cacheKey()
        )
    )

    /**
     * The shouldCache flag supplied by the cache is passed unchanged to whichever loader runs.
     */
    private fun resolveFont(request: RequestPayload): State<Any?> = fontCache.load(request) { shouldCache ->
        memoryFontLoader.startRequest(
            request, fontLoader, shouldCache, resolveLambda
        ) ?: resourceFontLoader.resolve(
            request,
            fontLoader,
            shouldCache,
            resolveLambda
        ) ?: throw IllegalStateException("Could not load font")
    }
}
