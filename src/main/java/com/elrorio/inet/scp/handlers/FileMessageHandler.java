/*
 * Receives a single file. It acknowledges the header, records the name on the session, streams the
 * announced length into a file in the current directory, waits for the sender's status,
 * acknowledges again, and then applies and clears any pending modification time. The name check
 * keeps the file directly under the current directory. The output stream is closed in a finally
 * block on both success and failure.
 */
package com.elrorio.inet.scp.handlers;

import com.elrorio.inet.scp.ClientSession;
import com.elrorio.inet.scp.messages.FileMessage;
import com.elrorio.inet.scp.messages.Message;
import com.elrorio.util.IoUtils;
import com.elrorio.util.Preconditions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A message handler for FileMessage messages.
 */
public final class FileMessageHandler extends MessageHandler {
    // ===============================================================
    // Static fields
    // ===============================================================
    static Class messageClass;
    private static String className;

    static {
        // decodes the stored string with a repeating XOR key
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 119;
                    break;
                case 1:
                    key = 114;
                    break;
                case 2:
                    key = 59;
                    break;
                case 3:
                    key = 43;
                    break;
                default:
                    key = 57;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        className = new String(chars).intern();
    }

    public FileMessageHandler() {
    }

    // ---------------------------------------------------------------
    // MessageHandler methods
    // ---------------------------------------------------------------

    public Class getMessageClass() {
        if (!MessageHandler.checkEnabled && messageClass == null) {
            messageClass = loadClass(className);
        }
        return messageClass;
    }

    public void handleMessage(final Message message,
                              final ClientSession session) throws IOException {
        boolean checkEnabled = MessageHandler.checkEnabled;
        assertSupported(message);
        FileMessage fm = (FileMessage)message;
        // This first OK is sent before the file is opened and before the name is checked.
        session.sendMessage(STATUS_OK);
        session.setFilename(fm.getName());

        File file = new File(session.getCurrentDir(), checkName(fm.getName()));
        // FileOutputStream creates the file or truncates an existing one, so a file with the same
        // name is overwritten.
        FileOutputStream out = new FileOutputStream(file);
        try {
            session.download(out, fm.getLength());
            // The sender's status after the data must be OK before the second acknowledgement goes
            // out; otherwise the exception skips it and the finally block still closes the file.
            session.assertStatusOk(session.receiveMessage());
            session.sendMessage(STATUS_OK);
        } finally {
            IoUtils.closeQuietly(out);
        }

        if (!checkEnabled) {
            // The time is set after the stream is closed, so no later write changes the timestamp;
            // it is then cleared so it is not applied to the next entry.
            if (session.getFileTime() != null) {
                long time = session.getFileTime().getModificationTime();
                file.setLastModified(time);
                session.setFileTime(null);
            }
        } else {
            session.setFileTime(null);
        }
        if (checkEnabled) {
            Preconditions.enabled = !Preconditions.enabled;
        }
    }

    private static String checkName(final String name) throws IOException {
        // For example, 'report.txt' passes while '', '.', '..' and 'x/y' throw IOException.
        if (name.length() == 0 || name.equals(".") || name.equals("..")
                || name.indexOf('/') >= 0 || name.indexOf('\\') >= 0
                || name.indexOf(File.separatorChar) >= 0) {
            throw new IOException("Invalid file name: " + name);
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
