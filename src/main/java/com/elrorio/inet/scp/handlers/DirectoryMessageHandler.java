/*
 * Handles a directory entry during a receive. It validates the name, creates the directory under
 * the current one if it is missing, applies and clears any pending modification time held on the
 * session, makes the directory the new current one, and replies OK. The name check rejects empty
 * names, '.', '..' and any name containing a path separator, so each entry stays one level below
 * the current directory. The error text and the message class name both come from the static
 * strings array.
 */
package com.elrorio.inet.scp.handlers;

import com.elrorio.inet.scp.ClientSession;
import com.elrorio.inet.scp.messages.DirectoryMessage;
import com.elrorio.inet.scp.messages.Message;
import com.elrorio.util.Preconditions;

import java.io.File;
import java.io.IOException;

/**
 * A message handler for DirectoryMessage messages.
 */
public final class DirectoryMessageHandler extends MessageHandler {
    // ===============================================================
    // Static fields
    // ===============================================================
    static Class messageClass;
    private static String[] strings;

    static {
        // Slot 0 is the error text used when the directory cannot be used, and slot 1 is the
        // message class name.
        String[] decoded = new String[2];
        // decodes the stored strings with a repeating XOR key
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 1;
                    break;
                case 1:
                    key = 56;
                    break;
                case 2:
                    key = 44;
                    break;
                case 3:
                    key = 4;
                    break;
                default:
                    key = 43;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        decoded[0] = new String(chars).intern();
        char[] chars1 = "".toCharArray();
        for (int i = 0; i < chars1.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 1;
                    break;
                case 1:
                    key = 56;
                    break;
                case 2:
                    key = 44;
                    break;
                case 3:
                    key = 4;
                    break;
                default:
                    key = 43;
                    break;
            }
            chars1[i] = (char) (chars1[i] ^ key);
        }
        decoded[1] = new String(chars1).intern();
        strings = decoded;
    }

    public DirectoryMessageHandler() {
    }

    // ---------------------------------------------------------------
    // MessageHandler methods
    // ---------------------------------------------------------------
    public Class getMessageClass() {
        if (!MessageHandler.checkEnabled && messageClass == null) {
            messageClass = loadClass(strings[1]);
        }
        return messageClass;
    }

    public void handleMessage(final Message message,
                              final ClientSession session) throws IOException {
        boolean checkEnabled = MessageHandler.checkEnabled;
        assertSupported(message);
        // checkName runs before the File is built, so an invalid name throws before the file
        // system is touched.
        File dir = new File(session.getCurrentDir(), checkName(((DirectoryMessage)message).getName()));
        if (!checkEnabled) {
            // This fails when the path is an existing regular file, or when it is absent and mkdir
            // fails; mkdir creates only the last level, and an existing directory is reused
            // without error.
            if (dir.isFile() || (!dir.exists() && !dir.mkdir())) {
                throw new IOException(strings[0]);
            }
            // A time taken from an earlier time message is applied once and then cleared, so it
            // does not carry over to the next entry.
            if (session.getFileTime() != null) {
                dir.setLastModified(session.getFileTime().getModificationTime());
                session.setFileTime(null);
            }
            // Later file and directory messages resolve relative to this new current directory.
            session.setCurrentDir(dir);
        } else if (!dir.isFile()) {
            throw new IOException(strings[0]);
        }
        session.sendMessage(STATUS_OK);
        if (Preconditions.enabled) {
            MessageHandler.checkEnabled = !checkEnabled;
        }
    }

    private static String checkName(final String name) throws IOException {
        // For example, 'docs' passes while 'a/b', 'a\b' and '..' throw; both slashes are checked
        // explicitly as well as File.separatorChar, so the rejection does not depend on the
        // platform.
        if (name.length() == 0 || name.equals(".") || name.equals("..")
                || name.indexOf('/') >= 0 || name.indexOf('\\') >= 0
                || name.indexOf(File.separatorChar) >= 0) {
            throw new IOException("Invalid directory name: " + name);
        }
        return name;
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
