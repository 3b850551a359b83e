/*
 * Starts the console. JavaFX calls Window.start on its own thread, which shows the console screen
 * and then connects to the service as the console client on a background thread. When that
 * connection ends, the whole JavaFX application quits.
 */
package com.ralvotec.messaging;

import com.ralvotec.behavior.messaging.ClientConnection;
import com.ralvotec.messaging.tray.ChangeScreenHandler;

import javafx.application.Application;
import javafx.stage.Stage;

import unnamed.Gui;
import unnamed.SocketConstants;

/**
 * The console's start: a window joined to the service as the console client.
 */
public class ConsoleMain {

	public static void main(String[] args)
	{
		Application.launch(Window.class, args);
	}

	public static class Window extends Application {

		@Override
		public void start(Stage stage)
		{
			Gui.INSTANCE.setStage(stage);
			Gui.INSTANCE.getScreens().showConsole();
			stage.show();

			ClientConnection client = new SocketClient(new JaxbMessageTranslator(), SocketConstants.CONSOLE_CLIENT_ID);
			client.getDisconnectListeners().add(() -> Gui.INSTANCE.getScreens().quit());
			// Connecting runs off the JavaFX thread, and the ChangeScreenHandler is added only
			// after start returns.
			Thread connectThread = new Thread(() -> {
				client.start();
				client.addHandler(new ChangeScreenHandler(ChangeScreenHandler.CONTEXT_DISPLAY));
			}, "ConsoleConnectThread");
			// A daemon thread, so a connection still retrying never holds the JVM open.
			connectThread.setDaemon(true);
			connectThread.start();
		}
	}
}
