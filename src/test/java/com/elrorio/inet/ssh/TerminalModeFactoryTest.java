package com.elrorio.inet.ssh;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class TerminalModeFactoryTest {

    public static class Echo extends TerminalMode {
        public Echo(long value) {
            super(value);
        }
    }

    public static class OutputSpeed extends TerminalMode {
        public OutputSpeed(long value) {
            super(value);
        }
    }

    @Test
    void modesAreStoredAsOpcodeAndValueAndRestored() {
        TerminalModeFactory factory = new TerminalModeFactory(new TerminalModeAssembler[] {
            new ValueModeAssembler(53, Echo.class), new ValueModeAssembler(129, OutputSpeed.class)});
        byte[] stored = factory.storeModes(new TerminalMode[] {new Echo(1), new OutputSpeed(38400)});
        assertArrayEquals(new byte[] {53, 0, 0, 0, 1, (byte) 129, 0, 0, (byte) 0x96, 0, 0}, stored);
        TerminalMode[] modes = factory.restoreModes(stored);
        assertEquals(OutputSpeed.class, modes[1].getClass());
        assertEquals(38400, modes[1].getValue());
        assertEquals(1, modes[0].getValue());
    }
}
