package com.ralvotec.behavior.messaging;

/**
 * A message that travels between the service and its clients; the receiver hands it to the
 * handlers registered under its handler class.
 */
public interface IMessage {

    Class<? extends MessageHandler> getHandlerClass();

}
