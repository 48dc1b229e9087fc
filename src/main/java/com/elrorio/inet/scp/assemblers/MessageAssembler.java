package com.elrorio.inet.scp.assemblers;

import com.elrorio.inet.scp.messages.Message;
import com.elrorio.util.ByteAccumulator;
import com.elrorio.util.IoUtils;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Writes one kind of SCP message to a stream and reads it back: a code byte, then the message's fields.
 */
public abstract class MessageAssembler {

    /** Read and flipped by the assemblers; false at start. */
    public static boolean checkEnabled;

    /** The code byte that starts the message on the stream. */
    public abstract byte getMessageCode();

    public abstract Class getMessageClass();

    /** Reads the message that follows its code byte. */
    public abstract Message restoreMessage(InputStream inputStream) throws IOException;

    /** Writes the message, its code byte first. */
    public abstract void storeMessage(Message message, OutputStream outputStream) throws IOException;

    protected void assertSupported(Message message) {
        Preconditions.checkType(message.getClass(), getMessageClass(), null);
    }

    /** Reads the rest of a message line, without its ending newline. */
    protected static String readMessageLine(InputStream inputStream) throws IOException {
        ByteAccumulator line = new ByteAccumulator();
        IoUtils.readUntilDelimiter(inputStream, line, new byte[] {'\n'}, false);
        return new String(line.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Writes the code byte, the text and a newline. */
    protected void writeMessageLine(String text, OutputStream outputStream) throws IOException {
        outputStream.write(getMessageCode());
        outputStream.write((text + '\n').getBytes(StandardCharsets.UTF_8));
    }
}
