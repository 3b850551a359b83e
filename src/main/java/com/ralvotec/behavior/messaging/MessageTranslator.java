package com.ralvotec.behavior.messaging;

/**
 * Turns messages into single lines of text and back; text it cannot read gives null.
 */
public interface MessageTranslator {

    String serialize(IMessage message, Conversation conversation);

    IMessage deserialize(String rawMessage, Conversation conversation);

}
