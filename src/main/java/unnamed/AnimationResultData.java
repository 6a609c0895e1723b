/*
 * Immutable pair of an animation's end state and the cause that ended it; both fields are final
 * and public, the getters return them, and toString prints the reason before the state.
 */
package unnamed;

/**
 * Represents the result of an animation: how it ended and its final state.
 */
public final class AnimationResultData {
    public static final int $stable = 0;
    public final AnimationEndState endState;
    public final AnimationEndCause endReason;

    public AnimationResultData(AnimationEndState endState, AnimationEndCause endReason) {
        this.endState = endState;
        this.endReason = endReason;
    }

    public final AnimationEndCause getEndReason() {
        return endReason;
    }

    public final AnimationEndState getEndState() {
        return endState;
    }

    @Override
    public String toString() {
        return "AnimationResult(endReason=" + endReason + ", endState=" + endState + ")";
    }
}
