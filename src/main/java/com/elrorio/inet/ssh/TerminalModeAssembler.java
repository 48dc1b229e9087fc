package com.elrorio.inet.ssh;

import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class TerminalModeAssembler {

    public abstract int getModeCode();

    public abstract Class getModeClass();

    public abstract void storeMode(TerminalMode mode, OutputStream out) throws IOException;

    public abstract TerminalMode restoreMode(InputStream in) throws IOException;

    protected void assertIsSupported(TerminalMode mode) {
        Preconditions.checkClass(mode.getClass(), getModeClass(), decodedStrings);
    }

    protected static final int DATA_LENGTH = 5;

    private static String decodedStrings;

    // XOR-decodes the stored message string
    static {
        char[] cArray;
        char[] cArray2;
        int n;
        int n2;
        String string2 = "".intern();
        String string3 = "P,\u000c~\u0010".intern();
        n = string2.toCharArray().length;
        n2 = 0;

        cArray2 = string2.toCharArray();
        while (n > n2) {
            cArray = cArray2;
            cArray[n2] = (char) (cArray[n2] ^ string3.toCharArray()[n2 % 5]);
            ++n2;
        }

        decodedStrings = new String(cArray2).intern();
    }
}
