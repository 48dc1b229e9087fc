/*
 * A DataOutputStream that writes the SSH wire types, delegating uint32, string and name-list
 * encoding to the types package; the no-argument constructor collects a payload in memory for
 * toByteArray.
 */
package com.elrorio.inet.ssh;

import com.elrorio.inet.ssh.types.SshNameList;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;

/**
 * Writes the SSH data types (RFC 4251) of a payload. Strings are UTF-8.
 */
public class SshWriter extends DataOutputStream {

    public SshWriter(OutputStream out) {
        super(out);
    }

    /** A writer over a new buffer, read back with {@link #toByteArray()}. */
    public SshWriter() {
        super(new ByteArrayOutputStream());
    }

    public byte[] toByteArray() {
        // The cast only holds when the underlying stream is a ByteArrayOutputStream, as with the
        // no-argument constructor; otherwise it throws ClassCastException.
        return ((ByteArrayOutputStream) out).toByteArray();
    }

    public void writeUint32(long value) throws IOException {
        SshUint32.writeLongTo(value, this);
    }

    public void writeString(byte[] value) throws IOException {
        SshString.writeValue(value, this);
    }

    public void writeString(String value) throws IOException {
        writeString(value.getBytes(StandardCharsets.UTF_8));
    }

    public void writeNameList(String[] names) throws IOException {
        SshNameList.writeNamesTo(names, this);
    }

    public void writeMpint(BigInteger value) throws IOException {
        // Zero is written as an empty string, matching readMpint; otherwise the minimal two's
        // complement is written, so 128 becomes 0x00 0x80, the leading zero keeping it positive.
        writeString(value.signum() == 0 ? new byte[0] : value.toByteArray());
    }
}
