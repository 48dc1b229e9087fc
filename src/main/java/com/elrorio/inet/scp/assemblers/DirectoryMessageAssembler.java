/*
 * Maps a DirectoryMessage to a D line and back. Reading keeps only the name, and writing always
 * sends mode 0755 with a zero length field.
 */
package com.elrorio.inet.scp.assemblers;

import com.elrorio.inet.scp.messages.DirectoryMessage;
import com.elrorio.inet.scp.messages.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes and reads DirectoryMessage. Protocol command:
 *
 * <p/><pre>
 * **********************************************
 * |      D&lt;mode&gt; 0 &lt;name&gt;\n                    |
 * **********************************************
 * </pre></p>
 * The mode of a directory sent is 0755.
 */
public final class DirectoryMessageAssembler extends MessageAssembler {

    public byte getMessageCode() {
        return 'D';
    }

    public Class getMessageClass() {
        return DirectoryMessage.class;
    }

    /**
     * readEntry splits at the first two spaces only, so the line "0755 0 my dir" gives the fields
     * 0755, 0 and "my dir", and the name keeps its space.
     */
    public Message restoreMessage(InputStream inputStream) throws IOException {
        return new DirectoryMessage(FileMessageAssembler.readEntry(inputStream)[2]);
    }

    public void storeMessage(Message message, OutputStream outputStream) throws IOException {
        assertSupported(message);
        writeMessageLine("0755 0 " + ((DirectoryMessage) message).getName(), outputStream);
    }
}
