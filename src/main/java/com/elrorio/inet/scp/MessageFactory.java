/*
 * Converts protocol messages to and from their byte form using a set of assemblers. Each assembler
 * is keyed by a one-byte message code for reading and by message class for writing. restoreMessage
 * reads the code byte and hands the rest of the stream to the matching assembler. storeMessage
 * picks the assembler by the message's exact runtime class.
 */
package com.elrorio.inet.scp;

import com.elrorio.inet.scp.assemblers.MessageAssembler;
import com.elrorio.inet.scp.messages.Message;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public final class MessageFactory {

    private Map assemblersByCode;
    private Map assemblersByClass;

    public MessageFactory(MessageAssembler[] assemblers) {
        Preconditions.checkNotNull(assemblers);

        assemblersByCode = new HashMap();
        assemblersByClass = new HashMap();
        // An assembler with the same code or class as an earlier one replaces it in that map.
        for (int i = 0; i < assemblers.length; i++) {
            MessageAssembler assembler = assemblers[i];
            assemblersByCode.put(new Byte(assembler.getMessageCode()), assembler);
            assemblersByClass.put(assembler.getMessageClass(), assembler);
        }
    }

    /**
     * Built from the code map, so an assembler replaced by a duplicate code is not returned.
     */
    public MessageAssembler[] getAssemblers() {
        Collection assemblers = assemblersByCode.values();
        return (MessageAssembler[]) assemblers.toArray(new MessageAssembler[assemblers.size()]);
    }

    public Message restoreMessage(InputStream input) throws IOException {
        Preconditions.checkNotNull(input);

        int code = input.read();
        // End of stream before a code byte yields null instead of an error.
        if (code == -1) {
            return null;
        }
        // The int from read is narrowed to a byte to match the keys; a read of 67 looks up Byte
        // 67.
        MessageAssembler assembler = (MessageAssembler) assemblersByCode.get(new Byte((byte) code));
        // An unregistered code is reported as an IOException.
        if (assembler == null) {
            throw new IOException("");
        }
        return assembler.restoreMessage(input);
    }

    public void storeMessage(Message message, OutputStream output) throws IOException {
        Preconditions.checkNotNull(message);
        Preconditions.checkNotNull(output);

        // Lookup is by exact class, so a subclass of a registered message class finds no assembler
        // and fails the check.
        MessageAssembler assembler = (MessageAssembler) assemblersByClass.get(message.getClass());
        Preconditions.checkArgument(assembler != null, "");
        assembler.storeMessage(message, output);
    }
}
