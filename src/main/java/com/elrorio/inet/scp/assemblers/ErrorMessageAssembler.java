/*
 * Carries an error text as one line after the code byte 1; the text is read back unchanged apart
 * from its ending newline.
 */
package com.elrorio.inet.scp.assemblers;

import com.elrorio.inet.scp.messages.ErrorMessage;
import com.elrorio.inet.scp.messages.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes and reads ErrorMessage. Protocol command:
 *
 * <p/><pre>
 * *********************************
 * |       \1&lt;text&gt;\n              |
 * *********************************
 * </pre></p>
 */
public class ErrorMessageAssembler extends MessageAssembler {

    public byte getMessageCode() {
        return 1;
    }

    public Class getMessageClass() {
        return ErrorMessage.class;
    }

    public Message restoreMessage(InputStream inputStream) throws IOException {
        return new ErrorMessage(readMessageLine(inputStream));
    }

    /**
     * FatalErrorMessageAssembler inherits this method, and since writeMessageLine asks
     * getMessageCode, a fatal error goes out with code 2; the cast holds because FatalErrorMessage
     * extends ErrorMessage.
     */
    public void storeMessage(Message message, OutputStream outputStream) throws IOException {
        assertSupported(message);
        writeMessageLine(((ErrorMessage) message).getMessage(), outputStream);
    }
}
