/*
 * Accepts an OK status message that needs no action: handling only verifies the message's type
 * through assertSupported. No reply is sent. The handled message class is loaded by name on first
 * request and cached in a static field.
 */
package com.elrorio.inet.scp.handlers;

import com.elrorio.inet.scp.ClientSession;
import com.elrorio.inet.scp.messages.Message;

import java.io.IOException;

/**
 * A message handler for OkMessage messages.
 */
public final class OkMessageHandler extends MessageHandler {
    // ===============================================================
    // Static fields
    // ===============================================================
    static Class messageClass;
    private static String className;

    static {
        // decodes the stored string with a repeating XOR key
        char[] chars = "".toCharArray();
        // The key cycles through five values by the character index modulo 5, and the interned
        // result is the name given to loadClass.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 40;
                    break;
                case 1:
                    key = 110;
                    break;
                case 2:
                    key = 124;
                    break;
                case 3:
                    key = 98;
                    break;
                default:
                    key = 2;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        className = new String(chars).intern();
    }

    public OkMessageHandler() {
    }

    // ---------------------------------------------------------------
    // MessageHandler methods
    // ---------------------------------------------------------------
    public Class getMessageClass() {
        // The class is loaded once, only while the cache is empty and checkEnabled is false.
        if (!MessageHandler.checkEnabled && messageClass == null) {
            messageClass = loadClass(className);
        }
        return messageClass;
    }

    public void handleMessage(final Message message,
                              final ClientSession session) throws IOException {
        // Nothing is sent back and the session is left as it is; a type mismatch is the only
        // failure this method can raise.
        assertSupported(message);
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
