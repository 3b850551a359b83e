package unnamed;

import com.ralvotec.behavior.messaging.IMessage;
import com.ralvotec.messaging.tray.TrayStateMessage;

/**
 * What the tray is told when it identifies.
 */
public class TrayState {

    public IMessage toMessage() {
        return new TrayStateMessage(Preferences.TRAY_ENABLED.get());
    }

}
