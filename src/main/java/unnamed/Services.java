/*
 * Single shared holder for the service's tray state, driver bridge and message server. The server
 * is volatile and stays null until ServiceMain.main sets it.
 */
package unnamed;

import com.ralvotec.behavior.messaging.MessageServer;

/**
 * The service's shared parts; the service's start hands over the running server.
 */
public enum Services {
    INSTANCE;

    private final TrayState trayState = new TrayState();
    private final DriverBridge driverBridge = new DriverBridge();
    private volatile MessageServer conversationManager;

    public MessageServer getConversationManager() {
        return conversationManager;
    }

    public void setConversationManager(MessageServer conversationManager) {
        this.conversationManager = conversationManager;
    }

    public TrayState getTrayState() {
        return trayState;
    }

    public DriverBridge getDriverBridge() {
        return driverBridge;
    }

}
