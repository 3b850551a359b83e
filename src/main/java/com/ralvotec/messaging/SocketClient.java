/*
 * Connects to a messaging server on the local address and PORT, retrying until a
 * SocketConversation is running, then checks the link with pings. start() loops on connectSocket
 * and startConversation, installs the service at most once, registers tray and console handlers,
 * and sends the client identification. It then waits for a first pong before starting a daemon
 * ping thread that runs run(). The conversation field is shared by start, the ping thread and
 * every delegating method, so none of them may be called before start has created it.
 */
package com.ralvotec.messaging;

import com.ralvotec.behavior.messaging.ClientConnection;
import com.ralvotec.behavior.messaging.Conversation;
import com.ralvotec.behavior.messaging.DisconnectListener;
import com.ralvotec.behavior.messaging.IMessage;
import com.ralvotec.behavior.messaging.MessageHandler;
import com.ralvotec.behavior.messaging.MessageTranslator;
import com.ralvotec.messaging.ping.ClientIdentificationMessage;
import com.ralvotec.messaging.ping.PingMessage;
import com.ralvotec.messaging.ping.PingResponseHandler;
import com.ralvotec.messaging.tray.CloseConsoleHandler;
import com.ralvotec.messaging.tray.StartTrayHandler;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import unnamed.Delays;
import unnamed.Durations;
import unnamed.ListenerRegistry;
import unnamed.ListenerRegistryImpl;
import unnamed.ListenerView;
import unnamed.ServiceConfig;
import unnamed.ServiceInstaller;
import unnamed.SocketConstants;
import unnamed.ThreadExceptionHandler;
import unnamed.Timeouts;

public class SocketClient implements ClientConnection, Runnable {

	private static final Logger LOGGER = LogManager.getLogger(SocketClient.class);

	private final ListenerRegistry<DisconnectListener> disconnectListeners = new ListenerRegistryImpl<>();

	/**
	 * Used as the id of every conversation this client creates, so its reader thread name always
	 * ends in 0.
	 */
	private static final int defaultConversationId = 0;

	private Socket clientSocket;
	private SocketConversation conversation;
	private final MessageTranslator babelFish;
	private final String clientId;

	public SocketClient(MessageTranslator babelFish, String clientId)
	{
		this.babelFish = babelFish;
		this.clientId = clientId;
	}

	/**
	 * Blocks the caller until a socket and conversation exist; the retry loop waits
	 * RECONNECT_DELAY between attempts and has no attempt limit.
	 */
	public synchronized void start()
	{
		boolean started = false;
		boolean installedService = false;
		while(!started) {
			// startConversation always returns true, so success depends only on the socket
			// connecting; && skips creating a conversation when it did not.
			started = connectSocket() && startConversation();

			if(!started) {
				// The service is installed at most once, and only if its binary is missing.
				if(!installedService) {
					installedService = true;
					if(!ServiceInstaller.Paths.Service.BINARY.exists()) {
						try {
							// An install failure or interrupt is only logged, and the loop keeps
							// retrying the connection.
							ServiceInstaller.install(ServiceConfig.INSTALL.getCommand());
						} catch (IOException ex) {
							LOGGER.error("Could not install service.", ex);
						} catch(InterruptedException ex) {
							LOGGER.warn("Interrupted while waiting for service install.", ex);
						}
					}
				}
				LOGGER.trace("Waiting {} before attempting to reconnect", Timeouts.Defaults.Formatter.format(Durations.RECONNECT_DELAY));
				Delays.waitFor(Durations.RECONNECT_DELAY);
			}
		}

		// Handlers can only be added once connected, because they go to the conversation created
		// in startConversation.
		conversation.addHandler(new StartTrayHandler());
		conversation.addHandler(new CloseConsoleHandler());

		// Waits for the first pong after the identification message, then is removed so the ping
		// thread can register its own handlers.
		PingResponseHandler pingResponseHandler = new PingResponseHandler();
		conversation.addHandler(pingResponseHandler);

		sendMessage(new ClientIdentificationMessage(clientId));

		// When the connection ends or no pong comes within PING_TIMEOUT, the listeners are told and no ping thread starts.
		long pongDeadline = System.currentTimeMillis() + SocketConstants.PING_TIMEOUT;
		while(!pingResponseHandler.isPongReceived()) {
			if(!conversation.isActive() || System.currentTimeMillis() > pongDeadline) {
				disconnect();
				return;
			}
			Delays.pause();
		}
		conversation.removeHandler(pingResponseHandler);

		// Pinging starts only after the handshake pong, so run() never overlaps the startup wait.
		startPingThread();
	}

