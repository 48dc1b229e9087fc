/*
 * Handles a request to move the session's current directory up one level. When the current
 * directory already equals the session root, it refuses with an IOException, so the session never
 * climbs above the root. Otherwise it sets the current directory to its parent and answers with an
 * OK status. The handled message class is loaded by name on first request and cached.
 */
package com.elrorio.inet.scp.handlers;

import com.elrorio.inet.scp.ClientSession;
import com.elrorio.inet.scp.messages.Message;

import java.io.IOException;

/**
 * A message handler for CdupMessage messages.
 */
public final class CdupMessageHandler extends MessageHandler {
    // ===============================================================
    // Static fields
    // ===============================================================
    static Class messageClass;
    private static String className;

    static {
        // decodes the stored string with a repeating XOR key
        char[] chars = "".toCharArray();
        // The key cycles through five values, selected by the character index modulo 5.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 110;
                    break;
                case 1:
                    key = 93;
                    break;
                case 2:
                    key = 94;
                    break;
                case 3:
                    key = 13;
                    break;
                default:
                    key = 20;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        className = new String(chars).intern();
    }

    public CdupMessageHandler() {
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
        assertSupported(message);
        // File.equals compares abstract pathnames, not canonical paths, so the same directory
        // written in two different ways does not count as equal.
        if (session.getCurrentDir().equals(session.getRootDir())) {
            throw new IOException("Cannot leave the local directory");
        }
        session.setCurrentDir(session.getCurrentDir().getParentFile());
        // OK is sent only after the directory has been changed; the refusal path sends nothing
        // from here.
        session.sendMessage(STATUS_OK);
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
