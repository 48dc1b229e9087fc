/*
 * Encodes and decodes one kind of terminal mode. storeMode writes the opcode byte and then the
 * mode's value as a uint32. restoreMode reads only the uint32, so the caller must already have
 * consumed the opcode and chosen this assembler by it. The mode class is passed to
 * Preconditions.checkType against TerminalMode when the assembler is built.
 */
package com.elrorio.inet.ssh;

import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stores a mode of one class as its opcode and uint32 value; restores it through the class's public
 * constructor taking the value as a <code>long</code>.
 */
public class ValueModeAssembler extends TerminalModeAssembler {

    private final int modeCode;
    private final Class modeClass;

    public ValueModeAssembler(int modeCode, Class modeClass) {
        Preconditions.checkType(modeClass, TerminalMode.class, null);
        this.modeCode = modeCode;
        this.modeClass = modeClass;
    }

    public int getModeCode() {
        return modeCode;
    }

    public Class getModeClass() {
        return modeClass;
    }

    public void storeMode(TerminalMode mode, OutputStream out) throws IOException {
        assertIsSupported(mode);
        // OutputStream.write(int) keeps only the low eight bits, so an opcode of 256 or more loses
        // its high bits.
        out.write(modeCode);
        SshUint32.writeLongTo(mode.getValue(), out);
    }

    public TerminalMode restoreMode(InputStream in) throws IOException {
        long value = SshUint32.readLongFrom(in);
        try {
            // A class without a public long constructor, or one whose constructor throws, surfaces
            // as an IOException carrying the reflection error's text.
            return (TerminalMode) modeClass.getConstructor(new Class[] {long.class}).newInstance(new Object[] {Long.valueOf(value)});
        } catch (ReflectiveOperationException e) {
            throw new IOException(e.toString());
        }
    }
}
