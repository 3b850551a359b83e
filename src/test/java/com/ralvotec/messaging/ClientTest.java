/*
 * Tests SocketClient against a real SocketServer in a fixed order. The first test installs the
 * service and connects the tray launcher, and the other two reuse that static server and launcher,
 * so they fail if run alone. Each wait is bounded, so a stuck connection fails the test instead of
 * hanging it.
 */
package com.ralvotec.messaging;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.SocketConstants.ISOBTRAY_ID;
import static unnamed.SocketConstants.NEW_BACKUP_LOCATION_PROVIDER_ID;
import static unnamed.SocketConstants.TRAY_LAUNCHER_ID;

import com.ralvotec.messaging.tray.ChangeScreenHandler;
import com.ralvotec.messaging.tray.ChangeScreenMessage;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import unnamed.SocketConstants;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ClientTest {

    @TempDir
    static Path folder;

    private static SocketServer server;
    private static SocketClient launcher;

    @Test
    @Order(1)
    void clientRetriesAndInstallsAMissingServiceUntilItConnects() throws Exception {
        Path installed = folder.resolve("installed");
        // The service binary points at a missing file, so the launcher is expected to run the
        // install command, here a touch that creates the installed file.
        System.setProperty("service.binary", folder.resolve("missing").toString());
        System.setProperty("service.install", "touch " + installed);
        launcher = new SocketClient(new JaxbMessageTranslator(), TRAY_LAUNCHER_ID);
        Thread connecting = new Thread(launcher::start);
        connecting.start();

        // The service is started only after the install has run, so the launcher must keep
        // retrying until then.
        Peer.until(() -> Files.exists(installed));
        server = Peer.startService();

        // Once the server is up, start must return within ten seconds with the launcher
        // registered.
        connecting.join(10000);
        assertFalse(connecting.isAlive());
        assertTrue(server.hasClient(TRAY_LAUNCHER_ID));

        // a second client under that id is turned away, and its start ends
        Thread turnedAway = new Thread(new SocketClient(new JaxbMessageTranslator(), TRAY_LAUNCHER_ID)::start);
        // A daemon, so if start never returned this thread would not keep the test JVM alive.
        turnedAway.setDaemon(true);
        turnedAway.start();
        turnedAway.join(10000);
        assertFalse(turnedAway.isAlive());
    }

    @Test
    @Order(2)
    void clientWithoutPongDisconnects() throws Exception {
        SocketClient provider = new SocketClient(new JaxbMessageTranslator(), NEW_BACKUP_LOCATION_PROVIDER_ID);
        CountDownLatch providerGone = new CountDownLatch(1);
        CountDownLatch launcherGone = new CountDownLatch(1);
        provider.getDisconnectListeners().add(providerGone::countDown);
        launcher.getDisconnectListeners().add(launcherGone::countDown);
        provider.start();

        // the service answers no ping from the tray
        server.findConversation(NEW_BACKUP_LOCATION_PROVIDER_ID).setIdentifier(ISOBTRAY_ID);

        // Unanswered pings must end the provider's connection within 15 seconds, while the
        // launcher stays connected for at least the next second.
        assertTrue(providerGone.await(15, SECONDS));
        assertFalse(launcherGone.await(1, SECONDS));
    }

    @Test
    @Order(3)
    void clientCallsWorkOnTheLiveConnection() throws Exception {
        // Two handlers of one class: the removed one must stay unmarked, which shows removeHandler
        // took it out.
        ChangeScreenHandler removed = new ChangeScreenHandler(ChangeScreenHandler.CONTEXT_MARK);
        ChangeScreenHandler marking = new ChangeScreenHandler(ChangeScreenHandler.CONTEXT_MARK);
        launcher.addHandler(removed);
        launcher.removeHandler(removed);
        launcher.addHandler(marking);

        // with no console connected the service sends the screen change back
        launcher.sendMessage(new ChangeScreenMessage(ChangeScreenMessage.ABOUT));
        Peer.until(marking::isMarked);
        assertFalse(removed.isMarked());
        // The client's conversation carries the server's name as its identifier.
        assertEquals(SocketConstants.SOCKET_SERVER_NAME, launcher.getConversation().getIdentifier());

        CountDownLatch told = new CountDownLatch(1);
        launcher.getDisconnectListeners().add(told::countDown);
        launcher.disconnect();
        assertTrue(told.await(5, SECONDS));
        // After the disconnect, the server must drop the launcher's registration as well.
        Peer.until(() -> !server.hasClient(TRAY_LAUNCHER_ID));
    }
}
