package com.ralvotec.behavior.messaging;

/**
 * One connection between the service and a client.
 */
public interface Conversation {

    void setIdentifier(String identifier);

    String getIdentifier();

    void disconnect();

    void sendMessage(IMessage message);

}
