/*
 * Handles fatal errors like plain ones but under code 2: writing is inherited, while reading
 * builds a FatalErrorMessage, so a lookup by message class tells the two apart.
 */
package com.elrorio.inet.scp.assemblers;

import com.elrorio.inet.scp.messages.FatalErrorMessage;
import com.elrorio.inet.scp.messages.Message;

import java.io.IOException;
import java.io.InputStream;

/**
 * Writes and reads FatalErrorMessage. Protocol command:
 *
 * <p/><pre>
 * *********************************
 * |       \2&lt;text&gt;\n              |
 * *********************************
 * </pre></p>
 */
public final class FatalErrorMessageAssembler extends ErrorMessageAssembler {

    public byte getMessageCode() {
        return 2;
    }

    public Class getMessageClass() {
        return FatalErrorMessage.class;
    }

    /**
     * Overridden so the restored object has the FatalErrorMessage class.
     */
    public Message restoreMessage(InputStream inputStream) throws IOException {
        return new FatalErrorMessage(readMessageLine(inputStream));
    }
}
