/*
 * JAXB root element with no fields that asks the receiver to close its console window through
 * CloseConsoleHandler.
 */
package com.ralvotec.messaging.tray;

import com.ralvotec.behavior.messaging.IMessage;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class CloseConsoleMessage implements IMessage {

    @Override
    public Class<CloseConsoleHandler> getHandlerClass() {
        return CloseConsoleHandler.class;
    }

}
