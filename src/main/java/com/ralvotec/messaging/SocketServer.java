/*
 * Listens on the local address and PORT and wraps each accepted socket in a SocketConversation
 * that shares this server's handler registry. It routes outgoing messages to clients by their
 * registered id. start registers the built-in handlers and runs bind, then accept, on a non-daemon
 * thread; if either fails, the thread's exception handler closes the server socket. The clients
 * map ties each live conversation to its id, and a conversation's connection listener removes it
 * when it ends. When the tray conversation ends with the tray enabled, a delayed thread may tell
 * the console to close.
 */
package com.ralvotec.messaging;

import com.ralvotec.behavior.messaging.Conversation;
import com.ralvotec.behavior.messaging.IMessage;
import com.ralvotec.behavior.messaging.MessageHandler;
import com.ralvotec.behavior.messaging.MessageServer;
import com.ralvotec.behavior.messaging.MessageTranslator;
import com.ralvotec.messaging.ping.ClientIdentificationHandler;
import com.ralvotec.messaging.ping.PingHandler;
import com.ralvotec.messaging.tray.ChangeScreenHandler;
import com.ralvotec.messaging.tray.CloseConsoleMessage;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import unnamed.Delays;
import unnamed.HandlerRegistry;
import unnamed.Preferences;
import unnamed.ProcessRegistry;
import unnamed.SocketConstants;
import unnamed.ThreadExceptionHandler;
import unnamed.Timeouts;
import unnamed.Closeables;

public class SocketServer implements MessageServer, Runnable {

	private static final Logger LOGGER = LogManager.getLogger(SocketServer.class);

	/**
	 * Shared by every accepted conversation and read at each dispatch, so a handler added here
	 * also reaches conversations already running.
	 */
	private final HandlerRegistry<MessageHandler> listeners = new HandlerRegistry<>();

	private ServerSocket serverSocket = null;
	/**
	 * Concurrent because conversations remove themselves from other threads while the accept
	 * thread adds. The value is the client id, or the empty string before registerClient.
	 */
	private final Map<Conversation, String> clients = new ConcurrentHashMap<>();
	private final MessageTranslator babelFish;

	public SocketServer(MessageTranslator babelFish)
	{
		this.babelFish = babelFish;
	}

