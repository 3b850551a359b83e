package com.ralvotec.messaging;

import unnamed.Services;

/**
 * The service's start: it serves 127.0.0.1:9560 until it is stopped.
 */
public class ServiceMain {

	public static void main(String[] args)
	{
		SocketServer server = new SocketServer(new JaxbMessageTranslator());
		Services.INSTANCE.setConversationManager(server);
		server.start();
	}
}
