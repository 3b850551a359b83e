package com.ralvotec.behavior.messaging;

/**
 * The service side, which keeps the identified clients.
 */
public interface MessageServer {

    boolean registerClient(Conversation conversation, String clientId);

    boolean hasClient(String clientId);

    boolean sendToConsole(IMessage message);

}
