/*
 * JAXB message with no fields, sent to a console client to have it launch a tray through
 * StartTrayHandler.
 */
package com.ralvotec.messaging.tray;

import com.ralvotec.behavior.messaging.IMessage;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class StartTrayCommand implements IMessage {

    @Override
    public Class<StartTrayHandler> getHandlerClass() {
        return StartTrayHandler.class;
    }

}
