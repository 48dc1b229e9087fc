/*
 * A DataInputStream that reads the SSH wire types by handing uint32, string and name-list decoding
 * to the types package and turning the results into Java values; the byte-array constructor reads
 * a whole payload from memory.
 */
package com.elrorio.inet.ssh;

import com.elrorio.inet.ssh.types.SshNameList;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;

/**
 * Reads the SSH data types (RFC 4251) from a payload. Strings are UTF-8.
 */
public class SshReader extends DataInputStream {

    public SshReader(InputStream in) {
        super(in);
    }

    public SshReader(byte[] payload) {
        this(new ByteArrayInputStream(payload));
    }

    public long readUint32() throws IOException {
        return SshUint32.readLongFrom(this);
    }

    public byte[] readStringAsByteArray() throws IOException {
        return SshString.readValue(this);
    }

    public String readString() throws IOException {
        return new String(readStringAsByteArray(), StandardCharsets.UTF_8);
    }

    public String[] readNameList() throws IOException {
        return SshNameList.readNamesFrom(this);
    }

    /** Reads an mpint: a two's complement number in network byte order. */
    public BigInteger readMpint() throws IOException {
        byte[] value = readStringAsByteArray();
        // An empty string means zero; otherwise BigInteger reads the same big-endian two's
        // complement, so bytes 0x00 0x80 give 128 and 0x80 alone gives -128.
        return value.length == 0 ? BigInteger.ZERO : new BigInteger(value);
    }
}
