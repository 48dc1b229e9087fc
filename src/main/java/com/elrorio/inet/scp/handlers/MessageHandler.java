package com.elrorio.inet.scp.handlers;

import com.elrorio.inet.scp.ClientSession;
import com.elrorio.inet.scp.messages.Message;
import com.elrorio.inet.scp.messages.OkMessage;
import com.elrorio.util.Preconditions;

import java.io.IOException;

/**
 * This class implements a command pattern for handling different types
 * of received messages.
 */
public abstract class MessageHandler {

    // ===============================================================
    // Fields
    // ===============================================================
    private static String mismatchMessage;
    protected final static Message STATUS_OK;

    // ---------------------------------------------------------------
    // Static fields
    // ---------------------------------------------------------------
    public static boolean checkEnabled;

    static {
        // decodes the stored string with a repeating XOR key
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 57;
                    break;
                case 1:
                    key = 33;
                    break;
                case 2:
                    key = 112;
                    break;
                case 3:
                    key = 100;
                    break;
                default:
                    key = 34;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        mismatchMessage = new String(chars).intern();
        STATUS_OK = new OkMessage();
    }

    // ---------------------------------------------------------------
    // Protected methods
    // ---------------------------------------------------------------

    protected void assertSupported(final Message message) {
        Preconditions.checkType(message.getClass(), getMessageClass(), mismatchMessage);
    }

    // ---------------------------------------------------------------
    // Abstract methods
    // ---------------------------------------------------------------

    /**
     * Returns the message class of <b>Message</b> this handler
     * knows how to <b>handleMessage</b>.
     */
    public abstract Class getMessageClass();

    /**
     * Use this method to operate on the specified parameter.
     *
     * @param message the message to handleMessage.
     * @param session the client session the message was received on.
     */
    public abstract void handleMessage(Message message, ClientSession session) throws IOException;
}
