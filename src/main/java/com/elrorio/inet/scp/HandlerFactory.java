package com.elrorio.inet.scp;

import com.elrorio.inet.scp.handlers.MessageHandler;
import com.elrorio.inet.scp.messages.Message;
import com.elrorio.util.Preconditions;

import java.util.HashMap;
import java.util.Map;

/**
 * Gives the handler of a received message by the message's class.
 */
public final class HandlerFactory {

    private final Map handlersByClass = new HashMap();

    public HandlerFactory(MessageHandler[] handlers) {
        Preconditions.checkNotNull(handlers);
        for (int i = 0; i < handlers.length; i++) {
            handlersByClass.put(handlers[i].getMessageClass(), handlers[i]);
        }
    }

    /** The handler of the message, or null if there is none. */
    public MessageHandler getHandler(Message message) {
        return (MessageHandler) handlersByClass.get(message.getClass());
    }
}
