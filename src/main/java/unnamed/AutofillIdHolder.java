/*
 * Wraps an AutofillId in a field typed Object; getAutofillId casts it back, and wrap is a static
 * shortcut for the constructor.
 */
package unnamed;

import android.view.autofill.AutofillId;

public class AutofillIdHolder {

    public final Object value;

    public AutofillIdHolder(AutofillId value) {
        this.value = value;
    }

    public static AutofillIdHolder wrap(AutofillId value) {
        return new AutofillIdHolder(value);
    }

    public AutofillId getAutofillId() {
        return (AutofillId) this.value;
    }
}
