package unnamed

import org.koin.core.parameter.ParametersHolder

/**
 * Resolves the [RegisterUseCase] through the given component when the lazy property is first read.
 */
internal class UseCaseLazyInitializer(
    private val koinComponent: uk9,
    private val qualifier: g9d?,
    private val parameters: (() -> ParametersHolder)?
) : () -> RegisterUseCase {

    override fun invoke(): RegisterUseCase {
        // Null qualifier and parameters are passed through unchanged to the lookup.
        return koinComponent.getKoin().j().d().e(
            RegisterUseCase::class,
            qualifier,
            parameters
        )
    }
}
