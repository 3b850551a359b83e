package com.ralvotec.messaging;

import static com.ralvotec.messaging.Peer.changeScreen;
import static com.ralvotec.messaging.Peer.until;
import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvotec.messaging.tray.CloseConsoleMessage;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.scene.text.Text;
import javafx.stage.Stage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import unnamed.SocketConstants;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ConsoleTest {

    @TempDir
    static Path folder;

    private static Path preferences;
    private static SocketServer server;
    private static Stage stage;

    @BeforeAll
    static void startConsole() throws Exception {
        preferences = folder.resolve("preferences.properties");
        Files.writeString(preferences, "version=2.1");
        // Set before anything reads preferences; each read reopens the file, so rewriting it later
        // changes the version mid-test.
        System.setProperty("preferences.file", preferences.toString());
        server = Peer.startService();
        CountDownLatch started = new CountDownLatch(1);
        Platform.startup(() -> {
            stage = new Stage();
            new ConsoleMain.Window().start(stage);
            started.countDown();
        });
        // Blocks until the window has started on the JavaFX thread.
        started.await();
    }

    @AfterAll
    static void stopTray() {
        ProcessHandle.current().descendants().forEach(ProcessHandle::destroy);
    }

    @Test
    @Order(1)
    void consoleStartsTheTray() {
        // the tray stand-in, started by the console's StartTrayHandler, identifies
        until(() -> server.hasClient(SocketConstants.ISOBTRAY_ID));
    }

    @Test
    @Order(2)
    void changeScreenShowsTheNamedScreen() throws Exception {
        HttpServer updates = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        updates.createContext("/filehopper/updates/notes.2.1", exchange -> {
            byte[] notes = "Faster backups".getBytes(UTF_8);
            exchange.sendResponseHeaders(200, notes.length);
            exchange.getResponseBody().write(notes);
            exchange.close();
        });
        updates.start();
        // The JDK now sends every HTTP URL request to this local server, so the release-notes URL
        // is answered by the context above whatever its host.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(updates.getAddress().getPort()));

        shows("settings", "Settings");
        // An unknown screen name is expected to leave the console screen showing.
        shows("no such screen", "Console");
        shows("just_updated", "Just updated", "Version 2.1", "Faster backups");
        Files.writeString(preferences, "version=2.2");
        // No context serves the 2.2 notes path, and the test expects an empty notes line.
        shows("just_updated", "Just updated", "Version 2.2", "");
        updates.stop(0);
    }

    @Test
    @Order(3)
    void closeConsoleClosesTheWindowUnlessAHandlerConsumesIt() throws Exception {
        CountDownLatch requested = new CountDownLatch(1);
        stage.setOnCloseRequest(event -> {
            event.consume();
            requested.countDown();
        });
        // The first close request is consumed, so the window must still be showing; once the
        // handler is cleared, the second request closes it.
        assertTrue(server.sendToConsole(new CloseConsoleMessage()));
        assertTrue(requested.await(5, SECONDS));
        assertTrue(stage.isShowing());

        stage.setOnCloseRequest(null);
        assertTrue(server.sendToConsole(new CloseConsoleMessage()));
        until(() -> !stage.isShowing());
    }

    private static void shows(String screen, String... lines) throws Exception {
        // An unidentified connection that sends one change-screen line and is closed after the
        // screen is checked.
        try (Peer sender = new Peer()) {
            sender.send(changeScreen(screen));
            until(() -> List.of(lines).equals(onFx(() -> stage.getScene().getRoot().getChildrenUnmodifiable().stream()
                    .map(node -> ((Text) node).getText())
                    .collect(Collectors.toList()))));
        }
    }

    /**
     * Runs the supplier on the JavaFX thread and waits for its result, since the scene graph is
     * read there.
     */
    private static <T> T onFx(Supplier<T> task) {
        return CompletableFuture.supplyAsync(task, Platform::runLater).join();
    }
}
