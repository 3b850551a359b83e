/*
 * Carries newline-delimited text messages over one socket in both directions, translating between
 * strings and IMessage objects through a MessageTranslator. startReceiving opens the streams and
 * starts a daemon reader thread running run(). That thread splits incoming bytes on NEWLINE, keeps
 * partial messages in pendingBytes and hands each complete one to handleIncoming. Each
 * deserialized message is dispatched on its own thread to the handlers registered for its handler
 * class. Writes happen under a lock, and disconnect notifies the connection listener at most once.
 */
package com.ralvotec.messaging;

import com.ralvotec.behavior.messaging.Conversation;
import com.ralvotec.behavior.messaging.DisconnectListener;
import com.ralvotec.behavior.messaging.IMessage;
import com.ralvotec.behavior.messaging.MessageHandler;
import com.ralvotec.behavior.messaging.MessageTranslator;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import unnamed.Closeables;
import unnamed.HandlerRegistry;
import unnamed.Listenable;
import unnamed.ListenerView;
import unnamed.SocketConstants;
import unnamed.ThreadExceptionHandler;

public class SocketConversation implements Conversation, Listenable<MessageHandler>, Runnable {

	private static final Logger LOGGER = LogManager.getLogger(SocketConversation.class);

	/**
	 * Not final because the second constructor can take a registry from outside, as SocketServer
	 * does so every accepted conversation uses the server's handlers.
	 */
	private HandlerRegistry<MessageHandler> listeners = new HandlerRegistry<>();

	private final int id;
	private String identifier = "";
	private final Socket socket;
	private InputStream inputStream;
	private OutputStream outputStream;
	/**
	 * Bytes of a message whose separator has not arrived yet; only the reader thread uses it.
	 */
	private byte[] pendingBytes = new byte[0];
	private DisconnectListener connectionListener;
	private final MessageTranslator babelFish;

	/**
	 * Set true by startReceiving and false by disconnect; volatile so ping and pong-wait loops on
	 * other threads see the change.
	 */
	private volatile boolean active;
	/**
	 * Makes the listener notice one-shot even when several threads call disconnect at once.
	 */
	private final AtomicBoolean disconnected = new AtomicBoolean();

	public SocketConversation(int id, Socket socket, MessageTranslator babelFish)
	{
		this.id = id;
		this.socket = socket;
		this.babelFish = babelFish;
	}

	public SocketConversation(int id, Socket socket, MessageTranslator babelFish, HandlerRegistry<MessageHandler> listeners)
	{
		this.id = id;
		this.socket = socket;
		this.babelFish = babelFish;
		this.listeners = listeners;
	}

	@Override
	public void setIdentifier(String identifier)
	{
		this.identifier = identifier;
	}

	@Override
	public String getIdentifier()
	{
		return identifier;
	}

	public void setConnectionListener(DisconnectListener connectionListener)
	{
		this.connectionListener = connectionListener;
	}

