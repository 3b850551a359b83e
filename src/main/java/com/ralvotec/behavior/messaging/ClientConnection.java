package com.ralvotec.behavior.messaging;

import unnamed.ListenerView;

/**
 * A client's connection to the service.
 */
public interface ClientConnection {

    void start();

    void addHandler(MessageHandler handler);

    ListenerView<DisconnectListener> getDisconnectListeners();

}