	/**
	 * The daemon thread does not keep the JVM alive; an uncaught exception in run() disconnects
	 * after the default handler runs.
	 */
	private void startPingThread()
	{
		Thread pingThread = new Thread(this, SocketConstants.PING_THREAD_NAME);
		pingThread.setDaemon(true);
		pingThread.setUncaughtExceptionHandler(new ThreadExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable throwable)
			{
				super.uncaughtException(thread, throwable);
				disconnect();
			}
		});
		pingThread.start();
	}

	/**
	 * Each cycle registers a fresh PingResponseHandler, sends a ping and checks one PING_INTERVAL
	 * later for a pong. A missing pong disconnects, which clears the conversation's active flag
	 * and ends the loop at the next check.
	 */
	@Override
	public void run()
	{
		Delays.waitFor(SocketConstants.PING_INTERVAL);
		while(conversation.isActive()) {
			PingResponseHandler pingResponseHandler = new PingResponseHandler();
			conversation.addHandler(pingResponseHandler);
			sendMessage(new PingMessage());

			Delays.waitFor(SocketConstants.PING_INTERVAL);
			if(!pingResponseHandler.isPongReceived()) {
				disconnect();
			}
			// Removing the handler each cycle stops the registry growing by one handler per ping.
			conversation.removeHandler(pingResponseHandler);
		}
	}

	public void disconnect()
	{
		// The conversation's listener tells this client's listeners.
		conversation.disconnect();
	}

	public void sendMessage(IMessage message) {
		conversation.sendMessage(message);
	}

	/**
	 * Returns false on any IOException, such as nothing listening on PORT, so start() retries.
	 */
	private boolean connectSocket()
	{
		LOGGER.trace("Socket client is initializing the communication socket.");
		try {
			InetAddress addr = InetAddress.getByName(SocketConstants.LOCALHOST_ADDRESS);
			clientSocket = new Socket(addr, SocketConstants.PORT);
		} catch(IOException ex) {
			LOGGER.error("Socket client failed to initialize communication socket", ex);
			return false;
		}

		return true;
	}

	/**
	 * Builds a new conversation on the current socket each attempt, and its connection listener
	 * forwards the single disconnect notice to this client's listeners. If getting the streams
	 * fails, startReceiving disconnects and isActive turns false, which the pong wait in start
	 * detects.
	 */
	private boolean startConversation()
	{
		conversation = new SocketConversation(defaultConversationId, clientSocket, babelFish);
		conversation.setIdentifier(SocketConstants.SOCKET_SERVER_NAME);
		conversation.setConnectionListener(() -> {
			notifyDisconnect();
		});
		conversation.startReceiving();
		return true;
	}

	public ListenerView<DisconnectListener> getDisconnectListeners()
	{
		return disconnectListeners;
	}

	private void notifyDisconnect()
	{
		disconnectListeners.getAll().stream()
				.forEach(listener -> {
					listener.onDisconnect();
				});
	}

	public Conversation getConversation()
	{
		return conversation;
	}

	public void addHandler(MessageHandler handler) {
		conversation.addHandler(handler);
	}

	public void removeHandler(MessageHandler handler) {
		conversation.removeHandler(handler);
	}
}
