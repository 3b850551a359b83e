/*
 * Tests a socket messaging service that is started once for the whole class and driven through
 * Peer clients, which send raw text and wait for expected replies. Each test opens its peers in
 * try-with-resources, and after each test the console, tray and driver ids must all be released so
 * the next test can register them again. The tests cover the framing of newline-terminated
 * messages, client identification, the routing of screen changes and sends that the server starts
 * itself.
 */
package com.ralvotec.messaging;

import static com.ralvotec.messaging.Peer.PING;
import static com.ralvotec.messaging.Peer.PONG;
import static com.ralvotec.messaging.Peer.changeScreen;
import static com.ralvotec.messaging.Peer.until;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.SocketConstants.CONSOLE_CLIENT_ID;
import static unnamed.SocketConstants.DRIVER_ID;
import static unnamed.SocketConstants.ISOBTRAY_ID;
import static unnamed.SocketConstants.NEW_BACKUP_LOCATION_PROVIDER_ID;
import static unnamed.SocketConstants.TRAY_LAUNCHER_ID;

import com.ralvotec.messaging.ping.PingMessage;
import com.ralvotec.messaging.tray.ChangeScreenMessage;

import java.util.concurrent.CountDownLatch;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import unnamed.Services;

class ServiceTest {

    /**
     * Reply that the tray receives after identifying.
     */
    private static final String TRAY_STATE = "<trayStateMessage><enabled>true</enabled></trayStateMessage>";

    private static SocketServer server;

    @BeforeAll
    static void startService() {
        // Set before startService runs, so the value is already in place when the service comes
        // up.
        System.setProperty("closeConsoleDelay", "300");
        server = Peer.startService();
    }

    @AfterEach
    void clientsHaveLeft() {
        // Polls until all three ids are gone, because a later identification under an id that is
        // still held could be refused, as the second console in
        // identificationRegistersAndAnswersEachClient is.
        until(() -> !server.hasClient(CONSOLE_CLIENT_ID) && !server.hasClient(ISOBTRAY_ID) && !server.hasClient(DRIVER_ID));
    }

    @Test
    void messagesAreLinesHoweverTheBytesArrive() throws Exception {
        try (Peer peer = new Peer()) {
            // Half a message, a pause, then the rest: the reply may come only after the newline
            // arrives.
            peer.send("<pingMes");
            Thread.sleep(200);
            peer.send("sage/>\n");
            peer.await(PONG);

            // Two messages in one write must give two replies.
            peer.send(PING + PING);
            peer.await(PONG);
            peer.await(PONG);

            // one full 1024-byte read whose last byte is the newline
            peer.send("<pingMessage/>" + " ".repeat(1024 - "<pingMessage/>\n".length()) + "\n");
            peer.await(PONG);

            // An unparseable line must not end the connection, so the ping after it is still
            // answered.
            peer.send("not a message\n" + PING);
            peer.await(PONG);
        }
    }

    @Test
    void peerClosingEndsTheConversationAndTellsItsListener() throws Exception {
        SocketClient client = new SocketClient(new JaxbMessageTranslator(), TRAY_LAUNCHER_ID);
        CountDownLatch told = new CountDownLatch(1);
        client.getDisconnectListeners().add(told::countDown);
        client.start();

        // Ends the conversation from the server side, and the client must notice this on its own.
        server.findConversation(TRAY_LAUNCHER_ID).disconnect();

        // Fails if the listener is not called within five seconds.
        assertTrue(told.await(5, SECONDS));
    }

    @Test
    void serviceTakesEveryConnection() throws Exception {
        try (Peer first = new Peer(); Peer second = new Peer()) {
            // The second connection sends first, so a reply cannot depend on the order in which
            // connections were accepted.
            second.send(PING);
            first.send(PING);
            second.await(PONG);
            first.await(PONG);
        }
    }

    @Test
    void identificationRegistersAndAnswersEachClient() throws Exception {
        try (Peer console = new Peer(CONSOLE_CLIENT_ID); Peer tray = new Peer(ISOBTRAY_ID); Peer driver = new Peer(DRIVER_ID)) {
            console.await(PONG);
            tray.await(TRAY_STATE);
            // The driver gets no reply, so the test polls until its conversation is registered and
            // is the same one the driver bridge holds.
            until(() -> server.findConversation(DRIVER_ID) != null
                    && Services.INSTANCE.getDriverBridge().getConversation() == server.findConversation(DRIVER_ID));
            try (Peer secondConsole = new Peer(CONSOLE_CLIENT_ID)) {
                // A second client with the console id is refused and its connection is ended.
                assertTrue(secondConsole.ended());
            }
            // This id may be held by two clients at once, and both are answered.
            try (Peer provider = new Peer(NEW_BACKUP_LOCATION_PROVIDER_ID); Peer secondProvider = new Peer(NEW_BACKUP_LOCATION_PROVIDER_ID)) {
                provider.await(PONG);
                secondProvider.await(PONG);
            }
            // clients that leave at once leave their id free
            for (int leaving = 0; leaving < 10; leaving++) {
                new Peer(TRAY_LAUNCHER_ID).close();
            }
            // Gives the server time to drop the ten closed launchers before the id is used again.
            Thread.sleep(500);
            try (Peer launcher = new Peer(TRAY_LAUNCHER_ID)) {
                launcher.await(PONG);
            }
        }
    }

    @Test
    void changeScreenGoesToTheConsoleOrBackToItsSender() throws Exception {
        try (Peer sender = new Peer()) {
            // With no console connected, the screen change comes back to its sender.
            sender.send(changeScreen("backup"));
            sender.await("<screen>backup</screen>");
            try (Peer console = new Peer(CONSOLE_CLIENT_ID)) {
                console.await(PONG);
                sender.send(changeScreen("restore"));
                console.await("<screen>restore</screen>");
                // Once a console exists, the change is forwarded there and the sender's connection
                // ends.
                assertTrue(sender.ended());
            }
        }
    }

    @Test
    void trayLeavingClosesTheConsole() throws Exception {
        try (Peer console = new Peer(CONSOLE_CLIENT_ID)) {
            console.await(PONG);
            try (Peer tray = new Peer(ISOBTRAY_ID)) {
                tray.await(TRAY_STATE);
            }
            console.await("<closeConsoleMessage/>");
        }
    }

    @Test
    void serviceSendsReachTheRegisteredClient() throws Exception {
        // No driver is registered yet, so the send reports false.
        assertFalse(server.sendToDriver(new PingMessage()));
        try (Peer tray = new Peer(ISOBTRAY_ID); Peer driver = new Peer(DRIVER_ID)) {
            tray.await(TRAY_STATE);
            // Waits for the driver's registration, because it sends nothing the test could await.
            until(() -> server.hasClient(DRIVER_ID));
            assertTrue(server.sendToTray(new ChangeScreenMessage(ChangeScreenMessage.SUPPORT)));
            tray.await("<screen>support</screen>");
            assertTrue(server.sendToDriver(new PingMessage()));
            driver.await("<pingMessage/>");
        }
    }
}
