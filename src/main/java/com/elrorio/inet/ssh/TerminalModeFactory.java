package com.elrorio.inet.ssh;

import com.elrorio.util.Preconditions;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class TerminalModeFactory {

    private Map assemblersByCode;
    private Map assemblersByClass;

    public TerminalModeFactory(TerminalModeAssembler[] assemblers) {
        Preconditions.checkNotNull(assemblers);
        assemblersByCode = new HashMap();
        assemblersByClass = new HashMap();
        for (int i = 0; i < assemblers.length; i++) {
            TerminalModeAssembler assembler = assemblers[i];
            assemblersByCode.put(new Integer(assembler.getModeCode()), assembler);
            assemblersByClass.put(assembler.getModeClass(), assembler);
        }
    }

    public TerminalModeAssembler[] getAssemblers() {
        Collection assemblers = assemblersByCode.values();
        return (TerminalModeAssembler[]) assemblers.toArray(new TerminalModeAssembler[assemblers.size()]);
    }

    public byte[] storeModes(TerminalMode[] modes) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            for (int i = 0; i < modes.length; i++) {
                TerminalMode mode = modes[i];
                TerminalModeAssembler assembler = (TerminalModeAssembler) assemblersByClass.get(mode.getClass());
                Preconditions.checkArgument(assembler != null, decodedStrings);
                assembler.storeMode(mode, out);
            }
            // a zero byte terminates the mode list
            out.write(TTY_OP_END);
            return out.toByteArray();
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public TerminalMode[] restoreModes(byte[] modes) {
        ByteArrayInputStream in = new ByteArrayInputStream(modes);
        List list = new ArrayList();
        try {
            int code;
            while ((code = in.read()) != -1 && code != TTY_OP_END) {
                TerminalModeAssembler assembler = (TerminalModeAssembler) assemblersByCode.get(new Integer(code));
                Preconditions.checkArgument(assembler != null, decodedStrings);
                list.add(assembler.restoreMode(in));
            }
            return (TerminalMode[]) list.toArray(new TerminalMode[list.size()]);
        } catch (Exception e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    private static final int TTY_OP_END = 0;

    private static String decodedStrings;

    // XOR-decodes the stored message string
    static {
        char[] cArray;
        char[] cArray2;
        int n;
        int n2;
        String string2 = "".intern();
        String string3 = "E\u00031\u001fb".intern();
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
