package unnamed;

import android.widget.CompoundButton;

public abstract class CompoundButtonUtils {
    /**
     * Sets the checked state only when it differs from the current one.
     */
    public static void setCheckedIfChanged(CompoundButton compoundButton, boolean state) {
        if (compoundButton.isChecked() != state) {
            compoundButton.setChecked(state);
        }
    }
}
