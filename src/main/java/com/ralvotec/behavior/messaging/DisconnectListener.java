/*
 * Callback run when a client's connection ends; the console quits on it.
 */
package com.ralvotec.behavior.messaging;

public interface DisconnectListener {

    void onDisconnect();

}
