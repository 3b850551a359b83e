/*
 * Test helper that talks to the service over a raw socket, writing each message as one
 * newline-ended XML line and reading replies line by line. Its static methods start the service
 * and poll conditions. Reads time out after five seconds, so await and ended cannot block forever.
 */
package com.ralvotec.messaging;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.function.BooleanSupplier;

import unnamed.Services;
import unnamed.SocketConstants;
import unnamed.Threads;

/**
 * A client that writes and reads the service's lines of XML itself.
 */
class Peer implements AutoCloseable {

    static final String PING = "<pingMessage/>\n";
    static final String PONG = "<pingResponseMessage/>";

    /**
     * The socket connects when the Peer is created, so the service must already be accepting
     * connections.
     */
    private final Socket socket = new Socket(SocketConstants.LOCALHOST_ADDRESS, SocketConstants.PORT);
    private final BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), UTF_8));

    Peer() throws IOException {
        socket.setSoTimeout(5000);
    }

    Peer(String clientId) throws IOException {
        this();
        // Sends the identification line before any other message.
        send("<clientIdentificationMessage><clientId>" + clientId + "</clientId></clientIdentificationMessage>\n");
    }

    static String changeScreen(String screen) {
        return "<changeScreenMessage><screen>" + screen + "</screen></changeScreenMessage>\n";
    }

    /**
     * Starts the service as its program does and waits until it takes connections.
     */
    static SocketServer startService() {
        // Starts the server and stores it in Services, then polls with a throwaway connection
        // until the port accepts.
        ServiceMain.main(new String[0]);
        until(() -> {
            try (Socket probe = new Socket(SocketConstants.LOCALHOST_ADDRESS, SocketConstants.PORT)) {
                return true;
            } catch (IOException ex) {
                return false;
            }
        });
        return (SocketServer) Services.INSTANCE.getConversationManager();
    }

    static void until(BooleanSupplier condition) {
        // Checks the condition every 50 ms and fails the test once 15 seconds pass; a condition
        // that is already true returns at once.
        for (long end = System.currentTimeMillis() + 15000; !condition.getAsBoolean(); ) {
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            Threads.sleep(50);
        }
    }

    void send(String raw) throws IOException {
        socket.getOutputStream().write(raw.getBytes(UTF_8));
    }

    /**
     * Reads lines until one holds the text.
     */
    void await(String text) throws IOException {
        // Lines without the text are dropped. End of stream means the service closed first, and
        // five silent seconds throw SocketTimeoutException.
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            if (line.contains(text)) {
                return;
            }
        }
        fail("the service ended the connection before sending " + text);
    }

    /**
     * Whether the service ends the connection within the read timeout.
     */
    boolean ended() throws IOException {
        try {
            while (reader.readLine() != null) {
                // lines before the end don't matter here
            }
            // readLine returned null: the service closed the connection.
            return true;
        } catch (SocketTimeoutException ex) {
            // Five seconds passed with the connection still open.
            return false;
        }
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }
}
