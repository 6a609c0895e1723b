/*
 * A closed set of screen error states: dismissed, loading, or an error that carries a connection
 * error type and a config step.
 */
package unnamed

/** 画面のエラー状態 */
public sealed interface ScreenErrorState {
    public object Dismissed : ScreenErrorState
    public object Loading : ScreenErrorState
    public data class Error(
        val errorType: ConnectionErrorType,
        /** config画面ステップ */
        val configStepEnum: ConfigStep
    ) : ScreenErrorState
}
