package com.daldevio.designsystem.components.bottomsheet

import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.SpringSpec
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 바텀 시트(Bottom Sheet)의 표시 상태와 백 스택(Back Stack)을 관리하고 제어하는 핸들러 클래스입니다.
 *
 * [BottomSheetBackStack]과 [ModalBottomSheetStateWrapper]를 내부적으로 관리하며, 시트의 표시(Show),
 * 숨김(Hide), 그리고 백 스택 기반의 화면 전환(Navigation)을 담당합니다.
 * 코루틴 스코프를 사용하여 상태 변경을 비동기적으로 처리합니다.
 *
 * @param T 바텀 시트의 타입을 나타내는 제네릭입니다.
 * @property backStack 바텀 시트의 백 스택을 관리하는 [BottomSheetBackStack]입니다.
 * @property sheetState 모달 바텀 시트의 상태를 관리하는 [ModalBottomSheetStateWrapper]입니다.
 * @property coroutineScope 상태 변경 작업을 수행할 코루틴 스코프입니다.
 */
class BottomSheetHandler<T>(
    val backStack: BottomSheetBackStack<T>,
    val sheetState: ModalBottomSheetStateWrapper,
    private val coroutineScope: CoroutineScope
) {
    /**
     * 현재 백 스택의 최상단에 있는 바텀 시트 타입을 반환합니다.
     */
    val current: T? get() = backStack.current

    /** 상태 변경 발생 시 호출될 사용자 정의 리스너입니다. */
    private var actionListener: ((ModalBottomSheetStateAction) -> Unit)? = null
    /** 내부 로직 수행 시 리스너 호출을 일시적으로 차단하기 위한 플래그입니다. */
    private var suppressActions = false

    /**
     * [sheetState]에 등록될 액션 리스너입니다.
     * 내부적으로 발생하는 이벤트를 필터링하여 사용자가 등록한 [actionListener]로 전달합니다.
     */
    private val sheetActionListener: (ModalBottomSheetStateAction) -> Unit = { action ->
        if (!suppressActions) {
            actionListener?.invoke(action)
        }
    }

    /**
     * 현재 상태를 기반으로 새로운 바텀 시트를 백 스택에 추가하여 표시합니다.
     *
     * @param updateBlock 현재 바텀 시트 타입을 받아 새로운 타입을 반환하는 람다입니다.
     */
    fun addAndDisplayAnotherSheet(updateBlock: (T) -> T) {
        coroutineScope.launch {
            // The exception is thrown inside the coroutine, so it does not reach the caller of
            // this method.
            val currentSheet = backStack.current
                ?: throw IllegalStateException("Bottom sheet back stack is empty")
            val newSheet = updateBlock(currentSheet)
            backStack.push(newSheet)
        }
    }

    /**
     * 바텀 시트 백 스택을 비웁니다.
     */
    fun clearBackStack() {
        backStack.clear()
    }

    /**
     * 백 스택에서 이전 바텀 시트로 이동합니다.
     * 이동에 성공한 뒤 스택이 비어 있으면 숨김 액션을 전달합니다.
     *
     * @param onBackNavigationHandled 백 네비게이션 처리 성공 여부를 전달받는 콜백입니다.
     */
    fun goBack(onBackNavigationHandled: (Boolean) -> Unit = {}) {
        coroutineScope.launch {
            // While this runs, events from sheetState are held back from actionListener, so the
            // listener only sees the HIDING sent here.
            suppressActions = true
            // This calls the back stack's goBack(sheetState) extension, not this member, so it
            // does not recurse.
            val success = backStack.goBack(sheetState)
            if (success && backStack.isEmpty()) {
                // HIDING is reported only when the back step worked and left the stack empty; a
                // step back to an earlier sheet sends nothing.
                actionListener?.invoke(ModalBottomSheetStateAction.HIDING)
            }
            suppressActions = false
            onBackNavigationHandled(success)
        }
    }

    /**
     * 숨김 액션을 전달한 뒤 바텀 시트를 숨깁니다.
     */
    fun hideSheet() {
        coroutineScope.launch {
            suppressActions = true
            // The listener gets HIDING before the sheet starts to hide, not after it is gone.
            actionListener?.invoke(ModalBottomSheetStateAction.HIDING)
            backStack.hideSheet(sheetState)
            suppressActions = false
        }
    }

    /**
     * 등록된 사용자 액션 리스너를 제거합니다.
     */
    fun removeActionListener() {
        sheetState.removeActionListener()
        actionListener = null
    }

    /**
     * 현재 표시 중인 바텀 시트를 새로운 시트로 교체합니다. (Back Stack에서 Pop -> Push)
     *
     * @param updateBlock 현재 바텀 시트 타입을 받아 교체할 새로운 타입을 반환하는 람다입니다.
     */
    fun replaceCurrentSheet(updateBlock: (T) -> T) {
        coroutineScope.launch {
            val currentSheet = backStack.current
                ?: throw IllegalStateException("Bottom sheet back stack is empty")
            // updateBlock runs before pop, so if it throws, the stack keeps its current sheet.
            val newSheet = updateBlock(currentSheet)
            backStack.pop()
            backStack.push(newSheet)
        }
    }

    /**
     * 바텀 시트 상태 변경(열림, 닫힘 등)을 감지할 리스너를 설정합니다.
     *
     * @param listener 액션 발생 시 실행할 함수입니다.
     */
    fun setActionListener(listener: (action: ModalBottomSheetStateAction) -> Unit) {
        actionListener = listener
        // sheetState gets the filtering wrapper, not the raw listener, so suppressActions applies
        // to its events.
        sheetState.setActionListener(sheetActionListener)
    }

    /**
     * 지정된 타입의 바텀 시트를 표시합니다.
     *
     * @param sheetType 표시할 바텀 시트의 타입입니다.
     * @param isReplacing 기존 시트를 교체할지 여부입니다.
     */
    fun showSheet(sheetType: T, isReplacing: Boolean = false) {
        coroutineScope.launch {
            // Events from sheetState are muted so the listener gets exactly one HIDING (only if a
            // sheet was open) and then one SHOWING.
            suppressActions = true
            if (!backStack.isEmpty()) {
                // 기존에 열린 시트가 있으면 닫힘 액션 먼저 전송
                actionListener?.invoke(ModalBottomSheetStateAction.HIDING)
            }
            backStack.showSheet(sheetState, sheetType, isReplacing)
            actionListener?.invoke(ModalBottomSheetStateAction.SHOWING)
            suppressActions = false
        }
    }
}

