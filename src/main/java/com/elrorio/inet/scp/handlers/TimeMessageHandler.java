package com.elrorio.inet.scp.handlers;

import com.elrorio.inet.scp.ClientSession;
import com.elrorio.inet.scp.messages.Message;
import com.elrorio.inet.scp.messages.TimeMessage;

import java.io.IOException;

/**
 * A message handler for TimeMessage messages: the times are kept for the file or directory that follows.
 */
public final class TimeMessageHandler extends MessageHandler {

    public Class getMessageClass() {
        return TimeMessage.class;
    }

    public void handleMessage(final Message message,
                              final ClientSession session) throws IOException {
        assertSupported(message);
        session.setFileTime((TimeMessage) message);
        session.sendMessage(STATUS_OK);
    }
}
