/*
 * A toggle that keeps click, start and stop handlers, exposes the start handler as a labeled
 * semantics action, and feeds the start and stop handlers into tap detection. update() swaps in
 * new parameters. It invalidates when the label changes or when onStart switches between set and
 * unset. It asks the base to refresh its state when either handler switches between set and unset
 * or when the enabled flag differs from the current active state.
 */
package unnamed

/**
 * クリック・onStart・onStop の各操作を受け付けるトグル。
 * onStart は label 付きのセマンティクスアクションとしても登録される。
 */
internal class PlaybackToggle(
    onClick: () -> Unit,
    label: String, onStart: (() -> Unit)?, onStop: (() -> Unit)?,
    sliderState: SliderState, colors: ToggleColors, enabled: Boolean,
    subLabel: String, labels: ToggleLabels,
) : ToggleBase(sliderState, colors, enabled,
    subLabel = subLabel, labels = labels, onClick = onClick),
    ToggleActions {

    /** onStart のセマンティクスアクションに付けるラベル。update() で変更されるため var */
    private var label: String = label
    /** ジェスチャーのハンドラ。update() で変更されるため var */
    private var onStart: (() -> Unit)? = onStart
    private var onStop: (() -> Unit)? = onStop

    override fun bindActions(receiver: SemanticsPropertyReceiver) {
        // The action is registered only if onStart is set at binding time. If onStart later
        // becomes null, the lambda does nothing but still returns true.
        if (onStart != null) {
            SemanticsHelper.setLabeledAction(receiver, label) {
                onStart?.invoke()
                true
            }
        }
    }

    override suspend fun observeState(bleScanner: BleScanner) {
        // ハンドラは呼び出された時点のプロパティ値を使う
        val scanner = bleScanner
        // Each choice is null unless the toggle is active and the handler is present when
        // observation starts. A non-null choice reads the current property when it fires.
        val blStopChoice: ((PointerOffset) -> Unit)? =
            if (isActive() && onStop != null) { { _ -> onStop?.invoke() } } else null
        val blStartChoice: ((PointerOffset) -> Unit)? =
            if (isActive() && onStart != null) { { _ -> onStart?.invoke() } } else null
        ScanRequester.detectTaps(scanner, blStopChoice, blStartChoice,
            onPress = { press, offset -> if (isActive()) handlePress(press, offset) },
            onTap = { _ -> if (isActive()) pressAction()() })
    }

    fun update(
        onClick: () -> Unit,
        label: String, onStart: (() -> Unit)?, onStop: (() -> Unit)?,
        sliderState: SliderState, colors: ToggleColors, enabled: Boolean,
        subLabel: String, labels: ToggleLabels,
    ) {
        if (this.label != label) {
            this.label = label
            Invalidator.invalidate(this)
        }
        var requireRefresh = false

        // Only a switch between null and non-null counts. Replacing one onStart lambda with
        // another neither resets nor refreshes.
        if ((this.onStart == null) != (onStart == null)) {
            resetState()
            Invalidator.invalidate(this)
            requireRefresh = true
        }
        this.onStart = onStart
        if ((this.onStop == null) != (onStop == null)) {
            requireRefresh = true
        }
        this.onStop = onStop

        // Checked before applyParameters is called, comparing the current active state with the
        // incoming enabled flag.
        if (this.isActive() != enabled) {
            requireRefresh = true
        }
        super.applyParameters(sliderState, colors, enabled, subLabel, labels, onClick)

        // refreshState runs after applyParameters, so it sees the newly applied values.
        if (requireRefresh) {
            super.refreshState()
        }
    }

}