/**
 * [BottomSheetHandler]를 생성하고 기억(Remember)합니다.
 *
 * @param T 바텀 시트의 타입입니다.
 * @param skipHalfExpanded 절반 확장 상태를 건너뛸지 여부입니다. (기본값: true)
 * @param initialValue 모달 시트의 초기 상태값입니다. (기본값: Hidden)
 * @param allowClose 시트 닫힘 동작 허용 여부입니다. (기본값: false)
 * @param animationSpec 상태 변경 애니메이션 사양입니다.
 * @return 생성된 [BottomSheetHandler] 인스턴스입니다.
 */
@Composable
fun <T> rememberBottomSheetHandler(
    skipHalfExpanded: Boolean = true,
    initialValue: ModalBottomSheetValue = ModalBottomSheetValue.Hidden,
    allowClose: Boolean = false,
    animationSpec: AnimationSpec<Float> = SpringSpec()
): BottomSheetHandler<T> {
    val backStack = rememberBottomSheetBackStack<T>()
    val coroutineScope = rememberCoroutineScope()
    val sheetState = rememberModalBottomSheetStateWrapper(
        initialValue = initialValue,
        skipHalfExpanded = skipHalfExpanded,
        allowCloseByOutsideClick = allowClose,
        animationSpec = animationSpec
    )
    // coroutineScope is not a key, because rememberCoroutineScope returns the same scope across
    // recompositions.
    return remember(backStack, sheetState) {
        BottomSheetHandler(
            backStack = backStack,
            sheetState = sheetState,
            coroutineScope = coroutineScope
        )
    }
}
