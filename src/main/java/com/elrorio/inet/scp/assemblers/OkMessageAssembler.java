/*
 * Encodes and decodes the SCP acknowledgement message, whose whole wire form is a single zero
 * byte. Reading takes nothing from the stream and returns one shared OkMessage built in the static
 * initializer. Writing checks the message type and then emits the code byte. The message class
 * this assembler handles is resolved by name through Class.forName on first request and cached in
 * a static field.
 */
package com.elrorio.inet.scp.assemblers;

import com.elrorio.inet.scp.messages.Message;
import com.elrorio.inet.scp.messages.OkMessage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This class is used to break down and output OkMessage to and from an
 * output stream.  Protocol command:
 *
 * <p/><pre>
 * *********************************
 * |            \0                 |
 * |          (1 byte)             |
 * *********************************
 * </pre></P>
 */
public final class OkMessageAssembler extends MessageAssembler {

    /**
     * The zero value is both the code reported by getMessageCode and the only byte storeMessage
     * writes.
     */
    private static final byte messageCode = 0;
    // ===============================================================
    // Fields
    // ===============================================================
    final private static OkMessage okMessage;
    // ---------------------------------------------------------------
    // Static fields
    // ---------------------------------------------------------------
    static Class messageClass;
    private static String className;

    static {
        // decodes the stored string with a repeating XOR key
        char[] chars = "".toCharArray();
        // Each character is XORed with a key picked by its index modulo 5, so indices 0, 5 and 10
        // share key 55, indices 1, 6 and 11 share key 108, and so on; the interned result is the
        // name later given to loadClass.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 55;
                    break;
                case 1:
                    key = 108;
                    break;
                case 2:
                    key = 50;
                    break;
                case 3:
                    key = 118;
                    break;
                default:
                    key = 83;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        className = new String(chars).intern();
        // One instance serves every restoreMessage call, since the message has no fields that
        // could differ between reads.
        okMessage = new OkMessage();
    }

    // ===============================================================
    // Instance
    // ===============================================================
    public OkMessageAssembler() {
    }

    // ---------------------------------------------------------------
    // MessageAssembler methods
    // ---------------------------------------------------------------

    public byte getMessageCode() {
        return messageCode;
    }

    public Class getMessageClass() {
        // Loading happens at most once, while messageClass is still null and the shared
        // checkEnabled flag is false; otherwise the cached value is returned, which stays null if
        // no load has happened.
        if (!MessageAssembler.checkEnabled && messageClass == null) {
            messageClass = loadClass(className);
        }
        return messageClass;
    }

    public Message restoreMessage(final InputStream inputStream) {
        // The stream is not read at all, because the message has no body beyond its code byte.
        return okMessage;
    }

    public void storeMessage(final Message message, final OutputStream outputStream) throws IOException {
        // A type mismatch throws here, before any byte reaches the stream.
        assertSupported(message);
        outputStream.write(messageCode);
    }

    static Class loadClass(String name) {
        try {
            // A missing class is rethrown as the unchecked NoClassDefFoundError, so
            // getMessageClass needs no throws clause.
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
