package com.elrorio.inet.terminal;

import java.util.Arrays;

/**
 * The characters of an escape sequence as they arrive after ESC. A sequence ends with its first
 * character outside 0x20-0x2F, or, after "[", outside 0x20-0x3F. Its canonical form is ESC and
 * the sequence without the numbers and semicolons of its parameters.
 */
public class ControlSequence {

    private final StringBuilder chars = new StringBuilder();
    private boolean inProgress;
    private boolean complete;

    /**
     * Begins a sequence: ESC has just arrived.
     */
    public void startNew() {
        chars.setLength(0);
        inProgress = true;
        complete = false;
    }

    /**
     * Drops the sequence.
     */
    public void reset() {
        chars.setLength(0);
        inProgress = false;
        complete = false;
    }

    public boolean inProgress() {
        return inProgress;
    }

    public void append(char ch) {
        chars.append(ch);
        boolean more = isCsi()
                ? chars.length() == 1 || (ch >= 0x20 && ch <= 0x3F)
                : ch >= 0x20 && ch <= 0x2F;
        inProgress = more;
        complete = !more;
    }

    public boolean isComplete() {
        return complete;
    }

    public String getCanonicalForm() {
        StringBuilder form = new StringBuilder().append('\u001b');
        for (int i = 0; i < chars.length(); i++) {
            char ch = chars.charAt(i);
            if (!isCsi() || i == 0 || !isParameterChar(ch)) form.append(ch);
        }
        return form.toString();
    }

    /**
     * Returns the numbers of a "[" sequence (a missing one is 0); none for other sequences.
     */
    public int[] getParameters() {
        int[] params = new int[1];
        boolean any = false;
        for (int i = 1; isCsi() && i < chars.length() - 1; i++) {
            char ch = chars.charAt(i);
            int last = params.length - 1;
            if (ch == ';') params = Arrays.copyOf(params, params.length + 1);
            else if (ch >= '0' && ch <= '9') params[last] = Math.min(params[last] * 10 + ch - '0', 65535);
            else continue;
            any = true;
        }
        return any ? params : new int[0];
    }

    private boolean isCsi() {
        return chars.length() > 0 && chars.charAt(0) == '[';
    }

    private static boolean isParameterChar(char ch) {
        return ch >= '0' && ch <= '9' || ch == ';';
    }
}
