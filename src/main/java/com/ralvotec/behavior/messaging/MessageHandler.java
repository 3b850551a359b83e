/*
 * Handles one message type, given the conversation it arrived on so it can reply.
 */
package com.ralvotec.behavior.messaging;

public interface MessageHandler<T extends IMessage> {

    void handle(Conversation conversation, T message);

}