	/**
	 * Should follow setConnectionListener, otherwise a failure here disconnects without telling
	 * anyone. On an IOException it disconnects and returns without starting the reader thread.
	 */
	public void startReceiving()
	{
		active = true;
		try {
			socket.setSendBufferSize(SocketConstants.BUFFER_SIZE);
			socket.setReceiveBufferSize(SocketConstants.BUFFER_SIZE);
			inputStream = socket.getInputStream();
			outputStream = socket.getOutputStream();
		} catch(IOException ex) {
			LOGGER.warn("Communication error, disconnecting. " + ex.getMessage());
			disconnect();
			return;
		}

		Thread conversationThread = new Thread(this, SocketConstants.SOCKET_CONVERSATION_THREAD_NAME + id);
		conversationThread.setDaemon(true);
		conversationThread.setUncaughtExceptionHandler(new ThreadExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable throwable)
			{
				super.uncaughtException(thread, throwable);
				disconnect();
			}
		});
		conversationThread.start();
	}

	@Override
	public void disconnect()
	{
		active = false;
		Closeables.closeAll(inputStream, outputStream, socket);
		// Only the first disconnect tells the listener; the reader thread disconnects again once the socket is closed.
		if(connectionListener != null && !disconnected.getAndSet(true)) {
			connectionListener.onDisconnect();
		}
	}

	@Override
	public void run()
	{
		LOGGER.trace("Conversation {} is waiting for new messages.", id);
		try {
			while(true) {
				// A new 1024-byte buffer each read; a longer message arrives over several reads
				// and is joined through pendingBytes.
				int bufferSize = 1024;
				byte[] readBuffer = new byte[bufferSize];
				int bytesRead = inputStream.read(readBuffer, 0, bufferSize);
				// -1 means end of stream; this RuntimeException is not caught below, so it reaches
				// the thread's uncaught-exception handler, which disconnects.
				if(bytesRead == -1) {
					throw new RuntimeException("Conversation partner disconnected " + identifier);
				}
				int lastMessageCompletedIndex = 0;

				// Messages are separated by newlines; bytes after the last separator wait for the next read.
				for(int index = 0; index <= (bytesRead - SocketConstants.NEWLINE.length()); ++index) {
					String possibleSeparator = new String(readBuffer, index, SocketConstants.NEWLINE.length());
					if(SocketConstants.NEWLINE.equals(possibleSeparator)) {
						// Example with a one-byte separator: reading "ab\ncd" finds it at index 2.
						// Bytes 0 to 1 join any carried-over pendingBytes as one message,
						// lastMessageCompletedIndex becomes 3, and "cd" is kept for the next read.
						byte[] currentMessageContents = Arrays.copyOfRange(readBuffer, lastMessageCompletedIndex, index);
						lastMessageCompletedIndex = index + SocketConstants.NEWLINE.length();
						pendingBytes = concatBytes(pendingBytes, pendingBytes.length, currentMessageContents, currentMessageContents.length);
						try {
							String message = new String(pendingBytes, SocketConstants.ENCODING);
							handleIncoming(message);
						} catch(UnsupportedEncodingException ex) {
							// An unsupported ENCODING drops only this message; pendingBytes is
							// still reset below.
							LOGGER.error("Message ignored: " + new String(pendingBytes), ex);
						}
						pendingBytes = new byte[0];
					}
				}
				// Empty when the read ended exactly on a separator.
				byte[] incompleteMessageContents = Arrays.copyOfRange(readBuffer, lastMessageCompletedIndex, bytesRead);
				pendingBytes = concatBytes(pendingBytes, pendingBytes.length, incompleteMessageContents, incompleteMessageContents.length);
			}
		} catch(IOException ex) {
			LOGGER.warn("Communication error, disconnecting. " + ex.getMessage());
			disconnect();
			return;
		}
	}

	/**
	 * Each piece is deserialized with this conversation as context; a null result is logged and
	 * skipped in fireMessageReceived.
	 */
	private void handleIncoming(String incomingString)
	{
		String[] rawMessages = incomingString.split(SocketConstants.NEWLINE);
		for(String rawMessage : rawMessages) {
			LOGGER.trace("New incoming message. Raw: {}", rawMessage);
			fireMessageReceived(babelFish.deserialize(rawMessage, this));
		}
	}

	@Override
	public void sendMessage(IMessage message) {
		writeRaw(babelFish.serialize(message, this));
	}

	/**
	 * Synchronized so the ping thread, handler threads and other senders cannot interleave the
	 * bytes of two messages. The appended NEWLINE is what the peer's reader splits on. A failed
	 * write is only logged, and the conversation stays active.
	 */
	private synchronized void writeRaw(String rawMessage)
	{
		LOGGER.trace("Sending raw message {}", rawMessage);
		try {
			outputStream.write(rawMessage.concat(SocketConstants.NEWLINE).getBytes(StandardCharsets.UTF_8));
		} catch(IOException ex) {
			LOGGER.error("Failed to send raw message: " + rawMessage, ex);
		}
	}

	/**
	 * Returns a new array holding the first arr1Length bytes of array1, then the first arr2Length
	 * bytes of array2; [1,2] and [3] give [1,2,3].
	 */
	private byte[] concatBytes(byte[] array1, int arr1Length, byte[] array2, int arr2Length)
	{
		int arrayOutLength = arr1Length + arr2Length;
		byte[] arrayOut = new byte[arrayOutLength];
		System.arraycopy(array1, 0, arrayOut, 0, arr1Length);
		System.arraycopy(array2, 0, arrayOut, arr1Length, arr2Length);
		return arrayOut;
	}

	public void addHandler(MessageHandler handler) {
		listeners.add(handler);
	}

	public void removeHandler(MessageHandler handler) {
		listeners.remove(handler);
	}

	public HandlerRegistry getListeners()
	{
		return listeners;
	}

	/**
	 * One daemon thread per message keeps a slow handler from blocking the reader, but handlers
	 * for consecutive messages may run concurrently and in any order.
	 */
	private void fireMessageReceived(IMessage message)
	{
		if(message == null) {
			LOGGER.warn("Could not fire message received for null message.");
			return;
		}
		Thread thread = new Thread(
				() -> {
					listeners.handlersFor(message.getHandlerClass()).stream()
								.forEach(listener -> {
									listener.handle(this, message);
								});
				}, "HandleMessageThread"
		);
		thread.setDaemon(true);
		thread.setUncaughtExceptionHandler(new ThreadExceptionHandler());
		thread.start();
	}

	public boolean isActive()
	{
		return active;
	}

	public ListenerView getListenerRegistry()
	{
		return getListeners();
	}
}