	/**
	 * Handlers go into the shared registry before the thread starts, so they are in place before
	 * the first connection is accepted.
	 */
	public void start()
	{
		addHandler(new PingHandler());
		addHandler(new ClientIdentificationHandler());
		addHandler(new ChangeScreenHandler(ChangeScreenHandler.CONTEXT_FORWARD));

		// Not a daemon, so an accepting server keeps the JVM running.
		Thread serverThread = new Thread(this, SocketConstants.SOCKET_SERVER_THREAD_NAME);
		serverThread.setUncaughtExceptionHandler(new ThreadExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable throwable)
			{
				super.uncaughtException(thread, throwable);
				Closeables.closeAll(serverSocket);
			}
		});
		serverThread.start();
	}

	@Override
	public void run() {
		bindServerSocket();
		acceptConnections();
	}

	private void bindServerSocket()
	{
		LOGGER.trace("Socket server is initializing the communication socket.");
		try {
			InetAddress addr = InetAddress.getByName(SocketConstants.LOCALHOST_ADDRESS);
			serverSocket = new ServerSocket();
			serverSocket.setReuseAddress(true);
			// Address reuse is set before bind, and a backlog of 1000 pending connections is
			// requested.
			serverSocket.bind(new InetSocketAddress(addr, SocketConstants.PORT), 1000);
		} catch(IOException ex) {
			// Rethrown unchecked so it reaches the thread's uncaught-exception handler.
			throw new RuntimeException("Socket server failed to initialize communication socket", ex);
		}
	}

	private void acceptConnections()
	{
		LOGGER.trace("Socket server is receiving connections on the communication socket.");
		try {
			while(true) {
				LOGGER.trace("Waiting for another connection...");
				// Blocks until a client connects; closing serverSocket makes it throw, ending the
				// loop.
				Socket conversationSocket = serverSocket.accept();
				handleConnection(conversationSocket);
			}
		} catch(IOException ex) {
			throw new RuntimeException("Socket server crashed while waiting or processing new connections", ex);
		}
	}

	/**
	 * The id is the client count at this moment, e.g. with two live conversations the new one gets
	 * 2. The listener is set and the entry put before startReceiving, so a stream failure during
	 * start still finds and removes the entry.
	 */
	private synchronized void handleConnection(Socket conversationSocket)
	{
		LOGGER.trace("Socket server received a new socket connection.");

		SocketConversation conversation = new SocketConversation(clients.size(), conversationSocket, babelFish, listeners);
		conversation.setConnectionListener(() -> {
			clients.remove(conversation);

			// When the tray disconnects and has not reconnected after a delay, the console is told to close.
			if(SocketConstants.ISOBTRAY_ID.equals(conversation.getIdentifier()) && Preferences.TRAY_ENABLED.get()) {
				Thread closeConsoleThread = new Thread(() -> {

					// The wait gives the tray time to come back. The process check and the
					// preference are read again afterwards, so a restarted tray or a tray turned
					// off meanwhile keeps the console open.
					Delays.waitFor(Timeouts.Defaults.Formatter.CLOSE_CONSOLE_DELAY.getMillis());

					if(!ProcessRegistry.INSTANCE.getInstance().isRunning("isobtray")) {
						if(Preferences.TRAY_ENABLED.get()) {
							sendToConsole(new CloseConsoleMessage());
						}
					}
				}, "CloseConsoleThread");
				closeConsoleThread.setDaemon(true);
				closeConsoleThread.start();
			}
		});

		clients.put(conversation, "");

		conversation.startReceiving();
	}

	public void addHandler(MessageHandler handler) {
		listeners.add(handler);
	}

	public void removeHandler(MessageHandler handler) {
		listeners.remove(handler);
	}

	/**
	 * True means the id was stored: replace returns the previous value, the empty string or an
	 * earlier id, so non-null means the conversation was present. A second call for the same
	 * conversation overwrites its id.
	 */
	@Override
	public synchronized boolean registerClient(Conversation conversation, String clientId)
	{
		// Every client except the backup location provider may be registered only once.
		if(!SocketConstants.NEW_BACKUP_LOCATION_PROVIDER_ID.equals(clientId)) {
			if(hasClient(clientId)) {
				return false;
			}
		}
		// A conversation that has already ended is no longer among the clients, and stays out.
		return clients.replace(conversation, clientId) != null;
	}

	/**
	 * Scans every entry, so the cost grows with the number of connected clients.
	 */
	@Override
	public synchronized boolean hasClient(String clientId)
	{
		return clients.entrySet().stream()
				.anyMatch(entry -> clientId.equals(entry.getValue()));
	}

	/**
	 * Returns the first match or null; for the backup location provider id, which may be
	 * registered several times, that is whichever entry iteration reaches first.
	 */
	public synchronized Conversation findConversation(String clientId)
	{
		Optional<Map.Entry<Conversation, String>> result = clients.entrySet().stream()
				.filter(conversation -> clientId.equals(conversation.getValue()))
				.findFirst();

		return result.isPresent() ? result.get().getKey() : null;
	}

	@Override
	public synchronized boolean sendToConsole(IMessage message)
	{
		return sendTo(message, SocketConstants.CONSOLE_CLIENT_ID);
	}

	public synchronized boolean sendToTray(IMessage message)
	{
		return sendTo(message, SocketConstants.ISOBTRAY_ID);
	}

	public synchronized boolean sendToDriver(IMessage message)
	{
		return sendTo(message, SocketConstants.DRIVER_ID);
	}

	/**
	 * False only means no conversation holds the id; true means the message was handed over,
	 * though write failures are logged and not reported here.
	 */
	private synchronized boolean sendTo(IMessage message, String identifier)
	{
		Conversation conversation = findConversation(identifier);
		if(conversation == null) {
			return false;
		}
		conversation.sendMessage(message);
		return true;
	}
}
