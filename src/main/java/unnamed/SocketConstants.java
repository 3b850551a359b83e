/*
 * Shared settings for the local socket messaging: thread names, address and port, timings,
 * encoding, and the client IDs that the handlers switch on.
 */
package unnamed;

public interface SocketConstants {

    String SOCKET_SERVER_THREAD_NAME = "SocketServerThread";
    String SOCKET_CONVERSATION_THREAD_NAME = "SocketConversationThread";
    String PING_THREAD_NAME = "PingThread";

    String LOCALHOST_ADDRESS = "127.0.0.1";
    int PORT = 9560;
    int TIMEOUT_MILLIS = 1 * 1000;
    int BUFFER_SIZE = 64 * 1024;
    String NEWLINE = "\n";
    String ENCODING = "utf-8";

    /**
     * Both values are in milliseconds; the timeout is twelve times the interval, 60 units against
     * 5.
     */
    long PING_INTERVAL = 5L * Durations.Standard.Unit.SECOND.millis();
    long PING_TIMEOUT = 60L * Durations.Standard.Unit.SECOND.millis();

    String SOCKET_SERVER_NAME = "Socket Server";
    /**
     * Client IDs must match exactly, because the handlers compare them with equals and with string
     * switches.
     */
    String CONSOLE_CLIENT_ID = "Console Client";
    String TRAY_LAUNCHER_ID = "Tray Launcher";
    String NEW_BACKUP_LOCATION_PROVIDER_ID = "New Backup Location Provider";
    String ISOBTRAY_ID = "isobtray";
    String DRIVER_ID = "isdriver version=1.5";

    String OK = "ok";
    String STATUS_OK = "status " + OK;

    String PING = "PING";

}
