/*
 * Handler that passes each Message it handles, together with the stored service, to the static
 * MessageService.dispatchMessage; the looper goes to the superclass constructor.
 */
package unnamed;

import android.os.Looper;
import android.os.Message;

import com.google.android.gms.internal.cloudmessaging.zzf;

public final class MessengerHandler extends zzf {
    public final MessageService service;

    public MessengerHandler(MessageService messageService, Looper looper) {
        super(looper);
        this.service = messageService;
    }

    @Override
    public final void handleMessage(Message message) {
        MessageService.dispatchMessage(this.service, message);
    }
}
