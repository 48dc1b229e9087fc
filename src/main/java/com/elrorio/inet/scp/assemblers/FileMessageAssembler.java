package com.elrorio.inet.scp.assemblers;

import com.elrorio.inet.scp.messages.FileMessage;
import com.elrorio.inet.scp.messages.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes and reads FileMessage. Protocol command:
 *
 * <p/><pre>
 * **********************************************
 * |      C&lt;mode&gt; &lt;length&gt; &lt;name&gt;\n              |
 * **********************************************
 * </pre></p>
 * The mode of a file sent is 0644.
 */
public final class FileMessageAssembler extends MessageAssembler {

    public byte getMessageCode() {
        return 'C';
    }

    public Class getMessageClass() {
        return FileMessage.class;
    }

    public Message restoreMessage(InputStream inputStream) throws IOException {
        String[] fields = readEntry(inputStream);
        return new FileMessage(fields[2], Long.parseLong(fields[1]));
    }

    public void storeMessage(Message message, OutputStream outputStream) throws IOException {
        assertSupported(message);
        FileMessage file = (FileMessage) message;
        writeMessageLine("0644 " + file.getLength() + ' ' + file.getName(), outputStream);
    }

    /** Mode, length and name of a C or D line; the name may hold spaces. */
    static String[] readEntry(InputStream inputStream) throws IOException {
        String line = readMessageLine(inputStream);
        int modeEnd = line.indexOf(' ');
        int lengthEnd = line.indexOf(' ', modeEnd + 1);
        if (modeEnd < 0 || lengthEnd < 0)
            throw new IOException("bad entry: " + line);
        return new String[] {line.substring(0, modeEnd), line.substring(modeEnd + 1, lengthEnd), line.substring(lengthEnd + 1)};
    }
}
