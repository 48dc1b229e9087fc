/*
 * Turns a received error message into a failure. After checking the message type, it throws an
 * IOException that carries the message's own text. Handling therefore never returns normally and
 * leaves the session unchanged. The handled message class is loaded by name on first request and
 * cached.
 */
package com.elrorio.inet.scp.handlers;

import com.elrorio.inet.scp.ClientSession;
import com.elrorio.inet.scp.messages.ErrorMessage;
import com.elrorio.inet.scp.messages.Message;

import java.io.IOException;

/**
 * A message handler for ErrorMessage messages.
 */
public final class ErrorMessageHandler extends MessageHandler {
    // ===============================================================
    // Static fields
    // ===============================================================
    static Class messageClass;
    private static String className;

    static {
        // decodes the stored string with a repeating XOR key
        char[] chars = "".toCharArray();
        // The five-value XOR key is chosen by the character index modulo 5.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 51;
                    break;
                case 1:
                    key = 104;
                    break;
                case 2:
                    key = 53;
                    break;
                case 3:
                    key = 119;
                    break;
                default:
                    key = 26;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        className = new String(chars).intern();
    }

    public ErrorMessageHandler() {
    }

    // ---------------------------------------------------------------
    // MessageHandler methods
    // ---------------------------------------------------------------
    public Class getMessageClass() {
        if (!MessageHandler.checkEnabled && messageClass == null) {
            // The class is loaded once, only while the cache is empty and checkEnabled is false.
            messageClass = loadClass(className);
        }
        return messageClass;
    }

    public void handleMessage(final Message message,
                              final ClientSession session) throws IOException {
        // The type is checked through Preconditions.checkType, against the class from
        // getMessageClass, before the cast on the next line.
        assertSupported(message);
        // No reply is sent to the peer; the error text reaches the caller only through this
        // exception.
        throw new IOException(((ErrorMessage)message).getMessage());
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
