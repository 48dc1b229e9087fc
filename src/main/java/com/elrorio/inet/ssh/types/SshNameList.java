/*
 * Converts between an array of names and the comma-separated US-ASCII text sent as an SSH string.
 */
package com.elrorio.inet.ssh.types;

import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The SSH <code>name-list</code> type: a string of comma-separated US-ASCII names.
 */
public final class SshNameList {

    private final String[] names;

    public SshNameList(String[] names) {
        Preconditions.checkNotNull(names);
        this.names = names;
    }

    public static String[] readNamesFrom(InputStream in) throws IOException {
        return split(new String(SshString.readValue(in), StandardCharsets.US_ASCII));
    }

    public static void writeNamesTo(String[] names, OutputStream out) throws IOException {
        SshString.writeValue(new SshNameList(names).toString().getBytes(StandardCharsets.US_ASCII), out);
    }

    static String[] split(String list) {
        // An empty string gives no names, where split would give one empty name; "a,b" gives two
        // names, and trailing empty names are dropped.
        return list.length() == 0 ? new String[0] : list.split(",");
    }

    public String toString() {
        // Joins with commas; an empty array gives the empty string.
        return String.join(",", names);
    }
}
