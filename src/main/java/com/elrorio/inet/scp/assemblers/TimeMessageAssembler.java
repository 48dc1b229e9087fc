/*
 * Converts the SCP time message, the line 'T<mtime> 0 <atime> 0' ending in a newline, to and from
 * a TimeMessage that holds its times in milliseconds. Writing divides both times by 1000 and
 * encodes the line with a charset name kept in the static strings array. Reading splits the line
 * on spaces, parses the first and third fields and multiplies them back to milliseconds. The
 * handled message class is loaded by name on first request and cached, in the same way as the
 * other assemblers.
 */
package com.elrorio.inet.scp.assemblers;

import com.elrorio.inet.scp.messages.Message;
import com.elrorio.inet.scp.messages.TimeMessage;
import com.elrorio.util.Preconditions;
import com.elrorio.util.Strings;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This class is used to break down and output TimeMessage to and from an
 * output stream.  Protocol command:
 *
 * <p/><pre>
 * **********************************************
 * |      T<mtime> 0 <atime> 0\n                |
 * |          ending with \n                    |
 * **********************************************
 * </pre></p>
 */
public final class TimeMessageAssembler extends MessageAssembler {

    /**
     * The code is the character 'T', which is also the first character storeMessage writes.
     */
    private static final byte messageCode = (byte) 'T';
    // ===============================================================
    // Fields
    // ===============================================================
    private static final int MILLIS_PER_SECOND = 1000;
    // ---------------------------------------------------------------
    // Static fields
    // ---------------------------------------------------------------
    static Class messageClass;
    private static String[] strings;

    static {
        // Slot 0 holds the charset name used by storeMessage, and slot 1 holds the message class
        // name used by getMessageClass.
        String[] decoded = new String[2];
        // decodes the stored strings with a repeating XOR key
        char[] chars = "".toCharArray();
        // Both loops apply the same five-value key, which cycles by the character index modulo 5.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 44;
                    break;
                case 1:
                    key = 11;
                    break;
                case 2:
                    key = 114;
                    break;
                case 3:
                    key = 116;
                    break;
                default:
                    key = 38;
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
                    key = 44;
                    break;
                case 1:
                    key = 11;
                    break;
                case 2:
                    key = 114;
                    break;
                case 3:
                    key = 116;
                    break;
                default:
                    key = 38;
                    break;
            }
            chars1[i] = (char) (chars1[i] ^ key);
        }
        decoded[1] = new String(chars1).intern();
        strings = decoded;
    }

    // ===============================================================
    // Instance
    // ===============================================================
    public TimeMessageAssembler() {
    }

    // ---------------------------------------------------------------
    // MessageAssembler methods
    // ---------------------------------------------------------------

    public byte getMessageCode() {
        return messageCode;
    }

    public Class getMessageClass() {
        if (!MessageAssembler.checkEnabled && messageClass == null) {
            // The class is loaded once, only while the cache is empty and checkEnabled is false.
            messageClass = loadClass(strings[1]);
        }
        return messageClass;
    }

    public Message restoreMessage(final InputStream inputStream) throws IOException {
        // If the line read is '1700 0 1600 0', then params[0] is 1700 and params[2] is 1600, and
        // the zero fields at indices 1 and 3 are skipped.
        String message = readMessageLine(inputStream);
        String[] params = Strings.split(message, " ", false);
        // A non-numeric field throws NumberFormatException, and a split that yields fewer than
        // three fields throws ArrayIndexOutOfBoundsException.
        long modificationTime = Long.parseLong(params[0]);
        long accessTime = Long.parseLong(params[2]);
        // For the example line, the stored times are 1700000 and 1600000 ms.
        return new TimeMessage(modificationTime * MILLIS_PER_SECOND, accessTime * MILLIS_PER_SECOND);
    }

    public void storeMessage(final Message message, final OutputStream outputStream) throws IOException {
        boolean checkEnabled = MessageAssembler.checkEnabled;
        assertSupported(message);
        StringBuffer buffer = new StringBuffer();
        // The two zero fields after each time are required by the layout and are always written as
        // 0.
        buffer.append('T');
        buffer.append(((TimeMessage) message).getModificationTime() / MILLIS_PER_SECOND);
        buffer.append(" ");
        buffer.append(0);
        buffer.append(" ");
        buffer.append(((TimeMessage) message).getAccessTime() / MILLIS_PER_SECOND);
        buffer.append(" ");
        buffer.append(0);
        buffer.append('\n');
        // getBytes with a charset name throws UnsupportedEncodingException, which is an
        // IOException, when the name in strings[0] is not supported.
        outputStream.write(buffer.toString().getBytes(strings[0]));
        if (checkEnabled) {
            Preconditions.enabled = !Preconditions.enabled;
        }
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
