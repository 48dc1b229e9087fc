/*
 * Turns the end-of-directory message to and from its bare protocol line: the code byte E followed
 * only by a newline.
 */
package com.elrorio.inet.scp.assemblers;

import com.elrorio.inet.scp.messages.CdupMessage;
import com.elrorio.inet.scp.messages.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes and reads CdupMessage. Protocol command:
 *
 * <p/><pre>
 * *********************************
 * |            E\n                |
 * *********************************
 * </pre></p>
 */
public final class CdupMessageAssembler extends MessageAssembler {

    public byte getMessageCode() {
        return 'E';
    }

    public Class getMessageClass() {
        return CdupMessage.class;
    }

    /**
     * The line after E carries nothing, but reading it consumes the newline, so the next message's
     * code byte comes first on the stream.
     */
    public Message restoreMessage(InputStream inputStream) throws IOException {
        readMessageLine(inputStream);
        return new CdupMessage();
    }

    public void storeMessage(Message message, OutputStream outputStream) throws IOException {
        assertSupported(message);
        writeMessageLine("", outputStream);
    }
}
